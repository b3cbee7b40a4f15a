package app.convert.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;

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
        replies.add(new String[]{"GET /api/oss/42?", MY_FILES});
        MainActivity activity = openFilesTab();
        CloudFileListFragment list = fileList(activity.getSupportFragmentManager().getFragments());
        FileOpeFragment sheet = select(activity, list, "Trip");
        assertEquals("Trip", sheet.selectTitle.getText().toString());
        List<String> actions = new ArrayList<>();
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

        activity.onBackPressed();
        waitUntil(() -> selectBar.getVisibility() == View.GONE);
        assertEquals(View.GONE, selectBar.getVisibility());
        assertFalse(activity.isFinishing());
        assertNotEquals(activity.getString(R.string.tip_exit_app), String.valueOf(ShadowToast.getTextOfLatestToast()));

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
        clickAction(select(activity, list, "Trip"), activity.getString(R.string.share));
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("exportSetDialog") != null);
        app.publish.cloud.ExportSetDialog shareSet = (app.publish.cloud.ExportSetDialog) activity.getSupportFragmentManager().findFragmentByTag("exportSetDialog");
        app.ui.binding.SetPosterBinding2 mind = shareSet.shareViewBinding.layoutMind;
        waitUntil(() -> mind.ivSetIcon.getHeight() > 0);
        // the option's card lies under its icon and title, so they show on it
        View card = mind.rootView.findViewById(R.id.card_set_poster);
        assertTrue(mind.ivSetIcon.getHeight() > 0 && mind.tvSetTitle.getHeight() > 0);
        assertTrue(card.getZ() <= mind.ivSetIcon.getZ() && card.getZ() <= mind.tvSetTitle.getZ());
        com.melnoro.mindmaster.view.app_view.show_file.EditorSession.touch(mind.rootView);
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("ShareFileDialog") != null);

        app.share.file.ShareDialogFragment share = (app.share.file.ShareDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ShareFileDialog");
        assertEquals("Trip", share.cloudFile.getFileDisplayName());
    }

    private static FileHomeFragment filesHome(List<Fragment> fragments) {
        for (Fragment f : fragments) {
            if (f instanceof FileHomeFragment) return (FileHomeFragment) f;
            FileHomeFragment inner = f.isAdded() ? filesHome(f.getChildFragmentManager().getFragments()) : null;
            if (inner != null) return inner;
        }
        return null;
    }
}
