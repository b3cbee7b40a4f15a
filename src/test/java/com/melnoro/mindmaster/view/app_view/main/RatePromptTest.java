/*
 * Robolectric test of the Global home page asking for a store rating once the user comes back from
 * a map opened through crash recovery. It saves a map row off the main thread, marks it as left
 * open, launches the home page, and accepts the recovery dialog. It then waits for the editor to
 * be started for a result and delivers RESULT_OK. The rating dialog, found by its tag, must appear
 * only after that result. The activity controller is kept so tearDown can take the activity down
 * after each test.
 */
package com.melnoro.mindmaster.view.app_view.main;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melnoro.eddata2.entity.MapFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Executors;

import app.file2.DatabaseManager;
import app.net.LocalServer;
import app.ui.dialog.PasswordDialog;
import app.util.DeviceState;
import app.util.PrefsUtils;

/**
 * Job 5 (Global): back on the home page from a map the user opened, the app asks the user to rate it in
 * the store.
 */
@RunWith(RobolectricTestRunner.class)
public class RatePromptTest {
    @Rule
    public final LocalServer server = new LocalServer();
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Kept so tearDown can pause, stop and destroy the home page; it stays null if a test fails
     * before launching.
     */
    private ActivityController<MainActivity> home;

    @Before
    public void setUp() throws Exception {
        DeviceState.getInstance().isMindMasterG = true;
        // This call also starts the server and grants storage, so nothing else here calls start.
        StartupPromptsTest.signInWithStorage(server);
    }

    @After
    public void tearDown() {
        if (home != null) home.pause().stop().destroy();
    }

    @Test
    public void returningFromAnOpenedMapAsksForARating() throws Exception {
        // A map on this device that the editor had open when the app went down: the home page offers to open it.
        MapFile map = new MapFile();
        map.fileId = 7;
        map.fileDisplayName = "Trip";
        map.userId = 42;
        // The save runs on its own thread, and get() blocks until it has finished, rethrowing any
        // failure, before the launch reads the row.
        Executors.newSingleThreadExecutor().submit(() -> DatabaseManager.getMapFileDao().saveFile(map)).get();
        // This must equal map.fileId (7), so recovery opens the saved map.
        PrefsUtils.putDefaultValue(app, "show_error_file_next_id", 7);
        home = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        MainActivity activity = home.get();
        ((PasswordDialog) activity.getSupportFragmentManager().findFragmentByTag("recoverErrorFileDialogFragment")).confirmView.performClick();

        ShadowActivity.IntentForResult[] editor = {null};
        // getNextStartedActivityForResult consumes the start it returns, so the lambda keeps the
        // first non-null result in the array instead of asking again on later polls.
        LocalServer.waitUntil(() -> (editor[0] = editor[0] != null ? editor[0] : shadowOf(activity).getNextStartedActivityForResult()) != null);
        assertNotNull(editor[0]);
        // The rating prompt must not appear before the editor returns.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("scoreDialog"));

        // The user closes the map.
        shadowOf(activity).receiveResult(editor[0].intent, Activity.RESULT_OK, null);
        LocalServer.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("scoreDialog") != null);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("scoreDialog"));
    }
}
