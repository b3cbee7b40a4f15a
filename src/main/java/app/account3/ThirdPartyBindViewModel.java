/*
 * Runs the account screen's third-party binding for QQ, WeChat, Weibo and Google. It exposes user
 * info, per-platform bound flags, cache size and one-shot toast texts as LiveData, and hands the
 * bind and unbind work to one binder object per platform. updateBindState derives the bound flags
 * from three fields of a FileInfo. The QQ, Weibo and Google logins set authType before they start,
 * because the host activity must pass its result into onActivityResult, which routes it by that
 * value. The WeChat login instead sends a request through the WeChat API, and bindWechat takes an
 * open id and access token to bind.
 */
package app.account3;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.melnoro.mindmasterg.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import account.password.ui.UserSession;
import app.account.UserDataManager;
import app.agreement.QqBinder;
import app.agreement.GoogleBinder;
import app.agreement.UserInfoViewModel;
import app.agreement.WeChatBindViewModel;
import app.agreement.WeiboBindViewModel;
import app.analytics3.AppController;
import app.auth.PathSink;
import app.download.FileInfo;
import app.livedata.SingleEventLiveData;
import app.login.session.UsageTracker;
import app.share.ShareCredentials;
import app.ui.dialog.PasswordDialog;
import app.util.DeviceState;
import app.util.ScreenUtils;
import app.util.TextUtil;

public class ThirdPartyBindViewModel extends androidx.lifecycle.AndroidViewModel {
    public final androidx.lifecycle.MutableLiveData<FileInfo> userInfo = new androidx.lifecycle.MutableLiveData<>();
    public final androidx.lifecycle.MutableLiveData<Boolean> wechatBound = new androidx.lifecycle.MutableLiveData<>(false);
    public final androidx.lifecycle.MutableLiveData<Boolean> qqBound = new androidx.lifecycle.MutableLiveData<>(false);
    public final androidx.lifecycle.MutableLiveData<Boolean> weiboBound = new androidx.lifecycle.MutableLiveData<>(false);
    public final androidx.lifecycle.MutableLiveData<Long> cacheSize = new androidx.lifecycle.MutableLiveData<>();
    public final SingleEventLiveData<String> toastMessage = new SingleEventLiveData<>();
    /**
     * 0 until a login starts; 1 for QQ (set in unbindQq), 2 for Weibo, 3 for Google. Only
     * onActivityResult reads it, and loginWechat never changes it.
     */
    public int authType = 0;
    /**
     * One shared instance serves both the QQ login call and Tencent.onActivityResultData, so QQ
     * results from either path end in the same bindQq call.
     */
    public final AuthCallback authListener = new AuthCallback();
    public UserInfoViewModel infoBinder;
    public WeChatBindViewModel wechatBinder;
    public WeiboBindViewModel weiboBinder;
    public QqBinder qqBinder;
    public GoogleBinder googleBinder;

    public ThirdPartyBindViewModel(Application application) {
        super(application);
        infoBinder = new UserInfoViewModel();
        wechatBinder = new WeChatBindViewModel();
        weiboBinder = new WeiboBindViewModel();
        qqBinder = new QqBinder();
        googleBinder = new GoogleBinder();
    }

    /**
     * Publishes bind state from the cached session copy right away, then asks infoBinder to load
     * fresh info with the current user id and token. This method itself derives state only from
     * the cached copy.
     */
    public void loadBindState() {
        FileInfo userInfo = UserSession.getInstance().getUserInfo();
        updateBindState(userInfo);
        // 获取最新的用户信息
        infoBinder.loadUserInfo(UserSession.getInstance().getUserId(), UserSession.getInstance().getToken());
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The routing follows the last login that set authType. If that value is still 0, nothing
        // happens. requestCode is passed on to the SDKs and is not checked here.
        if (authType == 1) {
            com.tencent.tauth.Tencent.onActivityResultData(requestCode, resultCode, data, authListener);
        } else if (authType == 2) {
            if (AppController.getWeiboApi() != null)
                AppController.getWeiboApi().authorizeCallback(activity, requestCode, resultCode, data);

        } else if (authType == 3) {
            // getResult throws ApiException when sign-in failed. A null account returns silently
            // without binding.
            Task<GoogleSignInAccount> googleUserObserver = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = googleUserObserver.getResult(ApiException.class);
                if (account == null) return;
                String language = AppController.getApplication().getLanguageCode();
                String platform = String.valueOf(UsageTracker.getInstance().getChannelCode());
                String version = ScreenUtils.getVersionName(activity);
                String token = AppController.getApplication().getToken();
                String idToken = account.getIdToken();
                googleBinder.bindGoogle(UserSession.getInstance().getUserId(), idToken,
                        language, token, "master-android", platform, version);
            } catch (ApiException e) {
                // The ApiException status code indicates the detailed failure reason.
                if (e.getStatusCode() == 12500) {
                    // Uses postValue, unlike showToast's setValue, so this toast is delivered
                    // later on the main thread.
                    toastMessage.postValue(AppController.getLocalizedString(R.string.tip_should_update_google_services_framework));
                }
                e.printStackTrace();
            }
        }
    }

    public void loginGoogle(FragmentActivity activity) {
        // Set before the sign-in activity is launched, so the result that comes back is routed to
        // the Google branch of onActivityResult.
        authType = 3;
        String clientId = ShareCredentials.getGoogleClientId();
        // requestIdToken(clientId) makes the signed-in account carry an ID token, which
        // onActivityResult passes to bindGoogle.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(clientId)
                .requestId()
                .requestProfile()
                .requestEmail().build();
// Build a GoogleSignInClient with the options specified by gso.
        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);

        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        activity.startActivityForResult(signInIntent, 3);
    }

    public final void loginWechat() {
        boolean isWeChatInstalled;
        // When isMindMasterGFlag is true, the install check is skipped and WeChat counts as
        // installed.
        if (DeviceState.getInstance().isMindMasterGFlag())
            isWeChatInstalled = true;
        else
            isWeChatInstalled = AppController.getWxApi().isWXAppInstalled();
        if (!isWeChatInstalled) {
            showToast(AppController.getLocalizedString(R.string.tip_uninstall_wechat));
            return;
        }

        // This static field is set before the request goes out; authType stays as it was. The
        // request asks for scope snsapi_userinfo with a fixed state string.
        PathSink.wxAuthType = 1;
        SendAuth.Req licensePrefPath = new SendAuth.Req();
        licensePrefPath.scope = "snsapi_userinfo";
        licensePrefPath.state = "sampleapp_wx_login";
        AppController.getWxApi().sendReq(licensePrefPath);
    }

    private void retryWechatLogin() {
        loginWechat();
    }

    public final void loginWeibo(FragmentActivity activity) {
        // The current bound flag only picks which install tip is shown. Either of the two package
        // names counts as installed.
        boolean weiBoBind = Boolean.TRUE.equals(weiboBound.getValue());
        boolean isWeiboInstalled = ScreenUtils.isAppInstalled(activity, AppController.getLocalizedString(R.string.weibo_pkg))
                || ScreenUtils.isAppInstalled(activity, AppController.getLocalizedString(R.string.weibo3_pkg));
        if (!isWeiboInstalled) {
            showToast(AppController.getLocalizedString(weiBoBind ? R.string.tip_install_weibo_unbind : R.string.tip_install_weibo_bind));
            return;
        }

        // Set only after the install check passes, so a failed check leaves the earlier authType
        // in place.
        authType = 2;
        AppController.getWeiboApi().authorize(activity, new WbAuthListener() {
            @Override
            public void onComplete(Oauth2AccessToken token) {
                int userId = UserSession.getInstance().getUserId();
                // Binds the current session user with the Weibo uid and access token from the
                // completed authorization.
                weiboBinder.bindWeibo(userId, token.getUid(), token.getAccessToken());
            }

            @Override
            public void onError(UiError uiError) {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void retryWeiboAuth(FragmentActivity activity) {
        loginWeibo(activity);
    }

    /**
     * setValue must be called on the main thread, so callers of showToast must run there.
     */
    public void showToast(String string) {
        toastMessage.setValue(string);
    }

    /**
     * A null input leaves every LiveData unchanged. Each flag is true only when its field is
     * non-empty and is not the literal text "null". For example, a getParentPath of "null" gives
     * qqBound false, and "abc" gives true. All three setValue calls need the main thread.
     */
    public final void updateBindState(FileInfo userInfo) {
        if (userInfo == null)
            return;

        this.userInfo.setValue(userInfo);

        String email = userInfo.getParentPath();
        boolean qqBound = !TextUtils.isEmpty(email) && !"null".equals(email);
        this.qqBound.setValue(qqBound);

        String phone = userInfo.getCloudPath();
        boolean wechatBound = !TextUtils.isEmpty(phone) && !"null".equals(phone);
        this.wechatBound.setValue(wechatBound);

        String mobile = userInfo.getOpenedAt();
        boolean weiboBound = !TextUtils.isEmpty(mobile) && !"null".equals(mobile);
        this.weiboBound.setValue(weiboBound);

    }

    /**
     * Runs in three stages. First it blocks unbinding when QQ is bound and the user info has no
     * valid phone, no valid email, and neither hasTag nor hasCursor; in that case only a toast
     * appears. Next, a valid email with no content, tag or cursor shows the dialog, whether or not
     * QQ is bound. Otherwise an unbound account starts the QQ login and a bound one is unbound.
     * The WeChat and Weibo methods follow the same shape, each checking a different pair of
     * hasMimeType, hasTag and hasCursor.
     */
    public void unbindQq(FragmentActivity activity) {
        boolean bound = Boolean.TRUE.equals(qqBound.getValue());
        FileInfo userInfo = UserSession.getInstance().getUserInfo();
        if (bound && !TextUtil.isValidPhone(userInfo.getShareLink())
                && !TextUtil.isValidEmail(userInfo.getPreviewUrl()) && !userInfo.hasTag() && !userInfo.hasCursor()) {
            showToast(AppController.getLocalizedString(R.string.tip_ban_unbind_only));
            return;
        }

        boolean needSetPwd = TextUtil.isValidEmail(userInfo.getPreviewUrl()) && !userInfo.hasContent() && !userInfo.hasCursor() && !userInfo.hasTag();
        if (needSetPwd) {
            PasswordDialog dialog = PasswordDialog.newInstance(2);
            dialog.setTitleText(AppController.getLocalizedString(R.string.tip_unbind_third_before_msg));
            dialog.setConfirmText(AppController.getLocalizedString(R.string.tip_unbind_continue));
            dialog.setCancelText(AppController.getLocalizedString(R.string.cancel));
            // The confirm action starts the QQ login only when the tracker session is not valid;
            // with a valid session, confirming does nothing.
            dialog.setConfirmListener(() -> {
                if (!AppController.getTracker().isSessionValid()) {
                    authType = 1;
                    AppController.getTracker().login(activity, "Scope", authListener);
                }
            });
            dialog.show(activity.getSupportFragmentManager(), "tipDetermineFragment");
        } else {
            if (!bound) {
                if (!AppController.getTracker().isSessionValid()) {
                    // authType must be 1 before login, so the activity result is handed to
                    // authListener through onActivityResult.
                    authType = 1;
                    AppController.getTracker().login(activity, "Scope", authListener);
                }
            } else {
                qqBinder.unbindQq(UserSession.getInstance().getUserId());
            }
        }
    }

    /**
     * Same three stages as unbindQq, but checking hasMimeType and hasTag. Example: bound, no valid
     * phone or email, neither flag set → toast only.
     */
    public void unbindWechat(FragmentManager fragmentManager) {
        boolean bound = Boolean.TRUE.equals(wechatBound.getValue());
        FileInfo userInfo = UserSession.getInstance().getUserInfo();
        if (bound && !TextUtil.isValidPhone(userInfo.getShareLink())
                && !TextUtil.isValidEmail(userInfo.getPreviewUrl()) && !userInfo.hasMimeType() && !userInfo.hasTag()) {
            showToast(AppController.getLocalizedString(R.string.tip_ban_unbind_only));
            return;
        }

        boolean needSetPwd = TextUtil.isValidEmail(userInfo.getPreviewUrl()) && !userInfo.hasContent() && !userInfo.hasMimeType() && !userInfo.hasTag();
        if (needSetPwd) {
            PasswordDialog dialog = PasswordDialog.newInstance(2);
            dialog.setTitleText(AppController.getLocalizedString(R.string.tip_unbind_third_before_msg));
            dialog.setConfirmText(AppController.getLocalizedString(R.string.tip_unbind_continue));
            dialog.setCancelText(AppController.getLocalizedString(R.string.cancel));
            // Confirming reruns loginWechat, which repeats the WeChat install check.
            dialog.setConfirmListener(this::retryWechatLogin);
            dialog.show(fragmentManager, "tipDetermineFragment");
        } else {
            if (!bound) {
                loginWechat();
            } else {
                wechatBinder.unbindWechat(UserSession.getInstance().getUserId());
            }
        }
    }

    /**
     * Same three stages, but checking hasMimeType and hasCursor. Confirming the dialog starts the
     * Weibo authorization again through retryWeiboAuth.
     */
    public void unbindWeibo(FragmentActivity activity) {
        boolean bound = Boolean.TRUE.equals(weiboBound.getValue());
        FileInfo userInfo = UserSession.getInstance().getUserInfo();
        if (bound && !TextUtil.isValidPhone(userInfo.getShareLink())
                && !TextUtil.isValidEmail(userInfo.getPreviewUrl()) && !userInfo.hasMimeType() && !userInfo.hasCursor()) {
            showToast(AppController.getLocalizedString(R.string.tip_ban_unbind_only));
            return;
        }

        boolean needSetPwd = TextUtil.isValidEmail(userInfo.getPreviewUrl()) && !userInfo.hasContent() && !userInfo.hasMimeType() && !userInfo.hasCursor();
        if (needSetPwd) {
            PasswordDialog dialog = PasswordDialog.newInstance(2);
            dialog.setTitleText(AppController.getLocalizedString(R.string.tip_unbind_third_before_msg));
            dialog.setConfirmText(AppController.getLocalizedString(R.string.tip_unbind_continue));
            dialog.setCancelText(AppController.getLocalizedString(R.string.cancel));
            dialog.setConfirmListener(() -> retryWeiboAuth(activity));
            dialog.show(activity.getSupportFragmentManager(), "tipDetermineFragment");
        } else {
            if (!bound) {
                loginWeibo(activity);
            } else {
                weiboBinder.unbindWeibo(UserSession.getInstance().getUserId());
            }
        }
    }

    /**
     * Publishes 0 without measuring again; refreshCacheSize reads the real size from
     * UserDataManager.
     */
    public void clearCache() {
        UserDataManager.clearAllCache();
        cacheSize.setValue(0L);
    }

    public androidx.lifecycle.MutableLiveData<FileInfo> getUserInfo() {
        return userInfo;
    }

    public androidx.lifecycle.MutableLiveData<Boolean> getQqBound() {
        return qqBound;
    }

    public androidx.lifecycle.MutableLiveData<Boolean> getWechatBound() {
        return wechatBound;
    }

    public androidx.lifecycle.MutableLiveData<Boolean> getWeiboBound() {
        return weiboBound;
    }

    public void refreshCacheSize() {
        long size = UserDataManager.getCacheSize();
        cacheSize.setValue(size);
    }

    public LiveData<Long> getCacheSize() {
        return cacheSize;
    }

    public LiveData<String> getToastMessage() {
        return toastMessage;
    }

    /**
     * Binds the current session user with the given WeChat open id and access token.
     */
    public void bindWechat(String openId, String accessToken) {
        wechatBinder.bindWechat(UserSession.getInstance().getUserId(), openId, accessToken);
    }

    /**
     * Turns a completed QQ authorization into a bindQq call. The cancel, error and warning
     * callbacks have empty bodies.
     */
    public class AuthCallback implements com.tencent.tauth.IUiListener {

        // Receives the JSON result of the QQ authorization
        @Override
        public void onComplete(Object response) {
            // An empty response text is skipped. A parsed value that is not a JSON object, such as
            // an array, is also skipped.
            String resultJson = response.toString();
            if (!resultJson.isEmpty()) {
                String openId;
                String accessToken;

                Object json = JSON.parse(resultJson);
                if (json instanceof JSONObject) {
                    JSONObject obj = (JSONObject) json;
                    try {
                        // The key names come from string resources. Binding happens only when the
                        // access token is non-empty; openId may still be null. A JSONException is
                        // caught and printed, and nothing is bound.
                        openId = obj.getString(AppController.getLocalizedString(R.string.openid_str));
                        accessToken = obj.getString(AppController.getLocalizedString(R.string.access_token_str));
                        if (!TextUtils.isEmpty(accessToken)) {
                            qqBinder.bindQq(accessToken, UserSession.getInstance().getUserId(), openId);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onError(com.tencent.tauth.UiError e) {
        }

        @Override
        public void onWarning(int progress) {
        }
    }
}
