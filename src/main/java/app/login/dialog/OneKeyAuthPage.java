/*
 * Registers a custom layout and a UI config with the UMVerifyHelper, so the one-key login page
 * shows the carrier number, a login button, a privacy line and buttons for other login methods.
 * Callers set darkMode and privacyChecked first and then call configureAuthPage. The builder reads
 * both flags at that moment, while the layout delegate reads darkMode again when the SDK creates
 * the view. Clicks on the back, switch and third-party icons go out through AuthPageCallback, and
 * each click is also reported to Sensors analytics.
 */
package app.login.dialog;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.melnoro.mindmasterg.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.umeng.umverify.UMVerifyHelper;
import com.umeng.umverify.view.UMAbstractPnsViewDelegate;
import com.umeng.umverify.view.UMAuthRegisterXmlConfig;
import com.umeng.umverify.view.UMAuthUIConfig;

import account.password.ui.LoginViewModel;
import app.analytics3.AppController;

/**
 * UMeng SDK one-key auth UI configuration helper.
 */
public class OneKeyAuthPage extends AuthPageBase {
    /**
     * Becomes the initial checkbox state of the privacy line; changing it after configureAuthPage
     * has no effect until the page is configured again.
     */
    public boolean privacyChecked;
    /**
     * When true the page uses grey text and light dash lines; when false it uses black text and
     * dark dash lines. It is read both when the builder is assembled and when the custom layout is
     * created.
     */
    public boolean darkMode;
    /**
     * Receives the back, switch and third-party login clicks from the custom layout.
     */
    public AuthPageCallback authCallback;
    /**
     * Holds the last config that configureAuthPage built and passed to the helper; it is null
     * until the first call.
     */
    public UMAuthUIConfig authUiConfig;
    /**
     * Keeps the builder after configureAuthPage, so the values it was given stay reachable; it is
     * null before the first call.
     */
    public UMAuthUIConfig.Builder uiConfigBuilder;

    /**
     * Only stores the callback; nothing is registered with the SDK until configureAuthPage runs.
     */
    public OneKeyAuthPage(Context context, UMVerifyHelper helper, AuthPageCallback authCallback) {
        super(context, helper);
        this.authCallback = authCallback;
    }

    /**
     * Builds and registers both the custom XML layout and the UI config, and returns at once when
     * there is no helper.
     */
    public void configureAuthPage() {
        if (verifyHelper == null) return;
        // Clears the layout and view configs registered earlier, so a repeated call, for example
        // after setDarkMode, starts from an empty registration.
        verifyHelper.removeAuthRegisterXmlConfig();
        verifyHelper.removeAuthRegisterViewConfig();
        // API level 26 gets SCREEN_ORIENTATION_BEHIND, which takes the orientation of the activity
        // underneath. Every other level gets sensor portrait, which stays in portrait but turns
        // between normal and reverse.
        int screenOrientation = Build.VERSION.SDK_INT == 26 ? ActivityInfo.SCREEN_ORIENTATION_BEHIND : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        // The delegate below runs when the SDK inflates fragment_one_key_login, so findViewById
        // resolves ids inside that layout.
        verifyHelper.addAuthRegisterXmlConfig(new UMAuthRegisterXmlConfig.Builder()
                .setLayout(R.layout.fragment_one_key_login, new UMAbstractPnsViewDelegate() {
                    @Override
                    public void onViewCreated(View view) {

                        TextView tv_login_title = (TextView) findViewById(R.id.tv_login_title);
                        TextView tv_login_other = (TextView) findViewById(R.id.tv_login_other);
                        AppCompatImageView iv_line_left = (AppCompatImageView) findViewById(R.id.iv_line_left);
                        AppCompatImageView iv_line_right = (AppCompatImageView) findViewById(R.id.iv_line_right);
                        ImageView iv_login_back = (AppCompatImageView) findViewById(R.id.iv_login_back);

                        // In dark mode the title and back arrow use #7d7d7d and the other-methods
                        // text uses #999999. In light mode they use black and black with reduced
                        // alpha (#66000000).
                        tv_login_title.setTextColor(Color.parseColor(darkMode ? "#7d7d7d" : "#000000"));
                        tv_login_other.setTextColor(Color.parseColor(darkMode ? "#999999" : "#66000000"));

                        iv_line_left.setImageResource(darkMode ? R.drawable.bg_dash_line_ebebeb : R.drawable.bg_dash_line_14000000);
                        iv_line_right.setImageResource(darkMode ? R.drawable.bg_dash_line_ebebeb : R.drawable.bg_dash_line_14000000);

                        iv_login_back.setColorFilter(Color.parseColor(darkMode ? "#7d7d7d" : "#000000"));

                        // The three carrier codes are replaced with localized names, and any other
                        // value is used as returned.
                        String currentCarrierName = verifyHelper.getCurrentCarrierName();
                        if ("CMCC".equals(currentCarrierName)) {
                            currentCarrierName = AppController.getLocalizedString(R.string.tip_cmcc);
                        } else if ("CUCC".equals(currentCarrierName)) {
                            currentCarrierName = AppController.getLocalizedString(R.string.tip_cucc);
                        } else if ("CTCC".equals(currentCarrierName)) {
                            currentCarrierName = AppController.getLocalizedString(R.string.tip_ctcc);
                        }
                        TextView tvCert = (TextView) findViewById(R.id.tv_cert);
                        // The certification line is the carrier name followed by the localized
                        // suffix; for example "CUCC" becomes the tip_cucc text plus the tip_cert
                        // text.
                        tvCert.setText(currentCarrierName + AppController.getLocalizedString(R.string.tip_cert));

                        // The back and switch buttons both just call onBackClicked, so the
                        // callback decides what leaving the page means.
                        findViewById(R.id.iv_login_back)
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    @SensorsDataInstrumented
                                    public void onClick(View v) {
                                        authCallback.onBackClicked();
                                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                    }
                                });
                        findViewById(R.id.tv_switch_login)
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    @SensorsDataInstrumented
                                    public void onClick(View v) {
                                        authCallback.onBackClicked();
                                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                    }
                                });
                        //send qq login signal
                        findViewById(R.id.iv_qq)
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    @SensorsDataInstrumented
                                    public void onClick(View v) {

                                        // QQ sends login type 2. onBackClicked runs only when a
                                        // callback exists and returns true for that type.
                                        boolean result = authCallback != null && authCallback.onOtherLoginClicked(2);
                                        if (result) {
                                            authCallback.onBackClicked();
                                        }
                                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                    }
                                });
                        //send wechat login signal
                        findViewById(R.id.iv_wechat)
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    @SensorsDataInstrumented
                                    public void onClick(View v) {

                                        // WeChat sends login type 0 and ignores the returned flag,
                                        // so this icon never calls onBackClicked.
                                        if (authCallback != null) {
                                            authCallback.onOtherLoginClicked(0);
                                        }
                                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                    }
                                });
                        //send weibo login signal
                        findViewById(R.id.iv_weibo)
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    @SensorsDataInstrumented
                                    public void onClick(View v) {
                                        // Weibo sends login type 1 and follows the same rule as
                                        // QQ: onBackClicked runs only on a true result.
                                        boolean result = authCallback != null && authCallback.onOtherLoginClicked(1);
                                        if (result) {
                                            authCallback.onBackClicked();
                                        }
                                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                    }
                                });
                    }

                })

                .build());

        // setPrivacyState and setCheckboxHidden appear twice, and the later calls (privacyChecked
        // and a visible checkbox) are the values left on the builder. The vertical offsets are 190
        // for the number, 325 for the privacy line, 350 for the hidden switch and 353 for the
        // login button, so the privacy line sits just above the button.
        uiConfigBuilder = new UMAuthUIConfig.Builder()
                /*****************************************************************************全局属性*****************************************************************************/
                .setNavHidden(true)
                .setLogoHidden(true)
                .setSloganHidden(true)
                .setPrivacyState(false)
                .setCheckboxHidden(true)
                .setLightColor(true)

                //页面背景相关
                .setStatusBarColor(Color.TRANSPARENT)
                .setStatusBarUIFlag(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)

                /*****************************************************************************号码栏属性*****************************************************************************/
                .setNumberSize(30)
                .setNumFieldOffsetY(190)
                .setNumberColor(Color.parseColor(darkMode ? "#7d7d7d" : "#000000"))
                .setNumberLayoutGravity(Gravity.CENTER_HORIZONTAL)

                /*****************************************************************************登录按钮属性*****************************************************************************/

                .setLogBtnBackgroundPath("bg_round_4_00c4a1")//按钮背景图片
                .setLogBtnOffsetY(353)
                .setLogBtnHeight(44)
                .setLogBtnTextColor(AppController.getColorCompat(R.color.fill_color_ffffff))
                .setLogBtnText(AppController.getLocalizedString(R.string.tip_one_key_login))

                /*****************************************************************************切换按钮属性*****************************************************************************/

                .setSwitchAccHidden(true)
                .setSwitchOffsetY(350)

                /*****************************************************************************页面进出动画属性*****************************************************************************/

                .setAuthPageActIn("activity_in", "activity_in")//页面动画
                .setAuthPageActOut("activity_in", "activity_in")

                /*****************************************************************************协议栏属性*****************************************************************************/

                .setPrivacyBefore(AppController.getLocalizedString(R.string.tip_login_read_privacy))
                .setAppPrivacyColor(Color.parseColor("#333333"), ContextCompat.getColor(context, R.color.fill_color_default))
                .setPrivacyTextSize(12)
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")

                .setScreenOrientation(screenOrientation)
                .setPrivacyState(privacyChecked)
                .setPrivacyOffsetY(325)
                .setCheckboxHidden(false)
                .setProtocolGravity(Gravity.START | Gravity.CENTER_VERTICAL)//协议文字居左
                .setProtocolLayoutGravity(Gravity.START)//协议layout居左
                .setLogBtnToastHidden(false)
                .setUncheckedImgPath("icon_rect_check_normal")
                .setCheckedImgPath("icon_rect_check_select");
        // The built config and the builder are both kept on fields before the config is handed to
        // the helper.
        authUiConfig = uiConfigBuilder.create();
        verifyHelper.setAuthUIConfig(authUiConfig);
    }

    public void onLoginEvent(LoginViewModel loginViewModel) {
    }

    /**
     * Must be called before configureAuthPage to affect the checkbox state.
     */
    public void setPrivacyChecked(boolean privacyChecked) {
        this.privacyChecked = privacyChecked;
    }

    /**
     * Must be called before configureAuthPage; the custom layout reads the flag again when its
     * view is created.
     */
    public void setDarkMode(boolean mode) {
        this.darkMode = mode;
    }

    /**
     * The loginType values come from the icon handlers above: 0 for WeChat, 1 for Weibo and 2 for
     * QQ.
     */
    public interface AuthPageCallback {
        void onBackClicked();

        /**
         * Returning true makes the QQ and Weibo handlers also call onBackClicked.
         */
        boolean onOtherLoginClicked(int loginType);
    }
}
