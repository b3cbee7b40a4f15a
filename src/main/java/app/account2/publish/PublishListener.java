package app.account2.publish;

import androidx.lifecycle.MutableLiveData;

import app.account2.WorkDetailView;
import app.model.holder.CodedTextResult;
import app.model.holder.EmptyResult;
import app.model.holder.NamedTextResult;
import app.model.holder.PublishPathResult;
import app.model.holder.UpdatePublishEvent;

/**
 * WorkDetailView of the publish screen: the publish results of CloudModel (onFollowList from
 * publishVideo, onWorkPage from publishMedia) are posted to codedResult and namedResult, because
 * replies arrive on a network thread. A caller overrides the upload-path replies it handles.
 */
public class PublishListener implements WorkDetailView {
    public final MutableLiveData<CodedTextResult> codedResult = new MutableLiveData<>();

    public final MutableLiveData<NamedTextResult> namedResult = new MutableLiveData<>();

    public MutableLiveData<CodedTextResult> getCodedResult() {
        return codedResult;
    }

    public MutableLiveData<NamedTextResult> getNamedResult() {
        return namedResult;
    }

    @Override
    public void onUserList(PublishPathResult holder) {
    }

    @Override
    public void onFollowList(CodedTextResult holder) {
        codedResult.postValue(holder);
    }

    @Override
    public void onCount(UpdatePublishEvent holder) {
    }

    @Override
    public void onMedalList(EmptyResult result) {
    }

    @Override
    public void onWorkPage(NamedTextResult holder) {
        namedResult.postValue(holder);
    }
}
