package app.analytics3;

import android.app.Application;

import app.livedata.DistinctLiveData;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

/**
 * Each channel is created once and is final. Observers subscribe to the fields directly, and the
 * two post methods feed the int and bool channels.
 */
public class DialogViewModel extends AndroidViewModel {
    public DialogViewModel(Application application) {
        super(application);
    }
    public final MutableLiveData<Integer> intLiveData = new MutableLiveData<>();
    public final MutableLiveData<Boolean> boolLiveData = new MutableLiveData<>();
    private final MutableLiveData<String> mutableLiveData = new MutableLiveData<>();
    public final MutableLiveData<String> tokenLiveData = new MutableLiveData<>();
    public final MutableLiveData<String> phoneLiveData = new MutableLiveData<>();
    public final MutableLiveData<String> messageLiveData = new MutableLiveData<>();
    public final DistinctLiveData<Boolean> flagLiveEvent = new DistinctLiveData<>();
    public final DistinctLiveData<Boolean> dismissEvent = new DistinctLiveData<>();
    public final MutableLiveData<Boolean> loggedIn = new MutableLiveData<>();
    /** True once the user's membership is active. */
    public final MutableLiveData<Boolean> vipStatus = new MutableLiveData<>();

    public void setVipStatus(boolean active) {
        vipStatus.postValue(active);
    }

    public void postIntValue(int value) {
        intLiveData.setValue(value);
    }

    public void postBoolValue(boolean value) {
        boolLiveData.setValue(value);
    }
}
