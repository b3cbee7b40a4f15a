/*
 * Robolectric tests that launch MainActivity against the LocalServer rule and check what the home
 * screen shows and starts: the CN tab bar, Global tablet and phone tabs, the conversion dialog for
 * a file sent by another app, the one-time crash recovery offer, and the Global side drawer. Each
 * test sets the DeviceState build flags and signs in on the server before it calls launch, because
 * the activity reads them as it is created. DeviceState, UserSession.loginState and
 * TimeUtils.lastClickTime are static and outlive a test, so setUp and tearDown reset them. Most
 * tests cast activity.presenter to the controller class that matches the build flags they set.
 */
package com.melnoro.mindmaster.view.app_view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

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

import com.melnoro.mindmaster.global.account.GlobalUserInfoActivity;
import com.melnoro.mindmaster.view.app_view.login.LoginActivity;
import com.melnoro.mindmaster.view.app_view.show_file.EditorSession;
import com.melnoro.mindmasterg.R;

import androidx.core.view.GravityCompat;

import account.password.ui.UserSession;
import app.util.DeviceState;
import app.community.home.CommunityFragment2;
import app.convert.dialog.ConvertDialog;
import app.convert.dialog.FileHomeFragment2;
import app.flutter.bridge.FlutterHostFragment;
import app.cloud.dropbox.home.DropboxHomeFragment;
import app.convert.dialog.TabletHomeFragment;
import app.home.tabs.HomePagePresenter;
import app.home.tabs.HomeTabsController;
import app.home.tabs.MainLaunchConfig;
import app.home.tabs.MainTabController;
import app.net.LocalServer;
import app.ui.dialog.PasswordDialog;
import app.util.PrefsUtils;
import app.util.TimeUtils;
import okhttp3.mockwebserver.RecordedRequest;

/** The tabbed home of the phone build: the CN tabs (most tests) and the Global tabs with their side drawer. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * JUnit builds a new test instance per test, so each test gets its own server; setUp starts it
     * and tests add sign-ins or replies before launching.
     */
    @Rule
    public final LocalServer server = new LocalServer();
    /**
     * Used to build intents, read strings and preferences, and grant permissions; it is the same
     * Application the launched activity runs in.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Selects the CN tab layout by default; Global tests set the flag to true themselves after
        // this runs.
        DeviceState.getInstance().isMindMasterG = false;
        // The server must be running before any launch, since the activity contacts it during
        // setup.
        server.reply("", null).start();
        // These are reset at the start as well as in tearDown, so the outcome does not depend on
        // which test or test class ran before.
        UserSession.loginState = 0;
        TimeUtils.lastClickTime = 0;
    }

    @After
    public void tearDown() throws Exception {
        // Later tests in this JVM must not see these clicks and this login.
        TimeUtils.lastClickTime = 0;
        UserSession.loginState = 0;
    }

    /**
     * setup() drives the activity through create, start and resume. Idling the main looper then
     * runs the work posted during those callbacks, so callers can see the fragments and dialogs
     * those steps add.
     */
    private MainActivity launch(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * A plain intent with no action or data, as a launch from the home screen would send.
     */
    private MainActivity launch() {
        return launch(new Intent(app, MainActivity.class));
    }

    @Test
    public void homeOpensOnCommunityAndTheFileTabSendsALoggedOutUserToLogin() {
        // No sign-in was made, so loginState is still 0 from setUp and the user is logged out.
        MainActivity activity = launch();
        MainTabController page = (MainTabController) activity.presenter;
        assertEquals(MainLaunchConfig.stageOne, page.binding.viewPager.getCurrentItem());
        assertTrue(page.binding.mainNavigation.tvCommunity.isSelected());

        // A logged-out tap on Files must leave the pager on the community tab (stageOne) and start
        // the login screen instead.
        page.binding.mainNavigation.tabFile.performClick();
        // The login page opens once the one-tap check has answered (not available).
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // getNextStartedActivity returns null if nothing was started, so a missing login screen
        // fails here with an exception rather than an assertion.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(MainLaunchConfig.stageOne, page.binding.viewPager.getCurrentItem());
    }

    /** Each tab of the bottom bar reads the app's word for it, under its icon (text measured as drawn). */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void theBottomBarNamesEachTabUnderItsIcon() {
        // Native graphics mode lays text out with real font metrics, so the widths and positions
        // read below are real values.
        app.ui.binding.TabBarBinding bar = ((MainTabController) launch().presenter).binding.mainNavigation;
        // The three arrays are parallel: index i must name the same tab in each, in the order
        // File, Community, AI, Poster, Mine.
        android.widget.ImageView[] icons = {bar.ivFile, bar.ivCommunity, bar.ivAi, bar.ivPoster, bar.ivMine};
        android.widget.TextView[] words = {bar.tvFile, bar.tvCommunity, bar.tvAi, bar.tvPoster, bar.tvMine};
        int[] wordIds = {R.string.tip_file, R.string.tip_tab_community, R.string.tip_tab_ai, R.string.tip_tab_poster, R.string.tip_tab_homepage};
        for (int i = 0; i < words.length; i++) {
            // The label text is checked for every tab; the position checks below only run for tabs
            // that are shown, because hidden views have no useful screen position.
            assertEquals(app.getString(wordIds[i]), words[i].getText().toString());
            if (words[i].isShown()) {
                int[] icon = new int[2];
                int[] word = new int[2];
                icons[i].getLocationOnScreen(icon);
                words[i].getLocationOnScreen(word);
                // The label's top must be at or below the icon's bottom. For example, an icon at
                // y=10 that is 48 px tall needs the label at y>=58.
                assertTrue(words[i].getText() + " under its icon", word[1] >= icon[1] + icons[i].getHeight() && words[i].getHeight() > 0);
                // For example, an icon at x=100 and 48 wide has its middle at 124; a label at x=90
                // and 60 wide spans 90..150, so it passes.
                int iconMiddle = icon[0] + icons[i].getWidth() / 2;
                assertTrue(words[i].getText() + " centred on its icon", word[0] < iconMiddle && iconMiddle < word[0] + words[i].getWidth());
            }
        }
    }

    /**
     * The qualifiers give a 1280x800dp landscape screen, to match the tablet flag set below.
     */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void theGlobalTabletHomeHasItsDropboxTab() {
        // isTablet is not reset in setUp, so the finally block clears it even when an assertion
        // fails; isMindMasterG is reset by the next setUp.
        DeviceState.getInstance().isMindMasterG = true;
        DeviceState.getInstance().isTablet = true;
        try {
            HomeTabsController page = (HomeTabsController) launch().presenter;
            // tabFragments is indexed by the MainLaunchConfig constants: stageFive must hold the
            // Dropbox home, and launchMode must hold the tablet file home.
            assertTrue(page.tabFragments.get(MainLaunchConfig.stageFive) instanceof DropboxHomeFragment);
            assertTrue(page.tabFragments.get(MainLaunchConfig.launchMode) instanceof TabletHomeFragment);
        } finally {
            DeviceState.getInstance().isTablet = false;
        }
    }

    @Test
    public void aLoggedInUserSwitchesToTheMineTab() {
        // Signing in before launch lets the Mine tab open directly instead of sending the user to
        // login.
        server.signIn(1001, "token-1001");
        MainActivity activity = launch();
        MainTabController page = (MainTabController) activity.presenter;

        page.binding.mainNavigation.tabMine.performClick();
        ShadowLooper.idleMainLooper();

        // Selection must move from Community to Mine, so both labels are checked.
        assertEquals(MainLaunchConfig.stageFour, page.binding.viewPager.getCurrentItem());
        assertTrue(page.binding.mainNavigation.tvMine.isSelected());
        assertFalse(page.binding.mainNavigation.tvCommunity.isSelected());
    }

    @Test
    public void aFreeMindFileOpenedFromAnotherAppIsSentForConversion() throws Exception {
        server.signIn(1001, "token-1001");
        // The file is written to the app's cache directory and passed as a file Uri with
        // ACTION_VIEW, as another app would open it.
        File map = new File(app.getCacheDir(), "plan.mm");
        Files.write(map.toPath(), "<map version=\"1.0.1\"><node TEXT=\"Plan\"/></map>".getBytes("UTF-8"));
        MainActivity activity = launch(new Intent(Intent.ACTION_VIEW, Uri.fromFile(map), app, MainActivity.class));

        // The dialog is looked up by its fragment tag. It is present right after launch, so the
        // intent is handled during setup.
        ConvertDialog dialog = (ConvertDialog) activity.getSupportFragmentManager().findFragmentByTag("convertMindFragment");
        assertNotNull(dialog);
        assertEquals(activity.getString(R.string.tip_convert_now), dialog.tipView.getText().toString());
        // Requests arrive in order, so the loop discards the other calls the home page makes until
        // the convert upload for user 1001 comes. Each wait lasts up to 30 seconds; a null result
        // means the upload never came, and the next assertion fails.
        RecordedRequest upload = server.mock.takeRequest(30, TimeUnit.SECONDS);
        while (upload != null && !upload.getPath().endsWith("/api/user/1001/mindfile/convert")) {
            upload = server.mock.takeRequest(30, TimeUnit.SECONDS);
        }
        assertNotNull(upload);
        // The uploaded body must carry the node text written into the file, so the file's content,
        // not just its name, was sent.
        assertTrue(upload.getBody().readUtf8().contains("Plan"));

        // The server refused the conversion: the dialog offers to try again.
        LocalServer.waitUntil(() -> dialog.againView.getVisibility() == View.VISIBLE);
        // The retry view must be visible and the progress bar gone at the same moment, so the
        // dialog has left its busy state.
        assertEquals(View.VISIBLE, dialog.againView.getVisibility());
        assertEquals(View.GONE, dialog.progressBar.getVisibility());
    }

    @Test
    public void aFileLeftOpenByACrashIsOfferedOnceForRecovery() {
        // What the editor stores for the file it had open when the app went down.
        PrefsUtils.putDefaultValue(app, "show_error_file_next_id", 7);
        // next_id 7 marks file 7 as left open, so the first launch must offer recovery.
        MainActivity activity = launch();

        PasswordDialog dialog = (PasswordDialog) activity.getSupportFragmentManager().findFragmentByTag("recoverErrorFileDialogFragment");
        assertNotNull(dialog);
        assertEquals(activity.getString(R.string.tip_recover_error_file_content), dialog.titleView.getText().toString());

        dialog.cancelView.performClick();
        ShadowLooper.idleMainLooper();
        // Cancelling moves the id from next to last. The defaults passed to getDefaultValue differ
        // from the expected values (-1 vs 7, 0 vs -1), so each assertion proves a value was
        // written.
        assertEquals(7, PrefsUtils.getDefaultValue(app, "show_error_file_last_id", -1));
        assertEquals(-1, PrefsUtils.getDefaultValue(app, "show_error_file_next_id", 0));

        // With next_id now -1, a fresh launch must not offer recovery again.
        MainActivity again = launch();
        assertNull(again.getSupportFragmentManager().findFragmentByTag("recoverErrorFileDialogFragment"));
    }

    @Test
    public void theGlobalHomeGetsStorageReadyShowsItsTabsAndOpensTheSideDrawer() throws Exception {
        DeviceState.getInstance().isMindMasterG = true;
        // The Global build needs storage granted before launch to get its storage ready.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        server.signIn(1001, "token-1001");
        MainActivity activity = launch();
        // Storage is ready once the Global build's database migration (on a pool thread) has answered.
        LocalServer.waitUntil(() -> Boolean.TRUE.equals(activity.mainViewModel.refreshState.getValue()));
        // waitUntil polls; this line repeats the check so a timeout shows up as an assertion
        // failure.
        assertEquals(Boolean.TRUE, activity.mainViewModel.refreshState.getValue());
        HomePagePresenter page = (HomePagePresenter) activity.presenter;
        // HomePagePresenter holds four pages in this order: file home, community, then two Flutter
        // hosts.
        assertTrue(page.fragments.get(0) instanceof FileHomeFragment2);
        assertTrue(page.fragments.get(1) instanceof CommunityFragment2);
        assertTrue(page.fragments.get(2) instanceof FlutterHostFragment);
        assertTrue(page.fragments.get(3) instanceof FlutterHostFragment);

        page.binding.layoutMainPageContent.linearTabFile.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(MainLaunchConfig.launchMode, page.binding.layoutMainPageContent.viewPagerMain.getCurrentItem());
        // Switching tabs must not open the drawer as a side effect.
        assertFalse(page.binding.rootDrawer.isDrawerOpen(GravityCompat.START));

        // At the root folder the file home's sidebar button opens the drawer.
        ((FileHomeFragment2) page.fragments.get(0)).binding.fileNavigation.ivSidebar.performClick();
        // The drawer slides open over the next frames.
        Canvas frame = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // Each pass draws one frame and advances the looper by 16 ms, which drives the drawer
        // animation. There are at most 60 passes (about 960 ms), and the loop stops as soon as the
        // drawer is open.
        for (int i = 0; i < 60 && !page.binding.rootDrawer.isDrawerOpen(GravityCompat.START); i++) {
            activity.getWindow().getDecorView().draw(frame);
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
        assertTrue(page.binding.rootDrawer.isDrawerOpen(GravityCompat.START));
    }

    /** A Global user signed in by email, with no phone and no picture: a finger on the drawer's avatar letter opens the profile. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void theDrawersAvatarOfAnEmailUserShowsTheNameLetterAndOpensTheProfile() throws Exception {
        // Same Global setup as the drawer test above, plus server replies for the user's basic
        // profile and device registration.
        DeviceState.getInstance().isMindMasterG = true;
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String user = "{\"user_id\":1001,\"token\":\"token-1001\",\"email\":\"kenji@example.com\",\"nick_name\":\"Kenji Sato\"}";
        server.reply("GET /api/user/1001/basic", "{\"code\":0,\"status\":\"success\",\"data\":" + user + "}")
                .reply("POST /api/user/1001/device", "{\"status\":\"success\",\"data\":{}}");
        // The user record has no phone and no picture, so the avatar falls back to a letter taken
        // from the nick name.
        server.signIn(user, 2);
        MainActivity activity = launch();
        LocalServer.waitUntil(() -> Boolean.TRUE.equals(activity.mainViewModel.refreshState.getValue()));
        HomePagePresenter page = (HomePagePresenter) activity.presenter;
        // EditorSession.touch sends a touch to the view rather than calling performClick, matching
        // the finger in the javadoc.
        EditorSession.touch(((FileHomeFragment2) page.fragments.get(0)).binding.fileNavigation.ivSidebar);
        Canvas frame = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60 && !page.binding.rootDrawer.isDrawerOpen(GravityCompat.START); i++) {
            activity.getWindow().getDecorView().draw(frame);
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
        // The letter is read once the drawer is open, after the sidebar has been filled in.
        assertEquals("K", page.binding.layoutMainPageSidebar.tvUserAvatar.getText().toString());

        EditorSession.touch(page.binding.layoutMainPageSidebar.tvUserAvatar);
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // A missing start compares as null, so the failure names the expected class instead of
        // throwing a NullPointerException.
        assertEquals(GlobalUserInfoActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
    }
}
