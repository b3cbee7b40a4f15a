package app.publish.cloud;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.melnoro.mindmaster.view.app_view.main.MainActivity;
import com.melnoro.mindmasterg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.cloud.file.rename.CloudFileListFragment;
import app.convert.dialog.FileOpeFragment;
import app.convert.dialog.FilesTabTestBase;

/**
 * Publishing a map of my files to the community from the operations sheet (CN): the publish panel
 * opens on the chosen map and starts fetching it from the cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishWorkDialogTest extends FilesTabTestBase {

    @Test
    public void publishFromTheSheetFetchesTheChosenMap() throws Exception {
        replies.add(new String[]{"GET /api/oss/42?", MY_FILES});
        MainActivity activity = openFilesTab();
        CloudFileListFragment list = fileList(activity.getSupportFragmentManager().getFragments());
        row(list.binding.recyclerView, "Trip").performLongClick();
        idle(3);
        clickAction((FileOpeFragment) activity.getSupportFragmentManager().findFragmentByTag("fileOpeFragment"), activity.getString(R.string.tip_publish));
        waitFor("GET /api/oss/42/obj/info");
        idle(3);

        PublishWorkDialog panel = (PublishWorkDialog) list.getChildFragmentManager().findFragmentByTag("publishWorkDialog");
        assertNotNull(panel);
        assertTrue(paths.toString(), paths.contains("GET /api/oss/42/obj/info?obj=42%2FTrip.emmx"));
    }
}
