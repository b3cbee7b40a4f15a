package com.melnoro.mindmaster.view.app_view.mine.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.Gson;
import com.melnoro.ednet.retrofit.model.userinfo.UserInfoData;
import com.melnoro.mindmaster.view.app_view.mine.MineContentActivity;
import com.melnoro.mindmasterg.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import account.password.ui.UserSession;
import app.agreement.UserInfoStore;
import app.analytics3.AppController;
import app.checkin.ui.CheckInFragment;
import app.checkin.ui.GrowthTaskFragment;
import app.checkin.ui.TaskGrowFragment;
import app.net.client.api.ServiceFactory;
import app.net.url.NetConfig;
import app.util.DeviceState;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Task centre (CN): the task list shows the finished daily tasks, and claiming the group's reward asks the
 * server for the points, both on the task page (TaskActivity) and on the check-in page's task tab.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskActivityTest {
    private static final String STATES = "{\"status\":\"success\",\"data\":{"
            + "\"everyday\":{\"CLOCKIN\":1,\"WRITE\":1,\"VIEW5\":5,\"SHARE1\":1},"
            + "\"newuser\":{\"NEW1\":0,\"LIKE1\":0,\"USE1\":0,\"LOGINPC\":0},"
            + "\"advance\":{\"SHAREONCE\":0,\"PUBLISH\":0},"
            + "\"fission1\":{\"REGIST1\":0},\"fission2\":{\"INVITEBUY1M\":0},\"fission3\":{\"INVITEBUY1A\":0}}}";
    private static final String TAKEN = "{\"status\":\"success\",\"data\":[{\"has_taken\":0,\"task_type\":1},"
            + "{\"has_taken\":0,\"task_type\":2},{\"has_taken\":0,\"task_type\":3}]}";
    private MockWebServer server;
    private final List<String> requests = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        DeviceState.getInstance().isMindMasterG = false;
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                requests.add(request.getMethod() + " " + path);
                String body = "{\"status\":\"success\",\"data\":{}}";
                if (path.contains("/jobcenter/list")) body = STATES;
                else if (path.contains("/jobcenter/point/hastaken")) body = TAKEN;
                else if (path.contains("/clockin/list")) body = "{\"status\":\"success\",\"data\":[1,1,1,1,1,1,1]}";
                else if (path.contains("/point?")) body = "{\"status\":\"success\",\"data\":{\"point\":120}}";
                return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
            }
        });
        server.start();
        System.setProperty("api.host", server.url("/").toString());
        NetConfig.initNetwork(AppController.getApplication(), false);
        ServiceFactory.clearCache();
        UserInfoData data = new Gson().fromJson("{\"user_id\":42,\"token\":\"tok42\",\"mobile\":\"13800138000\"}", UserInfoData.class);
        UserInfoStore.applyUserInfo(data, false);
        UserSession.getInstance().updateLoginState(AppController.getApplication(), 1, 2);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void settle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void finishedDailyTasksCanBeClaimed() throws Exception {
        TaskActivity activity = Robolectric.buildActivity(TaskActivity.class).setup().get();
        TaskGrowFragment grow = (TaskGrowFragment) activity.fragments.get(0);
        settle(() -> grow.dataReceived && grow.rootView3 != null && "4/4".contentEquals(grow.tvProgressEveryday.getText()));
        assertEquals(requests.toString(), "4/4", grow.tvProgressEveryday.getText().toString());
        assertEquals("120", activity.myRedeemText.getText().toString());

        grow.tvRedeemEveryday.performClick();
        settle(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(requests.toString(), requests.stream().anyMatch(r -> r.startsWith("GET ") && r.endsWith("/api/user/42/jobcenter/point?token=tok42&task_type=1")));
        assertEquals(activity.getString(R.string.tip_token_point_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theCheckInPageTaskTabClaimsToo() throws Exception {
        Intent intent = new Intent(AppController.getApplication(), MineContentActivity.class).putExtra("index", 4);
        MineContentActivity activity = Robolectric.buildActivity(MineContentActivity.class, intent).setup().get();
        CheckInFragment page = (CheckInFragment) activity.getSupportFragmentManager().findFragmentById(activity.binding.frameContent.getId());
        GrowthTaskFragment grow = (GrowthTaskFragment) page.fragments.get(0);
        settle(() -> grow.dataLoaded && "4/4".contentEquals(grow.binding.dayLayout.progressText.getText()));
        assertEquals(requests.toString(), "4/4", grow.binding.dayLayout.progressText.getText().toString());

        grow.binding.dayLayout.redeemButton.performClick();
        settle(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(requests.toString(), requests.stream().anyMatch(r -> r.startsWith("GET ") && r.contains("/api/user/42/jobcenter/point?task_type=1&")));
        assertEquals(activity.getString(R.string.tip_token_point_success), ShadowToast.getTextOfLatestToast());
    }
}
