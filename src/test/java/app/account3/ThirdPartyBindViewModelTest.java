package app.account3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.melnoro.custom_view.checkbox.CustomCheckBox;
import com.melnoro.mindmaster.view.app_view.login.LoginActivity;
import com.melnoro.ednet.retrofit.model.userinfo.UserInfoData;
import com.melnoro.mindmaster.view.app_view.setting.SettingActivity;
import com.melnoro.mindmasterg.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import account.password.ui.BindPhoneFragment;
import account.password.ui.UserSession;
import app.account.UserDataManager;
import app.agreement.UserInfoStore;
import app.analytics3.AppController;
import app.net.client.api.ServiceFactory;
import app.net.url.NetConfig;
import app.util.DeviceState;
import app.ui.dialog.PasswordDialog;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Account links (CN): an email account without a phone binds one; a user with a phone unbinds WeChat in Settings. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyBindViewModelTest {
    private static final String USER = "{\"user_id\":42,\"token\":\"tok42\",\"mobile\":\"13800138000\",\"weixin\":\"wxopen1\"}";
    private MockWebServer server;
    private volatile boolean noPhone;
    private final List<String> paths = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        DeviceState.getInstance().isMindMasterG = false;
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                paths.add(request.getMethod() + " " + request.getPath());
                // The server forgets the WeChat link once it was asked to drop it.
                String user = paths.toString().contains("DELETE") ? USER.replace("wxopen1", "") : USER;
                if (noPhone) {
                    user = "{\"user_id\":42,\"token\":\"tok42\",\"email\":\"ann@example.com\"}";
                }
                if (request.getPath().contains("/device")) {
                    return new MockResponse().setHeader("Content-Type", "application/json")
                            .setBody("{\"status\":\"success\",\"data\":[{\"device_id\":\"dev1\",\"device_name\":\"" + Build.MODEL + "\",\"device_type\":\"android\"}]}");
                }
                return new MockResponse().setHeader("Content-Type", "application/json").setBody("{\"status\":\"success\",\"msg\":\"ok\",\"data\":" + user + "}");
            }
        });
        server.start();
        Settings.Secure.putString(AppController.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
        System.setProperty("api.host", server.url("/").toString());
        NetConfig.initNetwork(AppController.getApplication(), false);
        ServiceFactory.clearCache();
        // Stored as the user-info request stores it, off the main thread (it writes the database).
        Thread store = new Thread(() -> UserInfoStore.applyUserInfo(new Gson().fromJson(USER, UserInfoData.class), true));
        store.start();
        store.join();
        UserSession.getInstance().updateLoginState(AppController.getApplication(), 1, 4);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void idle() throws Exception {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /** An email account without a phone is asked to bind one before the login ends (CN). */
    @Test
    public void emailLoginWithoutPhoneBindsOne() throws Exception {
        UserDataManager.logout(true);
        noPhone = true;
        AppController.getApplication().getAppViewModel().postIntValue(2);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        View page = login.fragments.get(2).requireView();
        ((EditText) page.findViewById(R.id.et_login_account)).setText("ann@example.com");
        ((EditText) page.findViewById(R.id.et_login_password)).setText("secret1");
        ((CustomCheckBox) page.findViewById(R.id.checkbox_auth)).setChecked(true);
        page.findViewById(R.id.constraint_to_login).performClick();
        idle();
        ((PasswordDialog) login.fragments.get(2).getChildFragmentManager().findFragmentByTag("tipDetermineFragment")).confirmView.performClick();
        idle();
        BindPhoneFragment bind = (BindPhoneFragment) login.fragments.get(7);
        assertTrue(paths.toString(), bind.isVisible());

        page = bind.requireView();
        ((EditText) page.findViewById(R.id.et_login_account)).setText("13800138000");
        page.findViewById(R.id.tv_send_code).performClick();
        idle();
        assertTrue(paths.toString(), paths.stream().anyMatch(p -> p.contains("/ws/mobile-captcha/send?mobile=13800138000")));
        ((EditText) page.findViewById(R.id.et_code)).setText("123456");
        noPhone = false;
        page.findViewById(R.id.constraint_bind_mobile).performClick();
        for (int i = 0; i < 40 && !login.isFinishing(); i++) {
            idle();
        }
        assertTrue(paths.toString(), paths.stream().anyMatch(p -> p.startsWith("POST /") && p.contains("/ws/bind-mobile?mobile=13800138000&code=123456")));
        assertTrue(UserSession.getInstance().isLoggedIn());
        assertEquals("13800138000", UserSession.getInstance().getUserInfo().getShareLink());
        assertTrue(login.isFinishing());
    }

    @Test
    public void unbindWeChatInSettings() throws Exception {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        idle();
        String bound = activity.getString(R.string.has_binding);
        assertEquals(bound, activity.binding.bindWechatStateText.getText().toString());

        activity.binding.bindWechatLayout.performClick();
        idle();
        assertTrue(paths.toString(), paths.stream().anyMatch(p -> p.startsWith("DELETE /") && p.contains("/api/weixin/user/42?token=tok42")));
        assertEquals(activity.getString(R.string.un_binding), activity.binding.bindWechatStateText.getText().toString());
        assertTrue(UserSession.getInstance().isLoggedIn());
    }
}
