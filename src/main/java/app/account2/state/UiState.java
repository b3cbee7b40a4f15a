package app.account2.state;

import androidx.lifecycle.MutableLiveData;

import app.account2.StorageCallback;
import app.model.holder.DoneState;

/**
 * Receives the check-in results of StorageController and posts them, since they arrive on a
 * network thread; the mine page redraws its storage on each one.
 */
public class UiState implements StorageCallback {
    public final MutableLiveData<DoneState> live = new MutableLiveData<>();

    @Override
    public void onResult(DoneState result) {
        live.postValue(result);
    }

    public MutableLiveData<DoneState> getLive() {
        return live;
    }
}
