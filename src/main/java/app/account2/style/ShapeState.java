/*
 * Routes each TaskResultCallback result to the LiveData of its type, one stream per result. The
 * getters return the same objects that the callbacks post to, so observers and the callback share
 * one instance per stream. No method of this class sets cleanLiveData; it is only exposed.
 */
package app.account2.style;

import androidx.lifecycle.MutableLiveData;

import app.account2.TaskResultCallback;
import app.model.holder.LevelTextHolder;
import app.model.holder.OffState;
import app.model.holder.TaggedState;
import app.model.holder.TextState;
import app.model.holder.TokenHolder;

/**
 * Account results from ShapeStateBinder, each posted to its own LiveData. The binder reports from
 * network threads, so values are posted.
 */
public class ShapeState implements TaskResultCallback {

    /**
     * These fields are public final, so reading a field directly or through its getter yields the
     * same object.
     */
    public final MutableLiveData<TokenHolder> tokenLiveData = new MutableLiveData<>();
    public final MutableLiveData<TaggedState> taggedLiveData = new MutableLiveData<>();
    public final MutableLiveData<LevelTextHolder> levelLiveData = new MutableLiveData<>();
    public final MutableLiveData<TextState> textLiveData = new MutableLiveData<>();
    public final MutableLiveData<OffState> offLiveData = new MutableLiveData<>();

    @Override
    public void onUserInfo(TokenHolder event) {
        // postValue can run on any thread and delivers on the main thread later. If two results
        // arrive before that runs, observers see only the second. A null event is posted as is.
        tokenLiveData.postValue(event);
    }

    @Override
    public void onTaskStatus(TaggedState event) {
        taggedLiveData.postValue(event);
    }

    @Override
    public void onTaskList(LevelTextHolder event) {
        levelLiveData.postValue(event);
    }

    @Override
    public void onPointsResult(TextState event) {
        textLiveData.postValue(event);
    }

    @Override
    public void onCheckInResult(OffState event) {
        offLiveData.postValue(event);
    }

    /**
     * The getters return the mutable LiveData itself, so a holder can also set values on it.
     */
    public MutableLiveData<TokenHolder> getTokenLiveData() {
        return tokenLiveData;
    }

    public MutableLiveData<TaggedState> getTaggedLiveData() {
        return taggedLiveData;
    }

    public MutableLiveData<LevelTextHolder> getLevelLiveData() {
        return levelLiveData;
    }

    public MutableLiveData<TextState> getTextLiveData() {
        return textLiveData;
    }

    public MutableLiveData<OffState> getOffLiveData() {
        return offLiveData;
    }


    // Login check results; the main screen logs in or out from them.
    public final MutableLiveData<app.model.holder.CleanState> cleanLiveData = new MutableLiveData<>();

    public MutableLiveData<app.model.holder.CleanState> getCleanLiveData() {
        return cleanLiveData;
    }
}
