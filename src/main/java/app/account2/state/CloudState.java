package app.account2.state;

import app.account2.CloudView;
import app.model.holder.DescriptionHolder;
import app.model.holder.PausedState;
import app.model.holder.CloudFileHolder;
import app.model.holder.FileListResult;

/**
 * CloudView whose methods do nothing, so a caller overrides only the results it handles.
 */
public class CloudState implements CloudView {
    @Override
    public void onFileListResult(FileListResult resultSet) {
    }

    @Override
    public void onDescriptionResult(DescriptionHolder descCell) {
    }

    @Override
    public void onPausedState(PausedState pausedEvent) {
    }

    @Override
    public void onCloudFileResult(CloudFileHolder devFile) {
    }
}
