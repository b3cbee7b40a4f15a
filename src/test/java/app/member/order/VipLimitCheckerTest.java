/*
 * Drives the upsell flow three ways against a local server that answers every request with the
 * same body, delayed by 300 ms. The first path calls the limit check directly on a bare host
 * activity. The second taps the Mine tab's storage text. The third walks the editor's page panel
 * by touch. Each path ends by reading the intent the screen started and checking that it targets
 * MemberCenterActivity with the extra naming that path. Static click-time state and the editor
 * session are reset around each test, because both outlive a single test.
 */
package app.member.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmaster.view.app_view.member.MemberCenterActivity;
import com.melnoro.mindmaster.view.app_view.show_file.EditorSession;
import com.melnoro.mindmaster.view.app_view.show_file.TabletShowMindFileActivity;
import com.melnoro.mindmasterg.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.analytics3.AppController;
import app.editor.fragment.NewFolderDialog;
import app.editor.fragment.PageManagerFragment;
import app.editor.main.PageMenuFragment;
import app.member.center.MemberPrivilegeDialog;
import app.mindmap.layout.PageManager;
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
    /**
     * A new rule instance is made for each test, so the server and its recorded paths start empty
     * every time.
     */
    @Rule
    public final LocalServer server = new LocalServer() {
        // Because super.answer is never called, every request gets this one body, including the
        // profile and device calls that signIn registers.
        @Override
        protected MockResponse answer(RecordedRequest request, String line) {
            // As over a real network, the answer comes after the prompt is on screen (the prompt drops earlier answers).
            return new MockResponse().setBody("{\"status\":\"success\",\"data\":{}}").setBodyDelay(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    };
    /**
     * A full-lifecycle activity with no layout of its own; the first two tests attach their dialog
     * or fragment to it.
     */
    private FragmentActivity host;

    @Before
    public void setUp() throws Exception {
        // Set before server.start(), because starting the server runs NetConfig.initNetwork, which
        // picks hosts by this flavour flag.
        DeviceState.getInstance().isMindMasterG = false;
        server.start();
        // Login type 2 signs user 42 in as a password login.
        server.signIn(42, "tok42", 2);
        // The field is static, so a value left by an earlier test in the same JVM would carry
        // over; it is cleared before and after each test.
        TimeUtils.lastClickTime = 0;
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        TimeUtils.lastClickTime = 0;
        // Runs after every test, including the two that never open the editor.
        EditorSession.close();
    }

    @Test
    public void aLimitPromptLeadsToTheMemberPage() throws Exception {
        // The check relies on the stored subscription pref being 0, that is, a free user.
        assertEquals(0, (int) (Integer) PrefsUtils.getDefaultValue(AppController.getApplication(), "subscription", 0));
        // For a free user the check is expected to return false and to show the prompt through the
        // given manager.
        assertFalse(VipLimitChecker.checkAndShowUpgrade(23, host.getSupportFragmentManager()));
        // DialogFragment.show commits asynchronously, so the looper is idled before the dialog is
        // looked up by tag.
        ShadowLooper.idleMainLooper();
        MemberPrivilegeDialog dialog = (MemberPrivilegeDialog) host.getSupportFragmentManager().findFragmentByTag("memberPrivilegeDialog");
        assertNotNull(dialog);
        android.view.View card = dialog.requireView().findViewById(com.melnoro.mindmasterg.R.id.constraint_member_bg);
        // waitUntil gives up silently after 30 s, so the assertEquals that follows is the line
        // that actually fails on timeout.
        LocalServer.waitUntil(() -> card.getVisibility() == android.view.View.VISIBLE);
        assertEquals(android.view.View.VISIBLE, card.getVisibility());

        dialog.requireView().findViewById(com.melnoro.mindmasterg.R.id.tv_open_vip).performClick();
        // Returns and removes the next recorded start; it is null if nothing was started, and then
        // the next line throws.
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(MemberCenterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("App-加密", next.getStringExtra("feature_limit_type"));
    }

    @Test
    public void expandingStorageLeadsToTheMemberPage() {
        MineFragment mine = new MineFragment();
        // commitNow attaches the fragment synchronously, so its binding exists once the looper is
        // idled.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();
        ShadowLooper.idleMainLooper();

        mine.binding.exclusiveSpaceText.performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(MemberCenterActivity.class.getName(), next.getComponent().getClassName());
        // This path carries its label in buynow_type, not in feature_limit_type as the prompt path
        // does.
        assertEquals("App-【云空间】非会员用户点击扩容", next.getStringExtra("buynow_type"));
    }

    /**
     * A free user with two pages taps a row's menu, then Copy, in the editor's pages panel (More -> Page); once the
     * coupon reply is in, the prompt's card lies inside its window and a finger on "open" leads to the member page.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void copyingAThirdPageOpensAPromptWhoseOpenIsTapped() throws Exception {
        // Written before EditorSession.open(), so the value is already in place when the editor
        // starts.
        PrefsUtils.putDefaultValue(RuntimeEnvironment.getApplication(), "is_show_intro_edit", 1);
        TabletShowMindFileActivity activity = EditorSession.open();
        View more = EditorSession.map(activity).binding.layoutShowPageMenu.ivPageExport;
        // Each touch lands where the view is drawn, so every wait first requires a laid-out width
        // greater than 0.
        EditorSession.waitFor(() -> more.getWidth() > 0);
        EditorSession.touch(more);
        EditorSession.waitFor(() -> EditorSession.shown(activity, PageMenuFragment.class) != null
                && EditorSession.shown(activity, PageMenuFragment.class).binding.constraintMenuPage.getWidth() > 0);
        EditorSession.touch(EditorSession.shown(activity, PageMenuFragment.class).binding.constraintMenuPage);
        EditorSession.waitFor(() -> EditorSession.shown(activity, PageManagerFragment.class) != null
                && EditorSession.shown(activity, PageManagerFragment.class).binding.ivPageNew.getWidth() > 0);
        PageManagerFragment pages = EditorSession.shown(activity, PageManagerFragment.class);
        EditorSession.touch(pages.binding.ivPageNew);
        // The new-page dialog sits in the panel's child fragment manager; pressing its save view
        // adds the second page.
        EditorSession.waitFor(() -> pages.getChildFragmentManager().findFragmentByTag("renamePageFragment") != null);
        ((NewFolderDialog) pages.getChildFragmentManager().findFragmentByTag("renamePageFragment")).saveView.performClick();
        RecyclerView list = pages.binding.recycleviewPageEdit;
        // Waits for both sides: the model holding 2 pages and the list showing 2 laid-out rows.
        EditorSession.waitFor(() -> PageManager.getCurrentPage().getPages().size() == 2 && list.getChildCount() == 2 && list.getChildAt(1).getWidth() > 0);
        // This static map keeps the times of earlier touches in this session; it is emptied before
        // the row menu is touched.
        TimeUtils.lastClickTimes.clear();
        EditorSession.touch(list.getChildAt(1).findViewById(R.id.iv_page_menu));
        EditorSession.waitFor(() -> pages.popupWindow.isShowing() && pages.popupBinding.tvPageCopy.getWidth() > 0);
        EditorSession.touch(pages.popupBinding.tvPageCopy);
        // Here the prompt lands in the pages panel's child fragment manager, not the host's
        // manager as in the first test.
        EditorSession.waitFor(() -> pages.getChildFragmentManager().findFragmentByTag("memberPrivilegeDialog") != null);
        MemberPrivilegeDialog dialog = (MemberPrivilegeDialog) pages.getChildFragmentManager().findFragmentByTag("memberPrivilegeDialog");
        View card = dialog.requireView().findViewById(R.id.constraint_member_bg);
        EditorSession.waitFor(() -> card.getVisibility() == View.VISIBLE);

        EditorSession.touch(dialog.requireView().findViewById(R.id.tv_open_vip));
        // Lets the click's queued work run before the started intent is read.
        ShadowLooper.idleMainLooper();
        // The intent is read from the editor activity's shadow, because the editor is what starts
        // the member page.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MemberCenterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("App-添加页面/复制页面", next.getStringExtra("feature_limit_type"));
        // The copy was turned into a prompt, so the page count stays at 2.
        assertEquals(2, PageManager.getCurrentPage().getPages().size());
    }
}
