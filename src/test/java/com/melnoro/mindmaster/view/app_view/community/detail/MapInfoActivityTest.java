/*
 * Tests the community detail screen for work 42 against WorkServer, a local server that records
 * every request so that a test can find one by method and path prefix and read its body. Most
 * tests sign in user 7, register replies per path, open the screen with open(), which waits for
 * the title and the author lookup, then click views and wait until the UI or the request log shows
 * the outcome. The credit-payment test in this package reuses work and logIn. The last three tests
 * prepare page files in the work's local folder and check how the page list is built from disk
 * and, where pages are missing, from the server.
 */
package com.melnoro.mindmaster.view.app_view.community.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.melnoro.mindmasterg.R;
import com.melnoro.util.OpenSSlUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import account.password.ui.UserSession;
import app.community.comment.adapter.CommunityMindFragment;
import app.util.DeviceState;
import app.util.FileUtils;
import app.util.TimeUtils;
import app.member.center.MemberPrivilegeDialog;
import app.net.LocalServer;
import app.net.url.NetConfig;
import app.ui.dialog.PasswordDialog;
import com.melnoro.mindmaster.view.app_view.community.ReportActivity;
import com.melnoro.mindmaster.view.app_view.community.home_page.HomePageActivity;
import com.melnoro.mindmaster.view.base.EDPermissionChecker;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/** The community detail screen against a local server: the work, favourite, comment, use/clone (free, member-free, paid), hide, and the author home page with follow. */
@RunWith(RobolectricTestRunner.class)
public class MapInfoActivityTest {
    /** The work as the server sends it; price and member_free pick the free, paid or member-free path. */
    static String work(String price, int memberFree) {
        // The body has the shape of a success reply. Its like count 7 and collect count 3 are the
        // starting values that the like and favourite tests expect to rise to 8 and 4. user_id 9
        // is the author the screen looks up next.
        return "{\"status\":\"success\",\"data\":{\"id\":\"42\",\"title\":\"Solar System\",\"author\":\"a map of planets\","
                + "\"url\":\"w/42/\",\"price\":\"" + price + "\",\"member_free\":\"" + memberFree + "\",\"allow_copy\":\"1\",\"like\":\"7\","
                + "\"collect\":\"3\",\"user_id\":\"9\",\"nick_name\":\"Ada\",\"page_num\":\"1\"}}";
    }

    /** The local server of the community work tests: it keeps every request and answers the detail call of work 42 with work. */
    public static class WorkServer extends LocalServer {
        /**
         * A copy-on-write list, because answer adds to it on the server's threads while the test
         * thread iterates it in request and body.
         */
        public final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
        /**
         * Defaults to a free work (price 0, member_free 0). A test replaces it before open() to
         * take the member-free or paid path.
         */
        public volatile String work = work("0", 0);

        @Override
        protected MockResponse answer(RecordedRequest request, String line) {
            requests.add(request);
            // Only the line carrying work_id=42 is answered from work; every other line goes to
            // the replies registered on the superclass.
            return line.contains("work_id=42") ? new MockResponse().setBody(work) : super.answer(request, line);
        }

        /** The body of the first request whose method and path start so, or null. */
        public String body(String start) {
            for (RecordedRequest r : requests) {
                if ((r.getMethod() + " " + r.getPath()).startsWith(start)) {
                    // Reads a clone of the body buffer, so reading it here leaves the recorded
                    // body intact for any later read; reading the buffer itself would drain it.
                    return r.getBody().clone().readUtf8();
                }
            }
            return null;
        }
    }

    @Rule
    public final WorkServer server = new WorkServer();

    @Before
    public void setUp() throws Exception {
        DeviceState.getInstance().isMindMasterG = false;
        // TimeUtils.isFastClick drops a tap within 500 ms of the last one; its times outlive a test.
        TimeUtils.lastClickTimes.clear();
        server.reply("", "{\"status\":\"fail\"}");
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        UserSession.getInstance().updateLoginState(RuntimeEnvironment.getApplication(), 0, 0);
    }

    /** Signs in user 7 the way the login success path stores the session. */
    public static void logIn() {
        // The id is set before the login state changes. tearDown passes 0, 0 to log the session
        // out again.
        UserSession.getInstance().setUserId(7);
        UserSession.getInstance().updateLoginState(RuntimeEnvironment.getApplication(), 1, 1);
    }

    /**
     * A depth-first search of the view tree for a TextView whose whole text equals the given text.
     * A partial match does not count, and a leaf that is neither a TextView nor a group yields
     * false.
     */
    static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the first recorded request whose "METHOD path" starts with start. For example, "POST
     * /api/user/7/attr" matches "POST /api/user/7/attr?id=42&collect=1". It returns null while
     * none has arrived, which the waits treat as not yet.
     */
    RecordedRequest request(String start) {
        for (RecordedRequest r : server.requests) {
            if ((r.getMethod() + " " + r.getPath()).startsWith(start)) {
                return r;
            }
        }
        return null;
    }

    /**
     * Kept so that a test can drive the lifecycle after open, as the home-tab test does with pause
     * and resume.
     */
    ActivityController<MapInfoActivity> controller;

    /** Opens the detail screen by work id, as the "/community_detail" route does, and waits for the work to load. */
    MapInfoActivity open() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapInfoActivity.class).putExtra("id", "42");
        controller = Robolectric.buildActivity(MapInfoActivity.class, intent).setup();
        MapInfoActivity activity = controller.get();
        TextView title = activity.findViewById(R.id.tv_use_template_title);
        // Also waits for the basic-info call for user 9, the work's user_id, so later steps start
        // after the author has been asked for.
        LocalServer.waitUntil(() -> "Solar System".equals(title.getText().toString()) && request("GET /api/user/9/basic") != null);
        return activity;
    }

    @Test
    public void workOpenedByIdShowsItsDetails() throws Exception {
        MapInfoActivity activity = open();
        TextView title = activity.findViewById(R.id.tv_use_template_title);
        assertEquals("Solar System", title.getText().toString());
        assertEquals("7", ((TextView) activity.findViewById(R.id.tv_community_like)).getText().toString());
    }

    /** The task screen stores the home tab to go to (in the "other" prefs); the detail screen closes when it comes back. */
    @Test
    public void aHomeTabChosenElsewhereClosesTheScreenOnReturn() throws Exception {
        MapInfoActivity activity = open();
        // Stores the launch mode as the tab index. The pause and resume that follow make the
        // screen read it, and the screen finishes.
        app.util.PrefsUtils.putOtherValue(activity, "main_page_tab_index", app.home.tabs.MainLaunchConfig.launchMode);
        controller.pause().resume();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void favouriteIsSentAndCounted() throws Exception {
        logIn();
        server.reply("POST /api/user/7/attr", "{\"status\":\"success\"}");
        MapInfoActivity activity = open();
        TextView favourites = activity.findViewById(R.id.tv_community_collect);

        // The favourite count starts at the work's collect of 3, so the wait below ends once the
        // click has added one.
        activity.findViewById(R.id.ll_community_collect).performClick();
        LocalServer.waitUntil(() -> "4".equals(favourites.getText().toString()));

        // The favourite goes out as query parameters: the work id and collect=1.
        assertEquals("/api/user/7/attr?id=42&collect=1", request("POST /api/user/7/attr").getPath());
        assertEquals("4", favourites.getText().toString());
    }

    @Test
    public void likeIsSentCountedAndReportedAsATask() throws Exception {
        logIn();
        server.reply("POST /api/user/7/attr", "{\"status\":\"success\"}");
        MapInfoActivity activity = open();
        TextView likes = activity.findViewById(R.id.tv_community_like);

        activity.findViewById(R.id.ll_community_like).performClick();
        // The like count (7 to 8) and the task report are separate requests, so the wait covers
        // both before either is checked.
        LocalServer.waitUntil(() -> "8".equals(likes.getText().toString()) && request("POST /api/user/7/jobcenter/finish") != null);

        assertTrue(request("POST /api/user/7/attr").getPath().contains("id=42&like=1"));
        assertEquals("8", likes.getText().toString());
        // The like task goes out encrypted with the task key: "seconds|LIKE1".
        String sent = JSON.parseObject(server.body("POST /api/user/7/jobcenter/finish")).getString("encrypt");
        // The encrypt field is Base64 text of RSA ciphertext, so it is decoded first and then
        // decrypted with the private key loaded from OpenSSlUtil.
        byte[] plain = OpenSSlUtil.decryptRsa(Base64.decode(sent, Base64.DEFAULT), OpenSSlUtil.loadPrivateKey(OpenSSlUtil.priKey()));
        assertTrue(new String(plain).endsWith("|LIKE1"));
    }

    @Test
    public void commentIsSentAndCounted() throws Exception {
        logIn();
        server.reply("POST /api/user/7/comment", "{\"status\":\"success\",\"data\":{\"id\":\"5\",\"publish_user_id\":\"7\",\"work_id\":\"42\",\"content\":\"Nice map\"}}");
        MapInfoActivity activity = open();
        TextView count = activity.findViewById(R.id.tv_community_comment);
        // The count's first text is remembered, so the wait ends on any change, whatever the
        // screen showed before.
        String before = count.getText().toString();

        activity.findViewById(R.id.tv_to_reply).performClick();
        ShadowLooper.idleMainLooper();
        // The reply sheet is a Dialog rather than a fragment, so it is reached as the latest shown
        // dialog.
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.et_to_reply)).setText("Nice map");
        sheet.findViewById(R.id.tv_send_reply).performClick();
        LocalServer.waitUntil(() -> !before.equals(count.getText().toString()));

        // The comment is found by its text in any POST body rather than by its path.
        assertTrue(server.requests.stream().anyMatch(r -> r.getMethod().equals("POST") && r.getBody().readUtf8().contains("Nice map")));
        // The work reply carries no comment count, so after one comment is sent the count reads 1.
        assertEquals("1", count.getText().toString());
    }

    @Test
    public void freeTemplateIsCountedAndCopiedForAFreeUser() throws Exception {
        logIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(EDPermissionChecker.getStoragePermissions());
        server.reply("POST /api/user/7/attr", "{\"status\":\"success\"}");
        // The reply to the fetch of work 42 names the file Solar System.emmx with an eTag and a
        // size, so the copy's request gets a success.
        server.reply("GET /api/user/7/work/42?", "{\"status\":\"success\",\"data\":{\"object\":\"Solar System.emmx\",\"eTag\":\"e1\",\"size\":\"10\"}}");
        MapInfoActivity activity = open();

        activity.findViewById(R.id.tv_template_copy).performClick();
        LocalServer.waitUntil(() -> request("GET /api/user/7/work/42?") != null);

        // Copying a free work first posts used=1 for work 42 on the attribute path.
        assertEquals("/api/user/7/attr?used=1&id=42", request("POST /api/user/7/attr").getPath());
        // member=0 in the fetch shows that the user was sent as not a member.
        assertTrue(request("GET /api/user/7/work/42?").getPath().contains("member=0"));
    }

    @Test
    public void memberFreeTemplateShowsTheLimitToAFreeUser() throws Exception {
        logIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(EDPermissionChecker.getStoragePermissions());
        // member_free 1 makes the work free for members only. User 7 is not a member, so the
        // privilege dialog should appear and no copy should be fetched.
        server.work = work("0", 1);
        MapInfoActivity activity = open();

        // Taps use to start the copy of the member-free work.
        activity.findViewById(R.id.tv_template_copy).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MemberPrivilegeDialog));
        assertEquals(null, request("GET /api/user/7/work/42?"));
    }

    @Test
    public void paidTemplateAsksAFreeUserToPay() throws Exception {
        logIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(EDPermissionChecker.getStoragePermissions());
        // Price 9.9 with member_free 0 makes this a paid work, for which a free user is first
        // offered VIP.
        server.work = work("9.9", 0);
        MapInfoActivity activity = open();

        activity.findViewById(R.id.tv_template_copy).performClick();
        ShadowLooper.idleMainLooper();

        PasswordDialog dialog = (PasswordDialog) activity.getSupportFragmentManager().findFragmentByTag("tipDetermineFragment");
        assertTrue(hasText(dialog.getView(), activity.getString(R.string.tip_open_vip_can_free_use)));
        assertEquals(null, request("GET /api/user/7/work/42?"));
    }

    @Test
    public void avatarOpensTheAuthorHomePage() throws Exception {
        // The works list of author 9, which the home page shows once it is opened.
        server.reply("GET /api/user/9/work?", "{\"status\":\"success\",\"data\":[{\"id\":\"42\",\"title\":\"Solar System\",\"url\":\"w/42/\",\"user_id\":\"9\"}]}");
        MapInfoActivity activity = open();

        activity.findViewById(R.id.iv_template_head).performClick();
        // The click only records the intent. The test then builds the home page from that intent
        // itself.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomePageActivity.class.getName(), next.getComponent().getClassName());
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, next).setup().get();
        LocalServer.waitUntil(() -> request("GET /api/user/9/work?") != null && hasText(home.getWindow().getDecorView(), "Solar System"));

        assertTrue(hasText(home.getWindow().getDecorView(), "Solar System"));
    }

    @Test
    public void hiddenWorkIsSentAndLeavesTheScreen() throws Exception {
        logIn();
        server.reply("POST /api/user/7/attr", "{\"status\":\"success\"}");
        MapInfoActivity activity = open();

        // Starts the report screen through the detail screen's launcher, so its result comes back
        // to that launcher.
        activity.reportLauncher.launch(true);
        Intent report = shadowOf(activity).getNextStartedActivity();
        ReportActivity reportActivity = Robolectric.buildActivity(ReportActivity.class, report).setup().get();
        reportActivity.findViewById(R.id.tv_report_commit).performClick();
        LocalServer.waitUntil(reportActivity::isFinishing);

        // The hide goes out as a block attribute on work 42.
        assertTrue(request("POST /api/user/7/attr").getPath().contains("id=42&block="));
        assertTrue(reportActivity.isFinishing());
        // Hands the report screen's result code and intent back to the detail screen, which then
        // finishes.
        shadowOf(activity).receiveResult(report, shadowOf(reportActivity).getResultCode(), shadowOf(reportActivity).getResultIntent());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void followFromTheAuthorHomePage() throws Exception {
        logIn();
        server.reply("POST /api/user/7/focus", "{\"status\":\"success\"}");
        MapInfoActivity activity = open();
        // A tap on the author's avatar records an intent for the author's page, and the next line
        // builds that page from it.
        activity.findViewById(R.id.iv_template_head).performClick();
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // The author page asks for the author's fans as it opens (the detail screen had already asked for the author).
        LocalServer.waitUntil(() -> request("GET /api/user/9/focus/fans?") != null);

        // On the author's page this view is the follow control.
        home.findViewById(R.id.ll_edit_info).performClick();
        LocalServer.waitUntil(() -> request("POST /api/user/7/focus") != null);

        // The follow body is compact JSON with the author's id 9 as focus_id and f set to 1.
        assertEquals("{\"focus_id\":9,\"f\":1}", request("POST /api/user/7/focus").getBody().readUtf8());
    }

    /** The work's two pages were downloaded on an earlier visit (the task.txt marker is there): the pager shows both. */
    @Test
    public void pagesDownloadedBeforeAreAllShown() throws Exception {
        // The work's folder is the root directory plus the work id, "42". config.json lists the
        // page files in order.
        File dir = new File(FileUtils.getRootDir() + "42");
        dir.mkdirs();
        Files.write(new File(dir, "config.json").toPath(), "[{\"svg\":\"p1.svg\"},{\"svg\":\"p2.svg\"}]".getBytes(StandardCharsets.UTF_8));
        for (String page : new String[]{"p1.svg", "p2.svg"}) {
            Files.write(new File(dir, page).toPath(), "<svg width=\"100\" height=\"50\"></svg>".getBytes(StandardCharsets.UTF_8));
        }
        // task.txt marks the folder as complete, as the test's own comment puts it, so the pages
        // come from disk.
        new File(dir, "task.txt").createNewFile();
        MapInfoActivity activity = open();
        // The first tab fragment is the page viewer, and its pages and svgPaths are read below.
        CommunityMindFragment pages = (CommunityMindFragment) activity.tabFragments.get(0);
        LocalServer.waitUntil(() -> pages.pages.size() == 2);

        assertEquals(2, pages.pages.size());
        // svgPaths holds absolute paths in config order, so index 1 is p2.svg in the work's
        // folder.
        assertEquals(dir.getAbsolutePath() + File.separator + "p2.svg", pages.svgPaths.get(1));
    }

    /** One of the work's saved pages is not well-formed SVG (an unquoted attribute): the pager is still built and the progress bar goes. */
    @Test
    public void aPageThatCannotBeParsedStillShowsThePages() throws Exception {
        File dir = new File(FileUtils.getRootDir() + "42");
        dir.mkdirs();
        Files.write(new File(dir, "config.json").toPath(), "[{\"svg\":\"p1.svg\"},{\"svg\":\"p2.svg\"}]".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "p1.svg").toPath(), "<svg width=\"100\" height=\"50\"></svg>".getBytes(StandardCharsets.UTF_8));
        // The unquoted attribute values make this page invalid XML, while p1.svg stays valid.
        Files.write(new File(dir, "p2.svg").toPath(), "<svg width=100 height=50></svg>".getBytes(StandardCharsets.UTF_8));
        new File(dir, "task.txt").createNewFile();
        MapInfoActivity activity = open();
        CommunityMindFragment pages = (CommunityMindFragment) activity.tabFragments.get(0);
        LocalServer.waitUntil(() -> pages.pages.size() == 2);

        assertEquals(2, pages.pages.size());
        // A hidden progress bar shows that loading finished despite the bad page.
        assertEquals(View.GONE, pages.progressBar.getVisibility());
    }

    /** An earlier visit saved only the first of the work's two pages (no task.txt marker): the missing page is fetched and the marker written. */
    @Test
    public void pagesMissingFromAnEarlierVisitAreFetched() throws Exception {
        File dir = new File(FileUtils.getRootDir() + "42");
        dir.mkdirs();
        // Only p1.svg is on disk and there is no marker, so config.json and p2.svg have to come
        // from the server.
        Files.write(new File(dir, "p1.svg").toPath(), "<svg width=\"100\" height=\"50\"></svg>".getBytes(StandardCharsets.UTF_8));
        server.reply("GET /w/42/config.json", "[{\"svg\":\"p1.svg\"},{\"svg\":\"p2.svg\"}]");
        // The reply for page files under w/42/, the folder named by the work's url, whose names
        // start with p.
        server.reply("GET /w/42/p", "<svg width=\"100\" height=\"50\"></svg>");
        String assets = NetConfig.ossUrl;
        // Points the asset host at the mock server and trims the trailing slash, so paths joined
        // onto it do not get a double slash.
        NetConfig.ossUrl = server.mock.url("/").toString().replaceAll("/$", "");
        try {
            MapInfoActivity activity = open();
            CommunityMindFragment pages = (CommunityMindFragment) activity.tabFragments.get(0);
            // The wait covers both the marker and the two pages before any assertion.
            LocalServer.waitUntil(() -> new File(dir, "task.txt").exists() && pages.pages.size() == 2);

            assertTrue(new File(dir, "p2.svg").exists());
            assertTrue(new File(dir, "task.txt").exists());
            assertEquals(2, pages.pages.size());
        } finally {
            // Restored in finally, because ossUrl is static and would otherwise stay pointed at
            // this server in later tests.
            NetConfig.ossUrl = assets;
        }
    }
}
