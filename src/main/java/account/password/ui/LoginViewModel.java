/*
 * Holds the login screens' state in one activity-scoped view model. It owns one sub-view-model per
 * login, code and registration request, and its wrapper methods add device, language and channel
 * details before delegating to them. LiveData fields carry UI state, the privacy-agreement flag,
 * the chosen other-login type, loading, page and step events between fragments; LoginFragment2
 * starts one-tap auth on a step-0 state and closes its page on any loading value.
 * buildAgreementText builds a coloured, clickable sentence linking the terms of service and
 * privacy policy pages.
 */
package account.password.ui;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.melnoro.mindmaster.view.app_view.other.WebActivity;
import com.melnoro.mindmasterg.R;

import app.account3.EmailCodeViewModel;
import app.agreement.WeChatLoginViewModel;
import app.analytics3.AnalyticsReporter;
import app.analytics3.AppController;
import app.login.page.thirdparty.AccountRegisterViewModel;
import app.login.page.thirdparty.CodeLoginViewModel;
import app.login.page.thirdparty.FacebookLoginViewModel;
import app.login.page.thirdparty.GetCodeViewModel;
import app.login.page.thirdparty.GoogleLoginViewModel;
import app.login.page.thirdparty.MobileRegisterViewModel;
import app.login.page.thirdparty.OneClickLoginViewModel;
import app.login.page.thirdparty.PasswordLoginViewModel;
import app.login.page.thirdparty.QqLoginViewModel;
import app.login.page.thirdparty.TwitterLoginViewModel;
import app.login.page.thirdparty.UserLoginViewModel;
import app.login.page.thirdparty.WechatLoginViewModel;
import app.login.page.thirdparty.WeiboLoginViewModel;
import app.login.session.UsageTracker;
import app.livedata.BroadcastLiveData;
import app.livedata.SingleEventLiveData;
import app.model.holder.ShellState;
import app.notify2.TokenBinder;
import app.util.ScreenUtils;

public class LoginViewModel extends AndroidViewModel {

    /**
     * Sub-view-models that carry out the requests. Callers observe their result LiveData directly,
     * as LoginFragment2 does with phoneLogin.loginResult.
     */
    public OneClickLoginViewModel phoneLogin = new OneClickLoginViewModel();
    public PasswordLoginViewModel privacyStore = new PasswordLoginViewModel();
    public CodeLoginViewModel qqLogin = new CodeLoginViewModel();
    public GetCodeViewModel codeLogin = new GetCodeViewModel();
    public UserLoginViewModel smsLogin = new UserLoginViewModel();
    public MobileRegisterViewModel registerService = new MobileRegisterViewModel();
    public EmailCodeViewModel userStore = new EmailCodeViewModel();
    public QqLoginViewModel bindService = new QqLoginViewModel();
    public WeiboLoginViewModel mobileLogin = new WeiboLoginViewModel();
    public WechatLoginViewModel oneClickLogin = new WechatLoginViewModel();
    public WeChatLoginViewModel agreementHelper = new WeChatLoginViewModel();
    public GoogleLoginViewModel weiboLogin = new GoogleLoginViewModel();
    public TwitterLoginViewModel qqLoginService = new TwitterLoginViewModel();
    public FacebookLoginViewModel loginTracker = new FacebookLoginViewModel();
    /**
     * In this class, only saveSession uses it, to bind a push registration ID.
     */
    public TokenBinder sessionStore = new TokenBinder();
    public AccountRegisterViewModel captchaService = new AccountRegisterViewModel();
    /**
     * One-shot step event; LoginFragment2 sets it to 9 after a successful one-tap login.
     */
    public final SingleEventLiveData<Integer> stepEvent = new SingleEventLiveData<>();
    // The page the login screen was opened on (LoginActivity copies each page event here); 4 means
    // it was opened on the reset's account step, as LoginHelper.startLoginPage does.
    public final MutableLiveData<Integer> fromStepLiveData = new MutableLiveData<>();
    /**
     * LoginFragment2 opens one-tap auth on a step-0 state, and its finishLoginCallback posts step
     * 1.
     */
    public final MutableLiveData<LoginViewState> uiStateLiveData = new MutableLiveData<>();
    /**
     * Privacy checkbox state shared between fragments. It holds null until first set, since it is
     * created without an initial value.
     */
    public MutableLiveData<Boolean> privacyAgreed = new MutableLiveData<>();
    /**
     * Receives, through postToast, the other-login type chosen on the one-tap page.
     */
    public final MutableLiveData<Integer> toastLiveData = new MutableLiveData<>();
    public final BroadcastLiveData<ShellState> dialogEvent = new BroadcastLiveData<>();
    /**
     * Any value posted here makes LoginFragment2 close its one-tap page.
     */
    public final MutableLiveData<Boolean> loadingLiveData = new MutableLiveData<>();
    public final SingleEventLiveData<String> messageEvent = new SingleEventLiveData<>();
    public final MutableLiveData<String> errorLiveData = new MutableLiveData<>();
    /**
     * resetLoginState emits 1 here before loading the QR code.
     */
    public final SingleEventLiveData<Integer> pageEvent = new SingleEventLiveData<>();
    public final MutableLiveData<byte[]> imageLiveData = new MutableLiveData<>();

    public LoginViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Plain mutable record posted through postUiState. The step field decides whether
     * LoginFragment2 opens one-tap auth.
     */
    public static class LoginViewState {
        public boolean isEnabled() {
            return enabled;
        }

        public int code;
        public int step;
        public boolean enabled;

        public LoginViewState(int code, int step, boolean enabled) {
            this.code = code;
            this.step = step;
            this.enabled = enabled;
        }

    }

    /**
     * Delegates to the WechatLoginViewModel held in oneClickLogin, appending the channel code to
     * the three arguments.
     */
    public void loginByOneClick(String accType, String phoneNumber, String token) {
        oneClickLogin.loginWechat(accType, phoneNumber, token, UsageTracker.getInstance().getChannelCode());
    }

    public void loginByMobile(String mobile, String code, String countyCode, int shareApp) {
        mobileLogin.loginWeibo(mobile, code, countyCode, shareApp);
    }

    /**
     * LoginFragment2 passes the one-tap token, channel and channel code here; the outcome is
     * published on phoneLogin.loginResult.
     */
    public void loginBySms(String screenWidth, String screenDensity, int phoneHeight) {
        phoneLogin.oneClickLogin(screenWidth, screenDensity, phoneHeight);
    }

    /**
     * Adds the app language, the fixed client string master-android, the analytics channel and the
     * channel code before calling captchaService.register.
     */
    public void submitCaptcha(String imageResId, String token, String countyCode) {
        captchaService.register(imageResId, token, countyCode,
                AppController.getApplication().getLanguageCode(),
                "master-android",
                AnalyticsReporter.getChannel(),
                UsageTracker.getInstance().getChannelCode());
    }

    /**
     * Collects channel, Android ID, language, device model, channel code as text and version name,
     * and passes them in that order after the three caller arguments.
     */
    public void submitRegister(String imageResId, String token, String countyCode) {

        String channel = UsageTracker.getInstance().getChannel();
        String deviceId = AppController.getApplication().getAndroidId();
        String languageCode = AppController.getApplication().getLanguageCode();
        String deviceModel = ScreenUtils.getDeviceModel(AppController.getApplication());
        String channelCode = String.valueOf(UsageTracker.getInstance().getChannelCode());
        String appVersion = ScreenUtils.getVersionName(AppController.getApplication());

        this.registerService.register(imageResId, token, countyCode, channel, deviceId, languageCode, deviceModel, channelCode, appVersion);
    }

    /**
     * Uses setValue, which LiveData only accepts on the main thread, so observers see the new
     * state at once.
     */
    public void postUiState(LoginViewState state) {
        this.uiStateLiveData.setValue(state);
    }

    /**
     * When no user is logged in, nothing is bound; otherwise registerId goes to
     * sessionStore.bindPushToken.
     */
    public void saveSession(String registerId) {

        if (!UserSession.getInstance().isLoggedIn()) {
            return;
        }
        //绑定手机token
        sessionStore.bindPushToken(registerId);



    }

    public void loginByQq(String mobileToPhone, String countyCode, String email, String phoneId, String phoneAppid, int appId) {
        qqLogin.loginWithCode(mobileToPhone, countyCode, email, phoneId, phoneAppid, appId);
    }

    public BroadcastLiveData<ShellState> getDialogEvent() {
        return dialogEvent;
    }

    public void loginByCode(String inviterId, String verifyFromPrivacy) {
        codeLogin.requestCode(inviterId, verifyFromPrivacy);
    }

    public LiveData<LoginViewState> getUiState() {
        return uiStateLiveData;
    }

    public MutableLiveData<Integer> getToastLiveData() {
        return toastLiveData;
    }

    public MutableLiveData<Boolean> getLoadingLiveData() {
        return loadingLiveData;
    }

    public SingleEventLiveData<Integer> getPageEvent() {
        return pageEvent;
    }

    public MutableLiveData<byte[]> getImageLiveData() {
        return imageLiveData;
    }

    public Spannable buildAgreementText(Context context, String text, int size) {
        // Both titles are wrapped in 《》 and joined by a space-padded localized connector, so every
        // span offset below is a cumulative length of these pieces.
        final String appAgreement = String.format("《%s》", AppController.getLocalizedString(R.string.terms_of_service));
        final String and = String.format(" %s ", AppController.getLocalizedString(R.string.tip_and));
        final String privacy = String.format("《%s》", AppController.getLocalizedString(R.string.privacy_policy));
        String agreementText = text + appAgreement + and + privacy;
        SpannableStringBuilder ssbuilder = new SpannableStringBuilder(agreementText);
        ClickableSpan span1 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Opens the terms page in WebActivity. The extra keys, the URL and the title all
                // come from localized string resources, and the title bar is not hidden.
                Intent intent = new Intent(context, WebActivity.class);

                intent.putExtra(AppController.getLocalizedString(R.string.url), AppController.getLocalizedString(R.string.cn_term_url));
                intent.putExtra(AppController.getLocalizedString(R.string.title_str), AppController.getLocalizedString(R.string.tip_terms_of_service));
                intent.putExtra(AppController.getLocalizedString(R.string.hide_title_str), false);

                context.startActivity(intent);

            }
        };
        // The first link covers exactly the wrapped terms title, from the end of text to the end
        // of text plus that title.
        ssbuilder.setSpan(span1, text.length(), (text + appAgreement).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan span2 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Same as the terms link, but with the privacy URL and title.
                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra(AppController.getLocalizedString(R.string.url), AppController.getLocalizedString(R.string.cn_privacy_url));
                intent.putExtra(AppController.getLocalizedString(R.string.title_str), AppController.getLocalizedString(R.string.tip_privacy_policy));
                intent.putExtra(AppController.getLocalizedString(R.string.hide_title_str), false);

                context.startActivity(intent);

            }
        };
        // Example: text of length 4, a terms title of length 7, a connector of length 5 and a
        // privacy title of length 9 give hint colour on 0–4, link and accent on 4–11, hint on
        // 11–16, and link and accent on 16–25.
        ssbuilder.setSpan(new ForegroundColorSpan(AppController.getColorCompat(R.color.fill_text_hint)), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssbuilder.setSpan(new ForegroundColorSpan(AppController.getColorCompat(R.color.fill_color_00C4A1)), text.length(), (text + appAgreement).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssbuilder.setSpan(new ForegroundColorSpan(AppController.getColorCompat(R.color.fill_text_hint)), (text + appAgreement).length(), (text + appAgreement + and).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssbuilder.setSpan(span2, (text + appAgreement + and).length(), ssbuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssbuilder.setSpan(new ForegroundColorSpan(AppController.getColorCompat(R.color.fill_color_00C4A1)), (text + appAgreement + and).length(), ssbuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The size span covers the whole sentence; with the dip flag true, size is in dp.
        ssbuilder.setSpan(new AbsoluteSizeSpan(size, true), 0, ssbuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssbuilder;
    }


    /**
     * Passes the four arguments unchanged to privacyStore, a PasswordLoginViewModel.
     */
    public void registerAccount(String countyCode, String mobile, String code, String token) {
        privacyStore.login(countyCode, mobile, code, token);
    }

    /**
     * Adds version name, language code and Android ID to the country code and mobile number before
     * calling smsLogin.login.
     */
    public void verifyCode(String countyCode, String mobile) {
        //用户登录

        String appVersion = ScreenUtils.getVersionName(AppController.getApplication());
        String languageCode = AppController.getApplication().getLanguageCode();
        String deviceId = AppController.getApplication().getAndroidId();

        this.smsLogin.login(countyCode, mobile, appVersion, languageCode, deviceId);

    }

    /**
     * LoginFragment2 passes the chosen other-login type here; observers of toastLiveData receive
     * that number.
     */
    public void postToast(int messageId) {
        toastLiveData.setValue(messageId);
    }

    /**
     * The three wrappers below share one pattern: the Android ID, the fixed client string
     * master-android, the channel code as text and the app version name are added to the caller's
     * arguments. This one calls loginWithFacebook on loginTracker.
     */
    public void loginByWeibo(String countyCode) {
        String deviceId = AppController.getApplication().getAndroidId();
        String channel = String.valueOf(UsageTracker.getInstance().getChannelCode());
        String deviceModel = ScreenUtils.getVersionName(AppController.getApplication());
        this.loginTracker.loginWithFacebook(countyCode, deviceId, "master-android", channel, deviceModel);
    }

    public void loginByWechat(String countyCode) {
        String deviceId = AppController.getApplication().getAndroidId();
        String channel = String.valueOf(UsageTracker.getInstance().getChannelCode());
        String deviceModel = ScreenUtils.getVersionName(AppController.getApplication());
        // Calls loginGoogle on weiboLogin with the same added values.
        this.weiboLogin.loginGoogle(countyCode, deviceId, "master-android", channel, deviceModel);
    }

    public void loginByQqAccount(String countyCode, String country) {
        String deviceId = AppController.getApplication().getAndroidId();
        String channel = String.valueOf(UsageTracker.getInstance().getChannelCode());
        String deviceModel = ScreenUtils.getVersionName(AppController.getApplication());
        // Calls loginTwitter on qqLoginService, passing the country as the second argument.
        this.qqLoginService.loginTwitter(countyCode, country, deviceId, "master-android", channel, deviceModel);
    }

    /**
     * Emits page 1 first, then asks agreementHelper to load the QR code.
     */
    public void resetLoginState() {
        pageEvent.setValue(1);
        agreementHelper.loadQRCode();
    }

    public void bindPhoneNumber(String context, String phoneNumber, String phone, int imgSrc) {
        // Passes all four arguments unchanged to bindService.loginQq.
        bindService.loginQq(context, phoneNumber, phone, imgSrc);
    }
}
