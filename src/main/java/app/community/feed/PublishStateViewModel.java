/*
 * Holds shared LiveData channels for feed screens. The setters write with setValue, so they must
 * be called on the main thread. The getters return the same objects, mostly typed as read-only
 * LiveData. Several fields have no setter here and can only be written through the public field
 * itself.
 */
package app.community.feed;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.melnoro.edbean.data.EDPublish;

import app.livedata.BroadcastLiveData;
import app.livedata.DistinctLiveData;
import app.livedata.SingleEventLiveData;

public class PublishStateViewModel extends AndroidViewModel {
    public final DistinctLiveData<Integer> selectedIndex;
    public final SingleEventLiveData<Boolean> booleanState;
    public final SingleEventLiveData<EDPublish> publishState;
    public final MutableLiveData<EDPublish> publishLiveData;
    public final SingleEventLiveData<Boolean> pendingFlag;
    public final MutableLiveData<Boolean> pendingResult;
    /**
     * Broadcast channels for action and int state, written by setActionState and setIntState.
     */
    public final BroadcastLiveData<ActionState> actionStateLiveData;
    public final BroadcastLiveData<Integer> intStateLiveData;
    public final SingleEventLiveData<Boolean> flagLiveData;
    public final SingleEventLiveData<Boolean> hintLiveData;
    public final SingleEventLiveData<Boolean> loadingLiveData;
    public final SingleEventLiveData<Integer> countState;
    public final MutableLiveData<Boolean> resultLiveData;
    public final MutableLiveData<Integer> rankLiveData;


    public PublishStateViewModel(Application app) {
        super(app);
        selectedIndex = new DistinctLiveData<>();
        booleanState = new SingleEventLiveData<>();
        publishState = new SingleEventLiveData<>();
        publishLiveData = new MutableLiveData<>();

        pendingFlag = new SingleEventLiveData<>();
        pendingResult = new MutableLiveData<>();

        actionStateLiveData = new BroadcastLiveData<>();
        intStateLiveData = new BroadcastLiveData<>();
        flagLiveData = new SingleEventLiveData<>();
        hintLiveData = new SingleEventLiveData<>();
        loadingLiveData = new SingleEventLiveData<>();
        countState = new SingleEventLiveData<>();
        resultLiveData = new MutableLiveData<>();
        rankLiveData = new MutableLiveData<>();
    }

    /**
     * This getter, along with getCountState and getRankLiveData, returns the mutable type, so
     * callers can also write through it.
     */
    public MutableLiveData<Boolean> getResultLiveData() {
        return resultLiveData;
    }

    /**
     * Returns selectedIndex, which setCount writes. flagLiveData is written by setFlag and read
     * through getRefreshLiveData.
     */
    public LiveData<Integer> getFlagLiveData() {
        return selectedIndex;
    }

    public LiveData<Boolean> getRefreshLiveData() {
        return flagLiveData;
    }

    public LiveData<Boolean> getLoadingLiveData() {
        return loadingLiveData;
    }

    public SingleEventLiveData<Integer> getCountState() {
        return countState;
    }

    public MutableLiveData<Integer> getRankLiveData() {
        return rankLiveData;
    }

    public LiveData<Boolean> getHintLiveData() {
        return hintLiveData;
    }

    public SingleEventLiveData<Boolean> getBooleanState() {
        return booleanState;
    }

    public LiveData<ActionState> getActionStateLiveData() {
        return actionStateLiveData;
    }

    public LiveData<Integer> getIntStateLiveData() {
        return intStateLiveData;
    }

    public void setFlag(boolean value) {
        flagLiveData.setValue(value);
    }

    public void setLoading(boolean state) {
        loadingLiveData.setValue(state);
    }

    /**
     * notifyHint and notifyBoolean always send true.
     */
    public void notifyHint() {
        hintLiveData.setValue(true);
    }

    public void notifyBoolean() {
        booleanState.setValue(true);
    }

    public void setCount(int count) {
        selectedIndex.setValue(count);
    }

    /**
     * Stores the enum's ordinal, so reordering the FeedType constants changes the values observers
     * receive.
     */
    public void setActionState(int itemId, FeedType manageType) {
        actionStateLiveData.setValue(new ActionState(itemId, manageType.ordinal()));
    }

    public void setIntState(int depth) {
        intStateLiveData.setValue(depth);
    }

    /**
     * When built by setActionState, actionType holds the item id and actionValue holds the
     * FeedType ordinal.
     */
    public static class ActionState {
        public int actionType;
        public int actionValue;

        public ActionState(int type, int value) {
            this.actionType = type;
            this.actionValue = value;
        }
    }


}
