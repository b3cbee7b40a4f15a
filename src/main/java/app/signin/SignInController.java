/*
 * Runs a daily sign-in on a background pool and reports the outcome through single-event live
 * data. requestSignIn skips the request when the session already has today's login and posts a
 * signed-in result with no message. Otherwise it goes through StorageController, whose callback
 * turns the DoneState into a SignInResult. refreshSignInStatus separately posts whether today's
 * login is recorded. Because the work runs off the main thread, results are delivered with
 * postValue.
 */
package app.signin;

import com.melnoro.mindmasterg.R;

import app.analytics3.AppController;
import app.account2.StorageController;
import app.account2.StorageSource;
import app.account2.callback.LabelStyle;
import app.executor.ThreadPools;
import app.livedata.SingleEventLiveData;
import app.model.holder.DoneState;
import account.password.ui.UserSession;

public class SignInController {

    public SingleEventLiveData<Boolean> signInStatus = new SingleEventLiveData<>();
    public SingleEventLiveData<SignInResult> signInResult = new SingleEventLiveData<>();

    /**
     * Maps the DoneState to a result. Enabled means the sign-in succeeded now: the daily login is
     * recorded and the has-signed message is used. Done without enabled means the user had already
     * checked in. Neither means failure. signedIn is true in the first two cases.
     */
    public final LabelStyle signInCallback = new LabelStyle() {
        @Override
        public void onResult(DoneState doneState) {
            super.onResult(doneState);
            SignInResult signInResult = new SignInResult();
            signInResult.signedIn = doneState.isEnabled() || doneState.isDone();

            if (doneState.isEnabled()) {
                UserSession.getInstance().recordDailyLogin();
                signInResult.message = AppController.getLocalizedString(R.string.tip_has_sign);
            } else {
                signInResult.message = AppController.getLocalizedString(doneState.isDone() ? R.string.tip_has_check_in : R.string.tip_sign_fail);
            }
            SignInController.this.signInResult.postValue(signInResult);
        }
    };

    /**
     * Declared after signInCallback, so field initialisation has already set the callback when it
     * is passed in here.
     */
    public StorageSource signInRepository = new StorageController(signInCallback);

    public void requestSignIn(int type, String extra) {
        ThreadPools.submit(new Runnable() {
            @Override
            public void run() {
                // Already signed in today: report it without sending a request
                if (UserSession.getInstance().hasLoggedInToday()) {
                    // This path leaves message null, so observers must allow for a result without
                    // a message.
                    SignInResult result = new SignInResult();
                    result.signedIn = true;
                    signInResult.postValue(result);
                } else {
                    signInRepository.fetchStorage(type, extra);
                }
            }
        });
    }

    public SingleEventLiveData<Boolean> getSignInStatus() {
        return signInStatus;
    }

    public SingleEventLiveData<SignInResult> getSignInResult() {
        return signInResult;
    }

    public void refreshSignInStatus() {
        ThreadPools.submit(new Runnable() {
            @Override
            public void run() {
                signInStatus.postValue(UserSession.getInstance().hasLoggedInToday());
            }
        });
    }

    /**
     * An inner class, so each instance holds a reference to the enclosing controller.
     */
    public class SignInResult {
        public String message;
        public boolean signedIn;

        public String getMessage() {
            return message;
        }

        public boolean getSignedIn() {
            return signedIn;
        }
    }
}
