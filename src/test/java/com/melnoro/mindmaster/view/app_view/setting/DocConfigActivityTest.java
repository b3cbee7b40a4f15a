/*
 * Builds the document settings screens under Robolectric and drives them through taps at drawn
 * positions (EditorSession.touch) or onBackPressed. The main looper is drained after each step so
 * posted UI work has run. Results are read back from view bindings, from PrefsUtils document
 * values and from the shared DocSettings instance. setFlavour clears isMindMasterG before each
 * test. The global-settings test then sets the flag to true itself and builds the
 * DocConfigActivity from the global settings package instead.
 */
package com.melnoro.mindmaster.view.app_view.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melnoro.mindmaster.view.app_view.show_file.EditorSession;
import com.melnoro.mindmasterg.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.util.DeviceState;
import app.mindmap.layout.DocSettings;
import app.util.PrefsUtils;

/** Document settings: a chosen option is saved and shown; the timeline width is checked on leaving. */
@RunWith(RobolectricTestRunner.class)
public class DocConfigActivityTest {
    @Before
    public void setFlavour() {
        DeviceState.getInstance().isMindMasterG = false;
    }

    private DocConfigActivity open() {
        DocConfigActivity activity = Robolectric.buildActivity(DocConfigActivity.class).setup().get();
        // setup() runs create, start and resume. Draining the looper afterwards runs anything
        // posted while opening, before a test touches the views.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void newPageThemeChoiceIsSavedAndShown() {
        DocConfigActivity activity = open();
        // The row and then the popup's "default" option are tapped where they are drawn.
        EditorSession.touch(activity.binding.newPageThemeLayout);
        ShadowLooper.idleMainLooper();
        // Reading themePopupBinding here confirms the row tap opened the popup and that its
        // default option shows the expected label.
        assertEquals(activity.getString(R.string.tip_doc_arra_new_page_apply_theme_default), activity.themePopupBinding.defaultThemeText.getText().toString());
        EditorSession.touch(activity.themePopupBinding.defaultThemeText);
        ShadowLooper.idleMainLooper();
        // The default option is stored as 1 under doc_new_page_apply_theme. The 0 passed is the
        // fallback, so a missing save reads 0 and fails. The result is widened through Number
        // before comparing.
        assertEquals(1, ((Number) PrefsUtils.getDocumentValue(activity, "doc_new_page_apply_theme", 0)).intValue());
        assertEquals(activity.getString(R.string.tip_doc_arra_new_page_apply_theme_default),
                activity.binding.newPageThemeText.getText().toString());
    }

    @Test
    public void timelineWidthBelowMinimumKeepsScreenOpenThenValidWidthIsSaved() {
        DocConfigActivity activity = open();
        // 100 lies below DocSettings.smallLimit, so Back is refused: the activity keeps running
        // and the field is rewritten to the limit itself.
        activity.binding.timelineEdit.setText("100");
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(String.valueOf(DocSettings.smallLimit), activity.binding.timelineEdit.getText().toString());
        // 500 is accepted: the second Back stores it in the shared DocSettings instance and lets
        // the activity finish.
        activity.binding.timelineEdit.setText("500");
        activity.onBackPressed();
        assertEquals(500, DocSettings.getInstance().getTimelineWidth());
        assertTrue(activity.isFinishing());
    }

    /** Global settings: a width too long for a number is taken as below the minimum on leaving. */
    @Test
    public void globalTimelineWidthTooLongForANumberIsResetToTheMinimum() {
        // Set after setFlavour has cleared it, and before the global settings activity is built.
        DeviceState.getInstance().isMindMasterG = true;
        com.melnoro.mindmaster.global.settings.DocConfigActivity activity =
                Robolectric.buildActivity(com.melnoro.mindmaster.global.settings.DocConfigActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Eleven digits exceed Integer.MAX_VALUE (2147483647, ten digits), so this value cannot be
        // read as an int width.
        activity.timelineEdit.setText("99999999999");
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(String.valueOf(DocSettings.smallLimit), activity.timelineEdit.getText().toString());
    }

    /** A tap where the back arrow is drawn closes the page as the Back key does. */
    @Test
    public void tapOnBackArrowClosesThePage() {
        DocConfigActivity activity = open();
        EditorSession.touch(activity.findViewById(R.id.iv_set_back));
        // Draining the looper before checking isFinishing counts a close that the back arrow's
        // handler posts instead of running at once.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
