package app.account2.state;

import androidx.lifecycle.MutableLiveData;

import app.account2.CloudFileCallback;
import app.model.holder.EmptyPublishResult;
import app.model.holder.LockedState;
import app.model.holder.TextResult;

/**
 * Results of the recycle bin's CloudFileController, kept for the fragment to observe. The
 * controller replies on a network thread, so values are posted.
 */
public class EventBus extends CloudFileCallback {

    // One restore result per file, from onRestore.
    public final MutableLiveData<TextResult> textEvents = new MutableLiveData<>();

    // Per-file results of a permanent delete.
    public final MutableLiveData<LockedState> lockedEvents = new MutableLiveData<>();

    public final MutableLiveData<EmptyPublishResult> emptyPublishEvents = new MutableLiveData<>();

    @Override
    public void onTextResult(TextResult result) {
        textEvents.postValue(result);
    }

    public MutableLiveData<TextResult> getTextEvents() {
        return textEvents;
    }

    public MutableLiveData<LockedState> getLockedEvents() {
        return lockedEvents;
    }

    public MutableLiveData<EmptyPublishResult> getEmptyPublishEvents() {
        return emptyPublishEvents;
    }
}
