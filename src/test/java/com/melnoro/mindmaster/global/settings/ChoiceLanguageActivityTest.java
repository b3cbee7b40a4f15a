package com.melnoro.mindmaster.global.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.analytics3.AppController;
import app.net.LocalServer;
import app.util.DeviceState;
import app.util.PrefsUtils;

/** Picking another language sends it to the server and closes the page for the relaunch. */
@RunWith(RobolectricTestRunner.class)
public class ChoiceLanguageActivityTest {
    @Rule
    public final LocalServer server = new LocalServer();

    @Before
    public void setUp() throws Exception {
        DeviceState.getInstance().isMindMasterG = true;
        server.start();
        server.signIn(42, "tok42");
    }

    @Test
    public void choosingAnotherLanguageSavesItAndCloses() throws Exception {
        ChoiceLanguageActivity activity = Robolectric.buildActivity(ChoiceLanguageActivity.class).setup().get();
        RecyclerView list = activity.languageRecycler;
        String current = AppController.getApplication().getLanguageCode();
        int row = 0;
        while (activity.adapter.languages[row].equals(current)) {
            row++;
        }
        ((ChoiceLanguageActivity.LanguageAdapter.LanguageViewHolder) list.findViewHolderForAdapterPosition(row)).languageText.performClick();
        String chosen = activity.adapter.languages[row];

        LocalServer.waitUntil(activity::isFinishing);
        assertTrue(server.paths.toString(), server.paths.stream().anyMatch(p -> p.contains(chosen)));
        assertEquals(1, (int) (Integer) PrefsUtils.getDefaultValue(AppController.getApplication(), "should_update_lang", 0));
        assertTrue(activity.isFinishing());
    }
}
