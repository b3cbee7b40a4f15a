/*
 * Tests AdActivity on first launch. The privacy dialog (tag PrivacyDialogFragment) either leads,
 * on agree, to storing has_show_privacy=1 and showing four intro pages, or, on decline, to a
 * confirm dialog whose confirm brings the terms back. When both launch flags are already stored,
 * the activity starts MainActivity and finishes. setUp resets static state and saves the default
 * crash handler, which tearDown puts back.
 */
package com.melnoro.mindmaster.view.app_view.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import com.melnoro.mindmasterg.R;

import account.password.ui.UserSession;
import app.util.DeviceState;
import app.dialog.AppPaths;
import app.net.LocalServer;
import app.ui.dialog.PasswordDialog;
import app.util.PrefsUtils;

/** First launch: the privacy consent, then the intro pages or the exit confirm. */
@RunWith(RobolectricTestRunner.class)
public class AdActivityTest {
    @Rule
    public final LocalServer server = new LocalServer();
    /**
     * The default handler saved before each test, so tearDown can undo the one that agreeing
     * installs.
     */
    private Thread.UncaughtExceptionHandler crashHandler;

    @Before
    public void setUp() throws Exception {
        DeviceState.getInstance().isMindMasterG = false;
        server.start();
        // A static flag that outlives each test in the same JVM; it is reset so the privacy dialog
        // is shown again.
        AppPaths.sIsShown = false;
        // A static login state, also reset so one test's login does not carry into the next.
        UserSession.loginState = 0;
        crashHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @After
    public void tearDown() throws Exception {
        // Agreeing installs the app's crash handler, which would end the test JVM on a later crash.
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }

    /**
     * Builds the activity and then runs its posted main-thread work, such as showing the privacy
     * dialog, so callers can look the dialog up right away.
     */
    private AdActivity launch() {
        AdActivity activity = Robolectric.buildActivity(AdActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void agreeingToThePrivacyTermsShowsTheIntroPages() {
        AdActivity activity = launch();
        AppPaths dialog = (AppPaths) activity.getSupportFragmentManager().findFragmentByTag("PrivacyDialogFragment");
        assertNotNull(dialog);
        // The terms text must have been loaded into the dialog, not left empty.
        assertTrue(dialog.binding.privacyContentText.getText().length() > 0);

        dialog.binding.agreeText.performClick();
        ShadowLooper.idleMainLooper();

        // Agreeing stores 1 under has_show_privacy, the value that
        // afterConsentAndIntroTheNextLaunchOpensHome presets to skip the dialog.
        assertEquals(1, PrefsUtils.getDefaultValue(activity, "has_show_privacy", 0));
        assertEquals(View.VISIBLE, activity.binding.viewpagerOpenScreen.getVisibility());
        // The intro pager has four pages.
        assertEquals(4, activity.binding.viewpagerOpenScreen.getAdapter().getItemCount());
    }

    @Test
    public void decliningThePrivacyTermsAsksBeforeLeaving() {
        AdActivity activity = launch();
        AppPaths dialog = (AppPaths) activity.getSupportFragmentManager().findFragmentByTag("PrivacyDialogFragment");

        dialog.binding.cancelText.performClick();
        ShadowLooper.idleMainLooper();

        PasswordDialog exit = (PasswordDialog) activity.getSupportFragmentManager().findFragmentByTag("tipDetermineFragment");
        assertEquals(activity.getString(R.string.tip_see_again), exit.titleView.getText().toString());
        // Declining stores nothing, so the default 0 is still returned.
        assertEquals(0, PrefsUtils.getDefaultValue(activity, "has_show_privacy", 0));

        // "See again" brings the terms back.
        exit.confirmView.performClick();
        ShadowLooper.idleMainLooper();
        // The same dialog instance is added and shown again, not replaced by a new one.
        assertTrue(dialog.isAdded());
        assertTrue(dialog.getDialog().isShowing());
    }

    @Test
    public void afterConsentAndIntroTheNextLaunchOpensHome() {
        // Presets both first-launch flags so that the launch skips the consent dialog and the
        // intro pages.
        PrefsUtils.putDefaultValue(org.robolectric.RuntimeEnvironment.getApplication(), "has_show_privacy", 1);
        PrefsUtils.putDefaultValue(org.robolectric.RuntimeEnvironment.getApplication(), "had_show_open_screen", true);
        AdActivity activity = launch();

        assertEquals(com.melnoro.mindmaster.view.app_view.main.MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Besides starting MainActivity, the activity finishes itself.
        assertTrue(activity.isFinishing());
    }
}
