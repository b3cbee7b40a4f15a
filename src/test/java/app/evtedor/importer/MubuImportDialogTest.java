/*
 * Robolectric tests of the Files tab's import choices, built on FilesTabTestBase, which supplies
 * the queued replies, openFilesTab, openImport and waitUntil. The first test confirms the import
 * tip and expects a file-picker intent. The second enters a share link and expects a convert
 * request and an editor intent carrying the converted map. It then starts that editor and checks
 * the map built from the outline.
 */
package app.evtedor.importer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;


import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.mindmaster.view.app_view.main.MainActivity;
import com.melnoro.mindmaster.view.app_view.show_file.EditorSession;
import com.melnoro.mindmaster.view.app_view.show_file.TabletShowMindFileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.convert.dialog.FilesTabTestBase;
import app.mindmap.layout.DiagramPage;

/** Importing a Mubu outline by its share link from the create sheet of the Files tab (CN). */
@RunWith(RobolectricTestRunner.class)
public class MubuImportDialogTest extends FilesTabTestBase {

    /** "Local file" in the import choices, tapped where it is drawn, asks once what importing does, then opens the system file picker. */
    @Test
    public void localFileOpensTheFilePicker() throws Exception {
        // A reply is queued for user 42's file listing, which the Files tab loads when it opens.
        replies.add(new String[]{"GET /api/oss/42?", MY_FILES});
        MainActivity activity = openFilesTab();
        EditorSession.touch(openImport(activity).localFileButton);
        // Tapping local file first shows a tip dialog under the tag tipDetermineFragment; the
        // picker starts only after its confirm button is tapped.
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("tipDetermineFragment") != null);
        androidx.fragment.app.DialogFragment tip = (androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("tipDetermineFragment");
        // Drawn on a background of its own over the Files tab.
        assertNotNull(tip.getView().getBackground());
        // Clearing the recorded intents before confirming means the intent peeked next is the one
        // the confirm tap started.
        shadowOf(activity).clearNextStartedActivities();
        EditorSession.touch(tip.getView().findViewById(com.melnoro.mindmasterg.R.id.tv_confirm));
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertNotNull(picker);
        // ACTION_GET_CONTENT is the system action for picking content.
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
    }

    @Test
    public void aMubuShareLinkBecomesANewMapInTheEditor() throws Exception {
        replies.add(new String[]{"GET /api/oss/42?", MY_FILES});
        // The convert reply returns the name "Reading list" and an outline JSON string with one
        // node, "Dune", which has no children.
        replies.add(new String[]{"POST /api/convert/42/mubu", "{\"code\":0,\"status\":\"success\",\"data\":{\"name\":\"Reading list\","
                + "\"json\":\"{\\\"nodes\\\":[{\\\"text\\\":\\\"Dune\\\",\\\"children\\\":[]}]}\"}}"});
        MainActivity activity = openFilesTab();
        openImport(activity).mubuFileButton.performClick();
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("MubuImportDialogFragment") != null);
        MubuImportDialog mubu = (MubuImportDialog) activity.getSupportFragmentManager().findFragmentByTag("MubuImportDialogFragment");
        mubu.shareLinkInput.setText("https://mubu.com/doc/3kQ9xT7pLm");
        shadowOf(activity).clearNextStartedActivities();
        // Confirming posts the link for conversion and then starts the editor with the result.
        mubu.confirmButton.performClick();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent editor = shadowOf(activity).getNextStartedActivity();

        // got is checked with a trailing "?", so the request must have carried a query string.
        assertTrue(paths.toString(), local.got("POST /api/convert/42/mubu?"));
        assertNotNull(editor);
        // The map is passed as a parcelable extra keyed by the MapFile_str string resource.
        CloudMapFileVO opened = editor.getParcelableExtra(activity.getString(com.melnoro.mindmasterg.R.string.MapFile_str));
        assertEquals("Reading list", opened.getFileDisplayName());
        assertEquals(CloudMapFileVO.STATE_FAILED, opened.getOpenType());
        // The import path is the last segment of the share link.
        assertEquals("3kQ9xT7pLm", opened.getImportFilePath());

        // The editor builds the outline into the map it opens and stays open.
        ActivityController<TabletShowMindFileActivity> editing = Robolectric.buildActivity(TabletShowMindFileActivity.class, editor).setup();
        // The editor is torn down in finally, so it stops even when an assertion fails.
        try {
            EditorSession.waitFor(() -> editing.get().getSupportFragmentManager().findFragmentByTag("MindFragment") != null);
            assertFalse(editing.get().isFinishing());
            DiagramPage map = EditorSession.page();
            assertEquals("Reading list", map.getRootTopic().getTextHolder().getTextModel().concatText());
            // The map holds two topics: the root, named after the returned name, and one topic
            // built from the "Dune" node.
            assertEquals(2, EditorSession.topicCount(map));
            assertEquals("Dune", EditorSession.other(map).getTextHolder().getTextModel().concatText());
        } finally {
            editing.pause().stop().destroy();
        }
    }
}
