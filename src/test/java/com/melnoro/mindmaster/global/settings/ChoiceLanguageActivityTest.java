/*
 * Drives a language change in a Robolectric test, from the settings screen through the picker to
 * the server, with a local server started and user 42 signed in before the test. The test taps the
 * language row and builds the picker from the intent that the tap started. It then chooses the
 * first language that differs from the current one and checks three things: a request naming that
 * language reached the server, the should_update_lang preference became 1, and the picker is
 * finishing.
 */
package com.melnoro.mindmaster.global.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmaster.view.app_view.show_file.EditorSession;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.analytics3.AppController;
import app.net.LocalServer;
import app.util.DeviceState;
import app.util.PrefsUtils;

/** Settings -> Language: picking another language sends it to the server and closes the page for the relaunch. */
@RunWith(RobolectricTestRunner.class)
public class ChoiceLanguageActivityTest {
    @Rule
    public final LocalServer server = new LocalServer();

    @Before
    public void setUp() throws Exception {
        // Set before anything is built, so the screens below run with isMindMasterG true.
        DeviceState.getInstance().isMindMasterG = true;
        server.start();
        server.signIn(42, "tok42");
    }

    @Test
    public void choosingAnotherLanguageSavesItAndCloses() throws Exception {
        // Settings -> the language row, tapped where it is drawn, opens the picker.
        DocConfigActivity settings = Robolectric.buildActivity(DocConfigActivity.class).setup().get();
        EditorSession.touch(settings.languageLayout);
        ShadowLooper.idleMainLooper();
        Intent open = shadowOf(settings).getNextStartedActivity();
        assertEquals(ChoiceLanguageActivity.class.getName(), open.getComponent().getClassName());
        ChoiceLanguageActivity activity = Robolectric.buildActivity(ChoiceLanguageActivity.class, open).setup().get();
        RecyclerView list = activity.languageRecycler;
        String current = AppController.getApplication().getLanguageCode();
        int row = 0;
        // Skips rows that hold the app's current language code, so the tap below picks another
        // language; if row 0 holds the current code, the loop stops at row 1.
        while (activity.adapter.languages[row].equals(current)) {
            row++;
        }
        ChoiceLanguageActivity.LanguageAdapter.LanguageViewHolder holder = (ChoiceLanguageActivity.LanguageAdapter.LanguageViewHolder) list.findViewHolderForAdapterPosition(row);
        // Each language row is about one line tall, so several of them are on screen.
        assertTrue(list.getChildCount() > 1 && holder.itemView.getBottom() <= list.getHeight());
        EditorSession.touch(holder.languageText);
        // Read from the same row that was tapped, so chosen is the code that the server's request
        // paths should contain.
        String chosen = activity.adapter.languages[row];

        // The request and the finish happen after the tap returns, so the test polls for
        // isFinishing before it looks at the server's paths.
        LocalServer.waitUntil(activity::isFinishing);
        assertTrue(server.paths.toString(), server.paths.stream().anyMatch(p -> p.contains(chosen)));
        assertEquals(1, (int) (Integer) PrefsUtils.getDefaultValue(AppController.getApplication(), "should_update_lang", 0));
        assertTrue(activity.isFinishing());
    }
}
