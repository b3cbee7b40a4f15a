package app.convert.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melnoro.mindmaster.view.app_view.main.MainActivity;
import com.melnoro.mindmasterg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        row(list.binding.recyclerView, "Trip").performLongClick();
        idle(3);

        FileOpeFragment sheet = (FileOpeFragment) activity.getSupportFragmentManager().findFragmentByTag("fileOpeFragment");
        assertEquals("Trip", sheet.selectTitle.getText().toString());
        List<String> actions = new ArrayList<>();
        for (int i = 0; i < sheet.adapter.getItemCount(); i++) actions.add(sheet.adapter.items.get(i).label);
        assertEquals(activity.getString(R.string.tip_rename), actions.get(0));
        assertTrue(actions.toString(), actions.contains(activity.getString(R.string.tip_delete)));
    }
}
