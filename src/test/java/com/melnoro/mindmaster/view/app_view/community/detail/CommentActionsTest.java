/*
 * Tests the comment actions on work 42 against a WorkServer whose comment list holds one comment
 * by user 9 and one by user 7, the logged-in user. Through the tabsReady latch, the server holds
 * back the comment list until open has seen every tab's adapter created. open then waits for the
 * visible tab's list to show both rows, and list and row read from that list afterwards. The tests
 * reply to and like the other user's comment, report it and delete their own, checking request
 * bodies and the updated rows; a last test checks where the options sheet sits and its copy
 * action.
 */
package com.melnoro.mindmaster.view.app_view.community.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import account.password.ui.UserSession;
import app.net.LocalServer;
import app.util.DeviceState;
import app.util.TimeUtils;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/** The comments under a community work: reply, like, report another's comment, delete my own. */
@RunWith(RobolectricTestRunner.class)
public class CommentActionsTest {
    /**
     * all_num 2 is the count shown on the page; comment 5 belongs to user 9 and comment 6 to user
     * 7, so only comment 6 is the signed-in user's own.
     */
    static final String COMMENTS = "{\"status\":\"success\",\"msg\":{\"all_num\":2,\"level1_num\":2},\"data\":["
            + "{\"id\":\"5\",\"publish_user_id\":\"9\",\"work_id\":\"42\",\"content\":\"Great planets\",\"like\":\"3\",\"nick_name\":\"Ada\"},"
            + "{\"id\":\"6\",\"publish_user_id\":\"7\",\"work_id\":\"42\",\"content\":\"My note\",\"like\":\"0\",\"nick_name\":\"Me\"}]}";

    /**
     * Counted down once by open; the comment request waits on it for at most 30 seconds and is
     * answered after that in any case.
     */
    final CountDownLatch tabsReady = new CountDownLatch(1);

    @Rule
    public final MapInfoActivityTest.WorkServer server = new MapInfoActivityTest.WorkServer() {
        @Override
        protected MockResponse answer(RecordedRequest request, String line) {
            if (line.startsWith("GET /api/42/comment?")) {
                // As over a real network, the list comes after the screen has made its tabs.
                try {
                    // Blocks only the handling of this request, so every other path is answered at
                    // once.
                    tabsReady.await(30, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
            }
            return super.answer(request, line);
        }
    };

    @Before
    public void setUp() throws Exception {
        DeviceState.getInstance().isMindMasterG = false;
        TimeUtils.lastClickTimes.clear();
        server.reply("", "{\"status\":\"fail\"}");
        server.reply("GET /api/42/comment?", COMMENTS);
        // This is the only POST answer set up, and the reply, like and report requests that the
        // tests wait for all begin with its path.
        server.reply("POST /api/user/7/comment/", "{\"status\":\"success\",\"data\":{\"id\":\"8\",\"publish_user_id\":\"7\",\"work_id\":\"42\",\"content\":\"Thanks\"}}");
        server.reply("PUT /api/user/7/comment", "{\"status\":\"success\"}");
        server.start();
        MapInfoActivityTest.logIn();
    }

    @After
    public void tearDown() {
        UserSession.getInstance().updateLoginState(RuntimeEnvironment.getApplication(), 0, 0);
    }

    MapInfoActivity activity;
    RecyclerView list;

    /** Opens work 42 and waits until its two comments are listed on the visible tab. */
    void open() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapInfoActivity.class).putExtra("id", "42");
        activity = Robolectric.buildActivity(MapInfoActivity.class, intent).setup().get();
        // Every tab fragment must have its adapter before the latch opens, so the list arrives
        // only once the tabs exist.
        LocalServer.waitUntil(() -> activity.tabFragments.stream().allMatch(f -> f.adapter != null));
        tabsReady.countDown();
        LocalServer.waitUntil(() -> {
            // Re-read on each poll, since the visible tab's RecyclerView may not exist yet when
            // polling starts.
            list = activity.tabFragments.get(activity.viewPager.getCurrentItem()).recyclerView;
            return list != null && list.getChildCount() == 2;
        });
        assertEquals(2, list.getChildCount());
    }

    <T extends android.view.View> T row(int position, int id) {
        // position is a child index, not an adapter position; the two match here because the short
        // list's rows are attached from the top.
        return list.getChildAt(position).findViewById(id);
    }

    @Test
    public void replyToAndLikeAComment() throws Exception {
        open();
        TextView count = activity.findViewById(R.id.tv_community_comment);
        // The 2 comes from all_num in the comment list.
        assertEquals("2", count.getText().toString());

        list.getChildAt(0).performClick();
        LocalServer.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.et_to_reply)).setText("Thanks");
        sheet.findViewById(R.id.tv_send_reply).performClick();
        server.waitFor("POST /api/user/7/comment/reply");
        // The count rises to 3 and the reply becomes a third row, which the assert below finds as
        // child 1, straight after the comment it answers.
        LocalServer.waitUntil(() -> "3".equals(count.getText().toString()) && list.getChildCount() == 3);

        assertTrue(server.body("POST /api/user/7/comment/reply").contains("\"comment_id\":5"));
        assertEquals("3", count.getText().toString());
        assertEquals("Thanks", ((TextView) row(1, R.id.tv_comment_content)).getText().toString());

        row(0, R.id.view_like).performClick();
        server.waitFor("POST /api/user/7/comment/like");
        // Comment 5 had 3 likes, so one like makes 4.
        LocalServer.waitUntil(() -> "4".equals(((TextView) row(0, R.id.tv_comment_like)).getText().toString()));

        assertTrue(server.body("POST /api/user/7/comment/like").contains("\"like\":1"));
        assertEquals("4", ((TextView) row(0, R.id.tv_comment_like)).getText().toString());
    }

    @Test
    public void reportAnotherCommentAndDeleteMine() throws Exception {
        open();

        // A long press on the other user's comment, whose options include report.
        list.getChildAt(0).performLongClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_report).performClick();
        server.waitFor("POST /api/user/7/comment/report");
        LocalServer.waitUntil(() -> activity.getString(R.string.report_success).equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(activity.getString(R.string.report_success), ShadowToast.getTextOfLatestToast());
        String report = server.body("POST /api/user/7/comment/report");
        assertTrue(report.contains("\"comment_id\":5") && report.contains("Great planets"));
        // Reporting must not delete, so no PUT has been sent yet.
        assertTrue(!server.got("PUT /api/user/7/comment"));

        // Row 1 is comment 6, the user's own, whose options include delete.
        list.getChildAt(1).performLongClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();
        server.waitFor("PUT /api/user/7/comment");
        LocalServer.waitUntil(() -> list.getChildCount() == 1);

        // Deleting comment 6 leaves only comment 5 in the list.
        assertTrue(server.body("PUT /api/user/7/comment").contains("\"comment_id\":6"));
        assertEquals(1, list.getChildCount());
        assertEquals("Great planets", ((TextView) row(0, R.id.tv_comment_content)).getText().toString());
    }

    /**
     * The qualifiers fix a 360 by 640 dp screen, so the sheet's position is compared against a
     * known window height.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void commentOptionsSheetSitsAtTheBottomAndCopies() throws Exception {
        open();

        list.getChildAt(0).performLongClick();
        // Waits until the close row has a height, which shows the sheet has been laid out before
        // its bounds are compared.
        LocalServer.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_close).getHeight() > 0);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // design_bottom_sheet is the container that Material's bottom sheet dialog puts its
        // content in, so its bounds are the sheet's.
        View panel = sheet.getWindow().findViewById(R.id.design_bottom_sheet);
        View close = sheet.findViewById(R.id.tv_close);

        // The sheet is as tall as its rows and sits at the window's bottom, the page above it.
        assertEquals(close.getBottom(), panel.getHeight());
        assertEquals(panel.getRootView().getHeight(), panel.getBottom());
        // The sheet's top must lie below half the window's height, so the sheet does not cover
        // most of the page.
        assertTrue(panel.getTop() > panel.getRootView().getHeight() / 2);

        CreditPayTest.tap(sheet.findViewById(R.id.tv_copy));
        LocalServer.waitUntil(() -> !sheet.isShowing());
        // "clipboard" is the value of Context.CLIPBOARD_SERVICE.
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService("clipboard");
        // Copying from the sheet of comment 5 puts its content on the clipboard and closes the
        // sheet.
        assertEquals("Great planets", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
