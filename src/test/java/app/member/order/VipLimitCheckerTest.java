package app.member.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.melnoro.mindmaster.view.app_view.member.MemberCenterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.analytics3.AppController;
import app.member.center.MemberPrivilegeDialog;
import app.mine.profile.MineFragment;
import app.net.LocalServer;
import app.util.DeviceState;
import app.util.PrefsUtils;
import app.util.TimeUtils;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/** Upsell (CN): a free user who hits a limit, or taps "expand storage" in Mine, is led to the member page. */
@RunWith(RobolectricTestRunner.class)
public class VipLimitCheckerTest {
    @Rule
    public final LocalServer server = new LocalServer() {
        @Override
        protected MockResponse answer(RecordedRequest request, String line) {
            // As over a real network, the answer comes after the prompt is on screen (the prompt drops earlier answers).
            return new MockResponse().setBody("{\"status\":\"success\",\"data\":{}}").setBodyDelay(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    };
    private FragmentActivity host;

    @Before
    public void setUp() throws Exception {
        DeviceState.getInstance().isMindMasterG = false;
        server.start();
        server.signIn(42, "tok42", 2);
        TimeUtils.lastClickTime = 0;
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        TimeUtils.lastClickTime = 0;
    }

    @Test
    public void aLimitPromptLeadsToTheMemberPage() throws Exception {
        assertEquals(0, (int) (Integer) PrefsUtils.getDefaultValue(AppController.getApplication(), "subscription", 0));
        assertFalse(VipLimitChecker.checkAndShowUpgrade(23, host.getSupportFragmentManager()));
        ShadowLooper.idleMainLooper();
        MemberPrivilegeDialog dialog = (MemberPrivilegeDialog) host.getSupportFragmentManager().findFragmentByTag("memberPrivilegeDialog");
        assertNotNull(dialog);
        android.view.View card = dialog.requireView().findViewById(com.melnoro.mindmasterg.R.id.constraint_member_bg);
        LocalServer.waitUntil(() -> card.getVisibility() == android.view.View.VISIBLE);
        assertEquals(android.view.View.VISIBLE, card.getVisibility());

        dialog.requireView().findViewById(com.melnoro.mindmasterg.R.id.tv_open_vip).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(MemberCenterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("App-加密", next.getStringExtra("feature_limit_type"));
    }

    @Test
    public void expandingStorageLeadsToTheMemberPage() {
        MineFragment mine = new MineFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();
        ShadowLooper.idleMainLooper();

        mine.binding.exclusiveSpaceText.performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(MemberCenterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("App-【云空间】非会员用户点击扩容", next.getStringExtra("buynow_type"));
    }
}
