package app.checkin.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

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

import java.util.Calendar;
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

/** Daily check-in: tapping today's cell, with the earlier days done, checks in on the server. */
@RunWith(RobolectricTestRunner.class)
public class CheckInFragmentTest {
    private MockWebServer server;
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private int today;

    @Before
    public void setUp() throws Exception {
        DeviceState.getInstance().isMindMasterG = false;
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        today = day == Calendar.SUNDAY ? 6 : day - 2;
        StringBuilder week = new StringBuilder();
        for (int i = 0; i < 7; i++) week.append(i == 0 ? "" : ",").append(i < today ? 1 : 0);
        String weekBody = "{\"status\":\"success\",\"data\":[" + week + "]}";
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request.getMethod() + " " + request.getPath());
                String body = request.getPath().contains("clockin/list") ? weekBody : "{\"status\":\"success\",\"data\":[]}";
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

    private void settle(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void tappingTodayChecksIn() throws Exception {
        Intent intent = new Intent(AppController.getApplication(), MineContentActivity.class).putExtra("index", 4);
        MineContentActivity activity = Robolectric.buildActivity(MineContentActivity.class, intent).setup().get();
        CheckInFragment fragment = (CheckInFragment) activity.getSupportFragmentManager().findFragmentById(activity.binding.frameContent.getId());
        settle(() -> fragment.checkInViewModel.ready);
        assertTrue(requests.toString(), fragment.checkInViewModel.taskStatus.length == 7);
        RecyclerView week = fragment.binding.recyclerCheckInWeek;
        week.measure(0, 0);
        week.layout(0, 0, 1000, 400);
        RecyclerView.ViewHolder cell = week.findViewHolderForAdapterPosition(today);
        assertNotNull(requests.toString(), cell);
        ((CheckInFragment.CheckInViewHolder) cell).weekLayout.performClick();
        // Waits without idling the main looper: the success observer goes on to TaskManager's signed
        // task report, which needs the app's native library (not loadable on the JVM).
        for (int i = 0; i < 50 && requests.stream().noneMatch(r -> r.startsWith("POST")); i++) Thread.sleep(100);
        assertTrue(requests.toString(), requests.stream().anyMatch(r -> r.startsWith("POST") && r.contains("/api/user/42/clockin?")));
    }
}
