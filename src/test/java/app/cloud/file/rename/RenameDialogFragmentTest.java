package app.cloud.file.rename;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.melnoro.mindmaster.view.app_view.main.MainActivity;
import com.melnoro.mindmasterg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.convert.dialog.FilesTabTestBase;

/** Renaming a map from the operations sheet of the Files tab (CN): the server moves it and the row takes the new name. */
@RunWith(RobolectricTestRunner.class)
public class RenameDialogFragmentTest extends FilesTabTestBase {

    @Test
    public void renamingAMapMovesItOnTheServerAndRelabelsTheRow() throws Exception {
        replies.add(new String[]{"GET /api/oss/42?", MY_FILES.replace("42/Trip.emmx", "42/Personal/Trip.emmx")});
        MainActivity activity = openFilesTab();
        CloudFileListFragment list = fileList(activity.getSupportFragmentManager().getFragments());
        clickAction(select(activity, list, "Trip"), activity.getString(R.string.tip_rename));
        waitUntil(() -> list.getChildFragmentManager().findFragmentByTag(activity.getString(R.string.savefileDialog_str)) != null);

        RenameDialogFragment rename = (RenameDialogFragment) list.getChildFragmentManager().findFragmentByTag(activity.getString(R.string.savefileDialog_str));
        rename.binding.renameInput.setText("Holiday");
        // Once moved, the server lists the map under its new name.
        replies.add(0, new String[]{"GET /api/oss/42?", MY_FILES.replace("42/Trip.emmx", "42/Personal/Holiday.emmx")});
        rename.binding.saveText.performClick();
        waitFor("POST /api/oss/42/obj/move");
        waitUntil(() -> row(list.binding.recyclerView, "Holiday") != null);

        assertTrue(paths.toString(), paths.stream().anyMatch(p -> p.startsWith("POST /api/oss/42/obj/move") && p.contains("Trip.emmx") && p.contains("Holiday.emmx")));
        assertNotNull(row(list.binding.recyclerView, "Holiday"));
    }

    /** The user types the map's own name with its suffix ("Budget.emmx"): nothing is moved, and the dialog closes. */
    @Test
    public void renamingAMapToItsOwnNameWithTheSuffixClosesTheDialog() throws Exception {
        // A map of its own ("Budget"), so the records the other test leaves don't meet it.
        replies.add(new String[]{"GET /api/oss/42?", MY_FILES.replace("42/Trip.emmx", "42/Personal/Budget.emmx").replace("\"101\"", "\"105\"")});
        MainActivity activity = openFilesTab();
        CloudFileListFragment list = fileList(activity.getSupportFragmentManager().getFragments());
        clickAction(select(activity, list, "Budget"), activity.getString(R.string.tip_rename));
        String tag = activity.getString(R.string.savefileDialog_str);
        waitUntil(() -> list.getChildFragmentManager().findFragmentByTag(tag) != null);

        RenameDialogFragment rename = (RenameDialogFragment) list.getChildFragmentManager().findFragmentByTag(tag);
        rename.binding.renameInput.setText("Budget.emmx");
        rename.binding.saveText.performClick();
        waitUntil(() -> list.getChildFragmentManager().findFragmentByTag(tag) == null);

        assertEquals(null, list.getChildFragmentManager().findFragmentByTag(tag));
        assertFalse(paths.toString(), paths.stream().anyMatch(p -> p.startsWith("POST /api/oss/42/obj/move")));
    }
}
