package app.analytics3;

import android.app.Application;

import app.livedata.DistinctLiveData;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

/**
 * Each channel is created once and is final. Observers subscribe to the fields directly, and the
 * two post methods feed the page and bool channels.
 */
public class DialogViewModel extends AndroidViewModel {
    public DialogViewModel(Application application) {
        super(application);
    }
    /** The login page to show: a page id of LoginActivity's fragment list. */
    public final MutableLiveData<Integer> pageEvent = new MutableLiveData<>();
    public final MutableLiveData<Boolean> boolLiveData = new MutableLiveData<>();
    private final MutableLiveData<String> mutableLiveData = new MutableLiveData<>();
    public final MutableLiveData<String> tokenLiveData = new MutableLiveData<>();
    public final MutableLiveData<String> phoneLiveData = new MutableLiveData<>();
    public final MutableLiveData<String> messageLiveData = new MutableLiveData<>();
    public final DistinctLiveData<Boolean> flagLiveEvent = new DistinctLiveData<>();
    public final DistinctLiveData<Boolean> dismissEvent = new DistinctLiveData<>();
    /**
     * True after a login, false after a logout: UserSession's "loggedIn". A state, so setting the
     * value it already holds tells no one (ProfileFragment resets it while redrawing on it).
     */
    public final DistinctLiveData<Boolean> loginState = new DistinctLiveData<>();
    /** Set when the user's avatar was uploaded, so views reload it. */
    public final MutableLiveData<String> avatarChanged = new MutableLiveData<>();
    /** The account type the password pages work on. */
    public final MutableLiveData<Integer> bindTypeLiveData = new MutableLiveData<>();
    /** The type of verification code the reset page sends. */
    public final MutableLiveData<Integer> codeTypeLiveData = new MutableLiveData<>();
    /** The mode of the phone login page; 0 offers the switch to one-key login. */
    public final MutableLiveData<Integer> pageModeLiveData = new MutableLiveData<>();
    /** The page that opened the phone binding page. */
    public final MutableLiveData<Integer> pageSource = new MutableLiveData<>();
    /** True when the network is available, false when it is lost. */
    public final MutableLiveData<Boolean> networkState = new MutableLiveData<>();
    /** A login happened; the header is redrawn. */
    public final MutableLiveData<String> loginEvent = new MutableLiveData<>();
    /** The user id after the signed-in user changed. */
    public final MutableLiveData<String> userChangeLive = new MutableLiveData<>();
    /** The login state under the name the home page reads: it refreshes (and may offer the survey) on true. */
    public final DistinctLiveData<Boolean> resultState = loginState;
    /** Whether the trial toast is shown. */
    public final MutableLiveData<Boolean> toastState = new MutableLiveData<>();
    public final MutableLiveData<String> nickName = new MutableLiveData<>();
    public final MutableLiveData<String> introduction = new MutableLiveData<>();
    /** Path of the avatar picked on the profile page; "" when none. */
    public final MutableLiveData<String> avatarPath = new MutableLiveData<>();
    /** True while the AI audio chat is streaming its answer. */
    public final MutableLiveData<Boolean> streamStateLive = new MutableLiveData<>();
    /** True once the user's membership is active. */
    public final MutableLiveData<Boolean> vipStatus = new MutableLiveData<>();

    public void setVipStatus(boolean active) {
        vipStatus.postValue(active);
    }

    public void postIntValue(int value) {
        pageEvent.setValue(value);
    }

    public void postBoolValue(boolean value) {
        boolLiveData.setValue(value);
    }
}
