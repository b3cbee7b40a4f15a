/*
 * Robolectric tests of the dialogs the CN phone home page opens at start or on return, for user 42
 * signed in with storage granted. setUp resets the static state a fresh process would have, and
 * signInWithStorage registers the profile reply, starts the server and signs in; RatePromptTest
 * reuses it. Each test first registers server replies or stored values, then launches, waits for a
 * dialog by its fragment tag, and acts on it. The kept ActivityController drives the
 * leave-and-return steps and the teardown. Tests that need services started by the privacy consent
 * go through agreeOnTheLauncher first; day builds server timestamps relative to now.
 */
package com.melnoro.mindmaster.view.app_view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.melnoro.mindmaster.view.app_view.mine.task.TaskActivity;
import com.melnoro.mindmaster.view.app_view.other.AdActivity;
import com.melnoro.mindmaster.view.base.EDPermissionChecker;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import account.password.ui.UserSession;
import app.analytics3.AppController;
import app.analytics3.AppLifecycleCallbacks;
import app.coupon.SendCouponDialog;
import app.dialog.AppPaths;
import app.dialog.VersionTipDialog;
import app.evtedor.importer.MubuImportFragment;
import app.home.tabs.MainTabController;
import app.member.order.VipExpRemindDialog;
import app.mine.profile.MineFragment;
import app.net.LocalServer;
import app.stats.survey.NpsDialog;
import app.ui.dialog.SingleImageDialog;
import app.ui.dialog.UpdateAppDialog;
import app.util.DeviceState;
import app.util.PrefsUtils;

/**
 * Job 5: the prompts the home page (CN phone) shows at start when the server or the stored state asks for
 * them, for a signed-in user with storage granted.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupPromptsTest {
    @Rule
    public final LocalServer server = new LocalServer();
    private final Context app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> home;
    /**
     * Saved before any test code runs so agreeOnTheLauncher can put back the handler that the
     * consent replaces.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    @Before
    public void setUp() throws Exception {
        // Both flags are set so the home page uses the CN phone controller that the tests cast to.
        DeviceState.getInstance().isMindMasterG = false;
        DeviceState.getInstance().isMindMaster = true;
        signInWithStorage(server);
        // As in a new process: the home's first resume loads the account's state, no screen is started, and
        // the services that wait for the privacy consent have not started.
        UserSession.syncEnabled = true;
        // Zero started activities makes the first resume count as the first one in the process.
        AppLifecycleCallbacks.activityStartCount = 0;
        AppController.ready = false;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /** Starts the server and signs user 42 in with storage granted; the server answers the user's profile. */
    public static void signInWithStorage(LocalServer server) throws Exception {
        // The signed-in user's profile: without it the home page ends the session.
        server.reply("GET /api/user/42?", "{\"code\":0,\"status\":\"success\",\"data\":{\"user_id\":42,\"nick_name\":\"Ann\"}}");
        // Replies are registered before the server starts, and storage is granted before sign-in,
        // so the sign-in sees storage available.
        server.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(EDPermissionChecker.getStoragePermissions());
        server.signIn(42, "token-42");
    }

    @After
    public void tearDown() {
        // Destroying the home page after each test keeps its callbacks from running into the next
        // test.
        if (home != null) home.pause().stop().destroy();
        // One test stores an order id as the email, so it is cleared so later tests do not see it.
        UserSession.getInstance().setEmail(null);
    }

    private MainActivity launch() {
        home = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        return home.get();
    }

    /** The user agrees to the privacy terms on the launcher, which then heads for the home page. */
    private void agreeOnTheLauncher() {
        // The static flag is cleared before the launcher is built, because the next line looks up
        // the privacy dialog by its tag.
        AppPaths.sIsShown = false;
        AdActivity launcher = Robolectric.buildActivity(AdActivity.class).setup().get();
        ((AppPaths) launcher.getSupportFragmentManager().findFragmentByTag("PrivacyDialogFragment")).binding.agreeText.performClick();
        ShadowLooper.idleMainLooper();
        // The consent starts the app's crash handler, which would end the test JVM on a background error.
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
        // Consent must end with the launcher starting the home page.
        assertEquals(MainActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Formats now plus fromNow milliseconds in local time, for example day(0) is the current
     * moment and day(86_400_000L * 30) is thirty days ahead.
     */
    private static String day(long fromNow) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(System.currentTimeMillis() + fromNow));
    }

    @Test
    public void aForcedUpdateFromTheServerIsOfferedAndDownloaded() throws Exception {
        // The apk URL points at the mock server, so the download request can be compared with it
        // exactly.
        String apk = server.mock.url("/mm_9.0.0.apk").toString();
        // extra is a JSON document stored as a string inside the reply, which is why its quotes
        // are escaped twice.
        server.reply("GET /api/conf/software/info?key=mm_android", "{\"status\":\"success\",\"data\":{\"url\":\"" + apk
                + "\",\"extra\":\"{\\\"forceUpdate\\\":1,\\\"versionName\\\":\\\"9.0.0\\\"}\"}}");
        MainActivity activity = launch();
        LocalServer.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("tipUpdateAppFragment") != null);
        UpdateAppDialog dialog = (UpdateAppDialog) activity.getSupportFragmentManager().findFragmentByTag("tipUpdateAppFragment");
        // server.paths lists the requests received, which helps explain a failure when the dialog
        // never came.
        assertNotNull(server.paths.toString(), dialog);

        dialog.determineView.performClick();
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Confirming must queue exactly one download, for the URL from the reply.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals(apk, shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
        // The dialog stays up after the download starts, because the update is forced.
        assertTrue(dialog.isAdded());
    }

    @Test
    public void aMembershipEndingInFiveDaysIsRemindedOnceOnTheNextVisit() throws Exception {
        // mobile_exp is 5×86,400,000 + 3,600,000 = 435,600,000 ms after now, 5 days and 1 hour,
        // and the dialog must read it as 5 days.
        server.reply("GET /api/user/42/subscription/mindmaster", "{\"status\":\"success\",\"data\":{\"mobile_exp\":\""
                + day(5 * 86_400_000L + 3_600_000L) + "\",\"now\":\"" + day(0) + "\"}}");
        MainActivity activity = launch();
        server.waitFor("GET /api/user/42/subscription/mindmaster");
        // The membership is known after the first visit, yet no reminder appears on that visit.
        LocalServer.waitUntil(() -> activity.isSubscribed);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("VipExpRemindDialog"));

        // The user leaves the home page and comes back.
        home.pause().stop().restart().start().resume();
        LocalServer.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("VipExpRemindDialog") != null);
        VipExpRemindDialog dialog = (VipExpRemindDialog) activity.getSupportFragmentManager().findFragmentByTag("VipExpRemindDialog");
        assertNotNull(dialog);
        assertEquals("5", dialog.binding.tvDayUnits.getText().toString());
        // Choosing to wait dismisses the reminder; the next leave-and-return must not bring it
        // back.
        dialog.binding.tvWait.performClick();

        home.pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("VipExpRemindDialog"));
    }

    @Test
    public void theGiftCouponsOfTheOrderJustPaidAreOfferedToSend() throws Exception {
        // What the member page keeps once the server has created the user's order 9001.
        UserSession.getInstance().setEmail("9001");
        server.reply("GET /api/user/42/coupon?token=token-42", "{\"status\":\"success\",\"data\":["
                + "{\"id\":1,\"code\":\"GIFT1\",\"order_id\":\"9001\",\"value\":\"30\",\"used\":\"0\",\"type\":\"1\",\"exp\":\"" + day(86_400_000L * 30) + "\"},"
                + "{\"id\":2,\"code\":\"OLD2\",\"order_id\":\"8000\",\"value\":\"30\",\"used\":\"0\",\"type\":\"1\",\"exp\":\"" + day(86_400_000L * 30) + "\"}]}");
        MainActivity activity = launch();
        server.waitFor("GET /api/user/42/coupon?token=token-42");
        LocalServer.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("tipSendCouponFragment") != null);

        SendCouponDialog dialog = (SendCouponDialog) activity.getSupportFragmentManager().findFragmentByTag("tipSendCouponFragment");
        assertNotNull(server.paths.toString(), dialog);
        // Exactly one discount remains once the coupons are filtered by order id.
        assertEquals(1, dialog.discounts.size());
        assertEquals("GIFT1", dialog.discounts.get(0).getCode());
    }

    @Test
    public void aMubuLinkCopiedWhileAwayIsOfferedForImportOnReturn() throws Exception {
        MainActivity activity = launch();
        ShadowLooper.idleMainLooper();

        // The user copies a Mubu share link in another app, then comes back.
        home.pause().stop();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "链接：https://mubu.com/doc/3kQ9xT7pLm 密码：ab12"));
        home.restart().start().resume();
        LocalServer.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("ImportMubuFromCBDialogFragment") != null);
        MubuImportFragment offer = (MubuImportFragment) activity.getSupportFragmentManager().findFragmentByTag("ImportMubuFromCBDialogFragment");
        assertNotNull(offer);

        offer.confirmView.performClick();
        // Confirming the offer must send the import to the server's convert endpoint for user 42.
        server.waitFor("POST /api/convert/42/mubu");
        assertTrue(server.paths.toString(), server.got("POST /api/convert/42/mubu"));
    }

    @Test
    public void theServersPopUpForTheMinePageShowsThereAndLeadsToItsPage() throws Exception {
        // The reply holds one banner, b1, tagged for the Mine page. Its image is on the mock
        // server, and its action is an app link to the task page.
        server.reply("POST /api/mobile/ad", "{\"code\":0,\"status\":\"success\",\"data\":[{\"tag\":\"mine\",\"type\":3,\"banners\":[{\"id\":\"b1\","
                + "\"image\":\"" + server.mock.url("/ad/b1.png") + "\",\"action\":{\"url\":\"myapp://mindmaster.app/task\"},\"show\":{\"limit\":1,\"repeat\":1}}]}]}");
        MainActivity activity = launch();
        server.waitFor("POST /api/mobile/ad");
        ((MainTabController) activity.presenter).binding.mainNavigation.tabMine.performClick();
        MineFragment mine = null;
        // The Mine page is a fragment of the activity; the pop-up is then looked up in that
        // fragment's child manager, not the activity's.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) mine = (MineFragment) f;
        }
        FragmentManager pageDialogs = mine.getChildFragmentManager();
        // The tag is the fixed prefix followed by the banner id, so banner b1 gives this tag.
        LocalServer.waitUntil(() -> pageDialogs.findFragmentByTag("TipSingleImageDialogFramentb1") != null);
        SingleImageDialog popUp = (SingleImageDialog) pageDialogs.findFragmentByTag("TipSingleImageDialogFramentb1");
        assertNotNull(server.paths.toString(), popUp);

        popUp.imageView.performClick();
        // Tapping the image follows the banner's action link to the task screen.
        assertEquals(TaskActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUpgradeFromAnOlderVersionShowsWhatsNewOnTheHomePage() throws Exception {
        // The Application checked the version at start: this run is stored as version 137.
        assertEquals(137, PrefsUtils.getDefaultValue(app, "version", 0));
        // The next start, after an update from 136.
        PrefsUtils.putDefaultValue(app, "version", 136);
        UserSession.getInstance().checkVersionUpgrade(app);

        // The what's-new tip shows on the home page only after the privacy consent on the
        // launcher.
        agreeOnTheLauncher();
        MainActivity activity = launch();
        LocalServer.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("versionTipFragment") != null);
        VersionTipDialog tip = (VersionTipDialog) activity.getSupportFragmentManager().findFragmentByTag("versionTipFragment");
        assertNotNull(tip);
        // The tip's title names the new version's features, in the text the app shows.
        assertEquals("V7.3.0新功能", tip.versionNameView.getText().toString());
    }

    @Test
    public void aUserWhoseLastSessionLastedOverTenMinutesIsOfferedTheSurvey() throws Exception {
        // The last session lasted 11 minutes. The statistics session the survey waits for starts on the
        // consent only on a device with an id (the report SDK's terminal id).
        PrefsUtils.putDefaultValue(app, "user_launch_time", 11 * 60_000L);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");

        agreeOnTheLauncher();
        MainActivity activity = launch();
        LocalServer.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("NPSDialogFragment") != null);
        NpsDialog survey = (NpsDialog) activity.getSupportFragmentManager().findFragmentByTag("NPSDialogFragment");
        assertNotNull(survey);
        // The survey page URL must carry the signed-in user's id, 42.
        assertTrue(shadowOf(survey.webView).getLastLoadedUrl(), shadowOf(survey.webView).getLastLoadedUrl().contains("\"uid\":\"42\""));
    }
}
