package app.coupon;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.Gson;
import com.melnoro.ednet.retrofit.model.userinfo.UserInfoData;
import com.melnoro.mindmaster.view.app_view.mine.MineContentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import account.password.ui.UserSession;
import app.util.DeviceState;
import app.agreement.UserInfoStore;
import app.analytics3.AppController;
import app.net.client.api.ServiceFactory;
import app.net.url.NetConfig;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Discount centre: exchanging a coupon code sends it to the server and shows the success dialog. */
@RunWith(RobolectricTestRunner.class)
public class CouponFragmentTest {
    private MockWebServer server;
    private final List<String> requests = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        DeviceState.getInstance().isMindMasterG = false;
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request.getMethod() + " " + request.getPath() + " " + request.getBody().readUtf8());
                String body = request.getPath().contains("/prize/use")
                        ? "{\"status\":\"success\",\"data\":{\"cn\":\"Got [r] days\",\"en\":\"Got [r] days\",\"r\":\"7\"}}"
                        : "{\"status\":\"success\",\"data\":[]}";
                return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
            }
        });
        server.start();
        System.setProperty("api.host", server.url("/").toString());
        NetConfig.initNetwork(AppController.getApplication(), false);
        ServiceFactory.clearCache();
        // The session as PasswordLoginViewModel's success path stores it.
        UserInfoData data = new Gson().fromJson("{\"user_id\":42,\"token\":\"tok42\",\"mobile\":\"13800138000\"}", UserInfoData.class);
        UserInfoStore.applyUserInfo(data, false);
        UserSession.getInstance().updateLoginState(AppController.getApplication(), 1, 2);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void exchangingACodeSendsItAndShowsSuccess() throws Exception {
        Intent intent = new Intent(AppController.getApplication(), MineContentActivity.class).putExtra("index", 2);
        MineContentActivity activity = Robolectric.buildActivity(MineContentActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        CouponFragment fragment = (CouponFragment) activity.getSupportFragmentManager().findFragmentById(activity.binding.frameContent.getId());
        fragment.binding.couponInput.setText("GIFT2024");
        fragment.binding.exchangeText.performClick();
        for (int i = 0; i < 50 && fragment.getChildFragmentManager().findFragmentByTag("tipDetermineFragment") == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(requests.toString(), requests.stream().anyMatch(r -> r.startsWith("POST") && r.contains("/api/user/42/prize/use") && r.contains("GIFT2024")));
        assertNotNull(fragment.getChildFragmentManager().findFragmentByTag("tipDetermineFragment"));
    }
}
