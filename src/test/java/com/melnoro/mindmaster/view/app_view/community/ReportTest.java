/*
 * Tests reporting from the share sheet against MapInfoActivityTest's WorkServer, logging in
 * through MapInfoActivityTest.logIn before each test and resetting the session after it. In the
 * first test, the work's share sheet opens the report page, which sends a plagiarism report for
 * work 42 and must show the success toast. In the second, the same page opened while the server is
 * shut down must show the failure toast. In the third, the report entry on the Global author page
 * opens the report page with the author's id; its commit posts a block request, and the returned
 * result closes the author page.
 */
package com.melnoro.mindmaster.view.app_view.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.melnoro.edbean.data.EDFollow;
import com.melnoro.mindmasterg.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


import account.password.ui.UserSession;
import app.net.LocalServer;
import app.share.file.ShareDialogFragment;
import app.util.DeviceState;
import app.util.TimeUtils;
import com.melnoro.mindmaster.view.app_view.community.detail.MapInfoActivity;
import com.melnoro.mindmaster.view.app_view.community.detail.MapInfoActivityTest;
import com.melnoro.mindmaster.view.app_view.community.home_page.GlobalHomePageActivity;

/** Report a community work from its share sheet; hide an author from the Global author page. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    @Rule
    public final MapInfoActivityTest.WorkServer server = new MapInfoActivityTest.WorkServer();

    @Before
    public void setUp() {
        // Cleared so that click times left by earlier tests do not hold back the taps here.
        TimeUtils.lastClickTimes.clear();
        MapInfoActivityTest.logIn();
    }

    @After
    public void tearDown() {
        // Resets the login state that logIn set, since UserSession is a shared instance that would
        // otherwise carry into the next test.
        UserSession.getInstance().updateLoginState(RuntimeEnvironment.getApplication(), 0, 0);
    }

    @Test
    public void reportAWorkFromItsShareSheet() throws Exception {
        DeviceState.getInstance().isMindMasterG = false;
        server.reply("", "{\"status\":\"fail\"}");
        // Gives the report endpoint a success answer, which the success toast below depends on.
        server.reply("POST /api/publish/report/42", "{\"status\":\"success\"}");
        server.start();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MapInfoActivity.class).putExtra("id", "42");
        MapInfoActivity work = Robolectric.buildActivity(MapInfoActivity.class, open).setup().get();
        // The title appearing shows that the work's details have loaded, after which the share
        // button acts on work 42.
        LocalServer.waitUntil(() -> "Solar System".equals(work.titleText.getText().toString()));

        work.findViewById(R.id.iv_template_share).performClick();
        ShadowLooper.idleMainLooper();
        ShareDialogFragment sheet = (ShareDialogFragment) work.getSupportFragmentManager().findFragmentByTag("");
        // Picking report in the sheet starts ReportActivity; the started intent is built into the
        // page below instead of being launched.
        sheet.viewBinding.llReport.performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(work).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), next.getComponent().getClassName());

        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, next).setup().get();
        report.binding.llReportPlagiarism.performClick();
        report.binding.tvReportCommit.performClick();
        server.waitFor("POST /api/publish/report/42");
        LocalServer.waitUntil(() -> report.getString(R.string.report_success).equals(ShadowToast.getTextOfLatestToast()));

        String sent = server.body("POST /api/publish/report/42");
        // The report names its reason by the plagiarism string itself and carries user_id 7, the
        // signed-in user whose id also appears in the block path below.
        assertTrue(sent, sent.contains("\"type\":\"" + report.getString(R.string.tip_report_plagiarism) + "\"") && sent.contains("\"user_id\":7"));
        assertEquals(report.getString(R.string.report_success), ShadowToast.getTextOfLatestToast());
    }

    /** A report that cannot reach the server (no network) is not shown as sent. */
    @Test
    public void aReportThatCannotBeSentIsNotShownAsSent() throws Exception {
        DeviceState.getInstance().isMindMasterG = false;
        server.start();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class).putExtra("workId", 42);
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, open).setup().get();
        // Shut down after the page is built, so the page opens normally and only the commit has no
        // server to reach.
        server.mock.shutdown();

        report.binding.llReportPlagiarism.performClick();
        report.binding.tvReportCommit.performClick();
        // Waits for whichever toast comes first, so a success toast would be caught and fail the
        // assert.
        LocalServer.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(report.getString(R.string.report_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hideAnAuthorFromTheGlobalAuthorPage() throws Exception {
        DeviceState.getInstance().isMindMasterG = true;
        server.reply("POST /api/user/7/blackUserWorks", "{\"status\":\"success\"}");
        server.start();
        EDFollow author = new EDFollow();
        author.setUserId(9);
        author.setUserName("Ada");
        // The author, id 9, reaches the page as the edFollow extra.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GlobalHomePageActivity.class).putExtra("edFollow", author);
        GlobalHomePageActivity home = Robolectric.buildActivity(GlobalHomePageActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper();

        home.binding.ivMainpageShare.performClick();
        ShadowLooper.idleMainLooper();
        ShareDialogFragment sheet = (ShareDialogFragment) home.getSupportFragmentManager().findFragmentByTag("");
        sheet.viewBinding.llReport.performClick();
        ShadowLooper.idleMainLooper();
        Intent shield = shadowOf(home).getNextStartedActivity();
        // The report entry on the author page starts the report page for hiding, carrying the
        // author's id as followId.
        assertEquals(9, shield.getIntExtra("followId", 0));

        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, shield).setup().get();
        // Here no reason is chosen before committing.
        report.binding.tvReportCommit.performClick();
        server.waitFor("POST /api/user/7/blackUserWorks");
        LocalServer.waitUntil(report::isFinishing);

        // The block request goes to the signed-in user's path, with the author's id as block_user.
        assertTrue(server.got("POST /api/user/7/blackUserWorks?block_user=9"));
        // Feeds the report page's result back to the author page as the launch would, and the
        // author page finishes on it.
        shadowOf(home).receiveResult(shield, shadowOf(report).getResultCode(), shadowOf(report).getResultIntent());
        assertTrue(home.isFinishing());
    }
}
