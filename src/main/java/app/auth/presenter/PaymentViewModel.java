/*
 * Routes payment-screen actions to binder view models, each tagged with the current user id from
 * UserSession. The constructor builds one GoogleBinder, FacebookBinder, TwitterBindViewModel and
 * UserInfoViewModel and keeps them in fields for the later submit, load and query calls.
 */
package app.auth.presenter;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import account.password.ui.UserSession;
import app.agreement.FacebookBinder;
import app.agreement.GoogleBinder;
import app.agreement.TwitterBindViewModel;
import app.agreement.UserInfoViewModel;
import app.login.page.thirdparty.FacebookLoginViewModel;
import app.login.page.thirdparty.GoogleLoginViewModel;
import app.login.page.thirdparty.TwitterLoginViewModel;

public class PaymentViewModel extends AndroidViewModel {

    public GoogleBinder subscribeApi;
    public FacebookBinder payApi;
    public TwitterBindViewModel verifyApi;
    public UserInfoViewModel memberApi;

    public PaymentViewModel(Application application) {
        super(application);
        new GoogleLoginViewModel();
        subscribeApi = new GoogleBinder();
        new FacebookLoginViewModel();
        payApi = new FacebookBinder();
        new TwitterLoginViewModel();
        verifyApi = new TwitterBindViewModel();
        memberApi = new UserInfoViewModel();
    }

    public void submitPay(String accessToken, String accountId, String signature, String productId, String packageName, String nonce) {
        // Arguments are reordered for bindFacebook: nonce and packageName come before signature
        // and productId, unlike this method's parameter order.
        payApi.bindFacebook(UserSession.getInstance().getUserId(), accessToken,accountId,nonce,packageName,signature,productId);
    }

    public void submitSubscribe(String accessToken, String accountId, String signature, String productId, String packageName, String nonce) {
        // Same reordering as submitPay, sent to bindGoogle.
        subscribeApi.bindGoogle(UserSession.getInstance().getUserId(), accessToken,accountId,nonce,packageName,signature,productId);
    }

    public void submitVerify(String url,String token, String signature, String productId, String packageName, String nonce,String data) {
        // bindTwitter receives signature, data, nonce, productId and packageName in that order
        // after url and token.
        verifyApi.bindTwitter(UserSession.getInstance().getUserId(), url,token,signature,data,nonce,productId,packageName);
    }

    public void loadMember() {
        // Passes both the user id and the session token from UserSession.
        memberApi.loadUserInfo(UserSession.getInstance().getUserId(),UserSession.getInstance().getToken());
    }

    public void queryPay() {
        // Each query method calls the matching binder's unbind method with only the user id.
        payApi.unbindFacebook(UserSession.getInstance().getUserId());
    }

    public void querySubscribe() {
        subscribeApi.unbindGoogle(UserSession.getInstance().getUserId());
    }

    public void queryVerify() {
        verifyApi.unbindTwitter(UserSession.getInstance().getUserId());
    }
}
