package app.account2.state;

import androidx.lifecycle.MutableLiveData;

import app.account2.style.ColorState;
import app.model.holder.ExtraState;

/**
 * Receives the membership results of MemberPresenter (onFifthEvent) and posts them, since they
 * arrive on a network thread; the mine page redraws storage and membership on each one.
 */
public class ExtraStates extends ColorState {
    public final MutableLiveData<ExtraState> live = new MutableLiveData<>();

    @Override
    public void onFifthEvent(ExtraState e) {
        live.postValue(e);
    }

    public MutableLiveData<ExtraState> getLive() {
        return live;
    }
}
