package app.analytics3;

import android.app.Application;

import app.livedata.DistinctLiveData;
import i.r.c;
import i.r.u;

/**
 * Each channel is created once and is final. Observers subscribe to the fields directly, and the
 * two post methods feed the int and bool channels.
 */
public class DialogViewModel extends c {
    public DialogViewModel(Application application) {
        super(application);
    }
    public final u<Integer> intLiveData = new u<>();
    public final u<Boolean> boolLiveData = new u<>();
    private final u<String> mutableLiveData = new u<>();
    public final u<String> tokenLiveData = new u<>();
    public final u<String> phoneLiveData = new u<>();
    public final u<String> messageLiveData = new u<>();
    public final DistinctLiveData<Boolean> flagLiveEvent = new DistinctLiveData<>();
    public final DistinctLiveData<Boolean> dismissEvent = new DistinctLiveData<>();

    public void postIntValue(int value) {
        intLiveData.n(value);
    }

    public void postBoolValue(boolean value) {
        boolLiveData.n(value);
    }
}
