/*
 * Imports a map picked from device storage. The test writes a minimal .emmx zip with a single
 * page/page.xml entry to the cache dir and opens the Files tab with a canned listing. It taps the
 * local-file button, confirms the tip dialog and answers the GET_CONTENT picker with the file's
 * URI. It then expects the editor activity to start and a MapFile record for /Personal/Budget.emmx
 * with display name Budget.
 */
package app.cloud.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;


import com.melnoro.eddata2.entity.MapFile;
import com.melnoro.mindmaster.view.app_view.main.MainActivity;
import com.melnoro.mindmaster.view.app_view.show_file.TabletShowMindFileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.convert.dialog.FilesTabTestBase;
import app.file2.DatabaseManager;
import app.ui.dialog.PasswordDialog;

/** Importing a map file picked on the device from the create sheet of the Files tab (CN). */
@RunWith(RobolectricTestRunner.class)
public class MapImporterTest extends FilesTabTestBase {

    @Test
    public void anEmmxPickedFromTheCreateSheetOpensAsANewMap() throws Exception {
        replies.add(new String[]{"GET /api/oss/42?", MY_FILES});
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Budget.emmx");
        // Closing the zip through try-with-resources writes its central directory before the app
        // reads the file; an unclosed archive could not be opened.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(picked))) {
            zip.putNextEntry(new ZipEntry("page/page.xml"));
            zip.write("<Page/>".getBytes("UTF-8"));
            zip.closeEntry();
        }
        MainActivity activity = openFilesTab();
        openImport(activity).localFileButton.performClick();
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("tipDetermineFragment") != null);
        // The first import explains itself once before the picker opens.
        ((PasswordDialog) activity.getSupportFragmentManager().findFragmentByTag("tipDetermineFragment")).confirmView.performClick();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);

        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        // Returns RESULT_OK with a file URI, as a picker would.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Drops the intents started so far, so the wait below catches the activity started by the
        // import itself.
        shadowOf(activity).clearNextStartedActivities();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent editor = shadowOf(activity).getNextStartedActivity();

        assertNotNull(editor);
        // ShowContainerActivity hands phones the same editor screen as tablets.
        assertEquals(TabletShowMindFileActivity.class.getName(), editor.getComponent().getClassName());
        // The record is looked up on a separate thread, and get() blocks until it returns; the
        // stored display name drops the .emmx suffix.
        MapFile stored = Executors.newSingleThreadExecutor().submit(() -> DatabaseManager.getMapFileDao().findByPath("/Personal/Budget.emmx")).get();
        assertNotNull(stored);
        assertEquals("Budget", stored.getFileDisplayName());
    }
}
