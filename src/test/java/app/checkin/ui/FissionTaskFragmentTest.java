package app.checkin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.google.gson.Gson;
import com.melnoro.ednet.retrofit.model.userinfo.UserInfoData;
import com.melnoro.mindmaster.view.app_view.mine.task.TaskActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import account.password.ui.UserSession;
import app.agreement.UserInfoStore;
import app.analytics3.AppController;
import app.community.home.ShareDialog;
import app.net.client.api.ServiceFactory;
import app.net.url.NetConfig;
import app.util.DeviceState;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Invite friends (CN): the invite tab shows a joined friend from the server, and "invite" opens the share sheet with the user's invite link. */
@RunWith(RobolectricTestRunner.class)
public class FissionTaskFragmentTest {
    private static final String STATES = "{\"status\":\"success\",\"data\":{"
            + "\"everyday\":{\"CLOCKIN\":0,\"WRITE\":0,\"VIEW5\":0,\"SHARE1\":0},"
            + "\"newuser\":{\"NEW1\":0,\"LIKE1\":0,\"USE1\":0,\"LOGINPC\":0},"
            + "\"advance\":{\"SHAREONCE\":0,\"PUBLISH\":0},"
            + "\"fission1\":{\"REGIST1\":1},\"fission2\":{\"INVITEBUY1M\":0},\"fission3\":{\"INVITEBUY1A\":0}}}";
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        DeviceState.getInstance().isMindMasterG = false;
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                String body = "{\"status\":\"success\",\"data\":{}}";
                if (path.contains("/jobcenter/list")) body = STATES;
                else if (path.contains("/jobcenter/point/hastaken")) body = "{\"status\":\"success\",\"data\":[]}";
                else if (path.contains("/clockin/list")) body = "{\"status\":\"success\",\"data\":[1,1,1,1,1,1,1]}";
                else if (path.contains("/point?")) body = "{\"status\":\"success\",\"data\":{\"point\":0}}";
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
    public void inviteOpensTheShareSheetWithTheInviteLink() throws Exception {
        TaskActivity activity = Robolectric.buildActivity(TaskActivity.class).setup().get();
        activity.taskTabLayout.getTabAt(1).select();
        FissionTaskFragment fission = (FissionTaskFragment) activity.fragments.get(1);
        settle(() -> fission.loaded && fission.rootView4 != null && "1/1".contentEquals(fission.progressText1.getText()));
        assertEquals("1/1", fission.progressText1.getText().toString());

        fission.inviteButton1.performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(dialog), dialog instanceof ShareDialog && dialog.isShowing());
        assertTrue(((ShareDialog) dialog).shareUrl, ((ShareDialog) dialog).shareUrl.endsWith("inviter=42"));
    }
}
