package app.account2.callback;

import app.account2.CloudView;
import app.livedata.SingleEventLiveData;
import app.model.holder.CloudFileHolder;
import app.model.holder.DescriptionHolder;
import app.model.holder.FileListResult;
import app.model.holder.PausedState;

/**
 * CloudView that posts each result to its own live data, so a screen observes only the results it
 * handles. A subclass may check a result first and then hand it on with super.
 */
public class ResultCallback implements CloudView {
    public final SingleEventLiveData<FileListResult> versionListResult = new SingleEventLiveData<>();
    public final SingleEventLiveData<DescriptionHolder> result = new SingleEventLiveData<>();
    public final SingleEventLiveData<PausedState> deleteResult = new SingleEventLiveData<>();
    public final SingleEventLiveData<CloudFileHolder> createResult = new SingleEventLiveData<>();

    @Override
    public void onFileListResult(FileListResult resultSet) {
        versionListResult.postValue(resultSet);
    }

    @Override
    public void onDescriptionResult(DescriptionHolder descCell) {
        result.postValue(descCell);
    }

    @Override
    public void onPausedState(PausedState pausedEvent) {
        deleteResult.postValue(pausedEvent);
    }

    @Override
    public void onCloudFileResult(CloudFileHolder devFile) {
        createResult.postValue(devFile);
    }

    public SingleEventLiveData<FileListResult> getVersionListResult() {
        return versionListResult;
    }

    public SingleEventLiveData<DescriptionHolder> getResult() {
        return result;
    }

    public SingleEventLiveData<PausedState> getDeleteResult() {
        return deleteResult;
    }

    public SingleEventLiveData<CloudFileHolder> getCreateResult() {
        return createResult;
    }
}
