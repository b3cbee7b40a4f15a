package app.account2.state;

import androidx.lifecycle.MutableLiveData;

import app.account2.ResultListener;
import app.model.holder.TrackState;

/**
 * Receives the outcome of MasterUrlLoader (the product links cached in preferences) and posts it,
 * since the loader reports from a network thread.
 */
public class MessageBus implements ResultListener {
    public final MutableLiveData<TrackState> live = new MutableLiveData<>();

    @Override
    public void onResult(TrackState result) {
        live.postValue(result);
    }

    public MutableLiveData<TrackState> getLive() {
        return live;
    }
}
