/*
 * Tests selection in the Files tab on the full home activity, with FilesTabTestBase handling
 * launch, server replies and waits. Each test adds its reply lines to replies before openFilesTab,
 * because the base answers from that list first and the first listing goes out during launch.
 * select long-presses a named row and returns the operations sheet tagged fileOpeFragment. The
 * tests then read that sheet's title and action labels, send back presses, and open the share
 * dialogs. The share and recycle bin lists are reached through tab, sharedRow and filesHome.
 */
package app.convert.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmaster.view.app_view.main.MainActivity;
import com.melnoro.mindmasterg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.cloud.file.rename.CloudFileListFragment;

/** The multi-select operations sheet of the Files tab (CN phone home) against a local file server. */
@RunWith(RobolectricTestRunner.class)
public class FileOpeFragmentTest extends FilesTabTestBase {

    @Test
    public void longPressOnAMapShowsItsActions() throws Exception {
        // MY_FILES lists the Plans folder and Trip; the prefix matches the listing call whatever
        // query parameters follow it.
        replies.add(new String[]{"GET /api/oss/42?", MY_FILES});
        MainActivity activity = openFilesTab();
        // fileList searches nested child managers and returns the resumed list, the one on the
        // shown page.
        CloudFileListFragment list = fileList(activity.getSupportFragmentManager().getFragments());
        FileOpeFragment sheet = select(activity, list, "Trip");
        assertEquals("Trip", sheet.selectTitle.getText().toString());
        List<String> actions = new ArrayList<>();
        // Labels come from the adapter's items, not from drawn rows, so actions beyond the visible
        // part count too; rename must come first, and delete may be anywhere.
        for (int i = 0; i < sheet.adapter.getItemCount(); i++) actions.add(sheet.adapter.items.get(i).label);
        assertEquals(activity.getString(R.string.tip_rename), actions.get(0));
        assertTrue(actions.toString(), actions.contains(activity.getString(R.string.tip_delete)));
    }

    @Test
    public void backFirstCancelsTheSelectionThenAsksBeforeExit() throws Exception {
        replies.add(new String[]{"GET /api/oss/42?", MY_FILES});
        MainActivity activity = openFilesTab();
        CloudFileListFragment list = fileList(activity.getSupportFragmentManager().getFragments());
        select(activity, list, "Trip");
        View selectBar = filesHome(activity.getSupportFragmentManager().getFragments()).binding.selectNavigation.selectContainer;
        assertEquals(View.VISIBLE, selectBar.getVisibility());

        // The first back press is taken by the selection: the bar hides, the activity keeps
        // running and no exit toast shows.
        activity.onBackPressed();
        waitUntil(() -> selectBar.getVisibility() == View.GONE);
        assertEquals(View.GONE, selectBar.getVisibility());
        assertFalse(activity.isFinishing());
        assertNotEquals(activity.getString(R.string.tip_exit_app), String.valueOf(ShadowToast.getTextOfLatestToast()));

        // With nothing selected, back shows the exit prompt toast and still does not finish the
        // activity.
        activity.onBackPressed();
        waitUntil(() -> activity.getString(R.string.tip_exit_app).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(activity.getString(R.string.tip_exit_app), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void shareThenShareTheMapOpensTheShareSheetOfTheSelectedMap() throws Exception {
        replies.add(new String[]{"GET /api/oss/42?", MY_FILES});
        MainActivity activity = openFilesTab();
        CloudFileListFragment list = fileList(activity.getSupportFragmentManager().getFragments());
        // clickAction finds the share entry by its label, laying out each sheet row in turn.
        clickAction(select(activity, list, "Trip"), activity.getString(R.string.share));
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("exportSetDialog") != null);
        app.publish.cloud.ExportSetDialog shareSet = (app.publish.cloud.ExportSetDialog) activity.getSupportFragmentManager().findFragmentByTag("exportSetDialog");
        app.ui.binding.SetPosterBinding2 mind = shareSet.shareViewBinding.layoutMind;
        // The icon's height is waited for so the Z values compared below belong to a laid-out
        // option.
        waitUntil(() -> mind.ivSetIcon.getHeight() > 0);
        // the option's card lies under its icon and title, so they show on it
        View card = mind.rootView.findViewById(R.id.card_set_poster);
        assertTrue(mind.ivSetIcon.getHeight() > 0 && mind.tvSetTitle.getHeight() > 0);
        // Equal Z passes; the card only fails if it is raised above the icon or the title.
        assertTrue(card.getZ() <= mind.ivSetIcon.getZ() && card.getZ() <= mind.tvSetTitle.getZ());
        // Touching the option's root opens the file share dialog for the same selection.
        com.melnoro.mindmaster.view.app_view.show_file.EditorSession.touch(mind.rootView);
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("ShareFileDialog") != null);

        app.share.file.ShareDialogFragment share = (app.share.file.ShareDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ShareFileDialog");
        // The dialog carries the file picked by the long press, named without its folder or
        // extension.
        assertEquals("Trip", share.cloudFile.getFileDisplayName());
    }

    /**
     * A finger held 600 ms on a row of My files, the Share tab and the Recycle bin selects
     * it (the sheet of My files opens) where the CN phone draws the tabs in their two pagers.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void aFingerHeldOnARowSelectsItInEachList() throws Exception {
        // The three prefixes never overlap; "GET /api/oss/42?" needs the "?" and so cannot match
        // the recycle bin's "/recycled" call.
        replies.add(new String[]{"GET /api/oss/42?", MY_FILES});
        replies.add(new String[]{"GET /api/oss/42/recycled", "{\"code\":0,\"status\":\"success\",\"data\":{\"files_count\":1,\"objects\":[{\"id\":7,"
                + "\"user_id\":42,\"src\":\"42/Old.emmx\",\"etag\":\"e1\",\"size\":120,\"last_modified\":\"2024-05-01T10:00:00Z\",\"object_type\":\"file\",\"info\":{\"id\":\"c1\",\"recycle_id\":7}}]}}"});
        replies.add(new String[]{"GET /api/user/42/share?", "{\"status\":\"success\",\"data\":[{\"id\":7,\"uuid\":\"u7\",\"title\":\"Trip plan\",\"author\":\"me\",\"url\":\"42/share/u7/\","
                + "\"obj\":\"42/Personal/Share/Trip plan.emmx\",\"exp\":0,\"sign\":\"\",\"allow_download\":1,\"like\":0,\"dislike\":0,"
                + "\"report\":0,\"pv\":3,\"updated_at\":\"2024-05-01 10:00:00\",\"domain\":\"https://share.test/\"}]}"});
        MainActivity activity = openFilesTab();
        FileHomeFragment files = filesHome(activity.getSupportFragmentManager().getFragments());
        RecyclerView myFiles = fileList(activity.getSupportFragmentManager().getFragments()).binding.recyclerView;
        // hold touches the row at its drawn position, so the row has to be drawn before it is
        // held.
        waitUntil(() -> drawnRow(myFiles, "Trip") != null);
        // Real touch events, unlike performLongClick, so the list's own long-press timing is
        // exercised.
        hold(drawnRow(myFiles, "Trip"));
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("fileOpeFragment") != null);
        FileOpeFragment sheet = (FileOpeFragment) activity.getSupportFragmentManager().findFragmentByTag("fileOpeFragment");
        assertEquals("Trip", sheet.selectTitle.getText().toString());

        // Back clears the selection before the next tab is opened.
        activity.onBackPressed();
        // Titles 3 and 4 are the Share and Recycle bin tabs; their lists are found by id in the
        // whole activity.
        RecyclerView shared = tab(files, 3, R.id.recyclerview_share_list);
        app.share.file.ShareListAdapter shares = (app.share.file.ShareListAdapter) shared.getAdapter();
        waitUntil(() -> sharedRow(shared) != null);
        hold(sharedRow(shared));
        // The single share row is position 0, so selecting it sets selectedPosition to 0.
        waitUntil(() -> shares.selectedPosition == 0);
        assertEquals(0, shares.selectedPosition);

        RecyclerView bin = tab(files, 4, R.id.recycleview_recycle_bin_list);
        waitUntil(() -> drawnRow(bin, "Old") != null);
        hold(drawnRow(bin, "Old"));
        // The bin adapter switches to selectMode on the hold, and the Files home shows its select
        // bar for it as well.
        waitUntil(() -> ((app.recyclebin.CloudFileAdapter) bin.getAdapter()).selectMode);
        assertTrue(((app.recyclebin.CloudFileAdapter) bin.getAdapter()).selectMode);
        assertEquals(View.VISIBLE, files.binding.selectNavigation.selectContainer.getVisibility());
    }

    /** A finger tap on the tab's title; returns the tab's list once the tab is shown. */
    private static RecyclerView tab(FileHomeFragment files, int index, int listId) throws InterruptedException {
        // A touch on the title, not a click call, switches the pager.
        com.melnoro.mindmaster.view.app_view.show_file.EditorSession.touch(files.binding.tabLayout.getTitleView(index));
        // Scroll state 0 is idle, so the pager must have stopped on the index; the list id must
        // also be found before it is returned.
        waitUntil(() -> files.binding.viewPager.getCurrentItem() == index && files.binding.viewPager.getScrollState() == 0
                && files.requireActivity().findViewById(listId) != null);
        return files.requireActivity().findViewById(listId);
    }

    /** The drawn row of the share "Trip plan". */
    private static View sharedRow(RecyclerView rows) {
        // Only attached rows are searched, and the title must match exactly, unlike drawnRow's
        // prefix match.
        for (int i = 0; i < rows.getChildCount(); i++) {
            android.widget.TextView title = rows.getChildAt(i).findViewById(R.id.item_share_file_name);
            if (title != null && "Trip plan".contentEquals(title.getText())) return rows.getChildAt(i);
        }
        return null;
    }

    /**
     * Depth-first: a direct FileHomeFragment wins; otherwise the children of each added fragment
     * are searched, and fragments that are not added are skipped.
     */
    private static FileHomeFragment filesHome(List<Fragment> fragments) {
        for (Fragment f : fragments) {
            if (f instanceof FileHomeFragment) return (FileHomeFragment) f;
            FileHomeFragment inner = f.isAdded() ? filesHome(f.getChildFragmentManager().getFragments()) : null;
            if (inner != null) return inner;
        }
        return null;
    }
}
