package app.editor.fragment;

import static org.junit.Assert.assertEquals;

import androidx.lifecycle.ViewModelProvider;

import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.eddata2.entity.MapFile;
import com.melnoro.mindmaster.view.app_view.show_file.EditorSession;
import com.melnoro.mindmaster.view.app_view.show_file.EditorTestBase;
import com.melnoro.mindmaster.view.app_view.show_file.TabletShowMindFileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import app.cloud.file.CloudFileConverter;
import app.cloud.sync.TaskManager;
import app.file2.util.MapFileUtils;
import app.mindmap.layout.PageManager;

/** The editor's checks of the open map against the listing of its folder (CN). */
@RunWith(RobolectricTestRunner.class)
public class StyleViewModelTest extends EditorTestBase {
    @Before
    public void setUp() throws Exception {
        EditorSession.signInWithStorage(server);
    }

    /**
     * The open map's stored copy conflicts with the listing of its folder, where the next name is
     * taken too: the editor asks to rename the map to the first free name in the same folder.
     */
    @Test
    public void aConflictingMapIsRenamedToTheFirstFreeNameInItsFolder() throws Exception {
        TabletShowMindFileActivity activity = EditorSession.open();
        StyleViewModel editor = new ViewModelProvider(activity).get(StyleViewModel.class);
        EditorSession.waitFor(() -> editor.getFlagLive().getValue() != null && TaskManager.getInstance().executors.isEmpty());
        MapFile open = PageManager.getCurrentPage().getCloudFile();
        String path = open.getFileCloudPath();
        String folder = path.substring(0, path.lastIndexOf('/') + 1);
        String name = path.substring(folder.length(), path.lastIndexOf('.'));
        CloudMapFileVO listed = CloudFileConverter.toCloudFileVO(open);
        listed.setFileDisplayName(name);
        listed.setETag("changed elsewhere");
        CloudMapFileVO taken = CloudFileConverter.toCloudFileVO(open);
        taken.setFileCloudPath(folder + name + "(1).emmx");
        taken.setFileDisplayName(name + "(1)");
        taken.setETag("e1");

        editor.renameFiles(Arrays.asList(listed, taken));
        EditorSession.waitFor(() -> editor.renameRequests.getValue() != null);

        assertEquals(MapFileUtils.formatPath(path, open.getCloudType()), editor.renameRequests.getValue().getOldPath());
        assertEquals(MapFileUtils.formatPath(folder + name + "(2).emmx", open.getCloudType()), editor.renameRequests.getValue().getNewPath());
    }

    /** A listed copy of the open map without an ETag is a conflict: the editor asks to rename the map. */
    @Test
    public void aListedCopyWithoutAnETagIsAConflict() throws Exception {
        TabletShowMindFileActivity activity = EditorSession.open();
        StyleViewModel editor = new ViewModelProvider(activity).get(StyleViewModel.class);
        EditorSession.waitFor(() -> editor.getFlagLive().getValue() != null && TaskManager.getInstance().executors.isEmpty());
        MapFile open = PageManager.getCurrentPage().getCloudFile();
        open.setETag("mine");
        CloudMapFileVO listed = CloudFileConverter.toCloudFileVO(open);
        listed.setETag(null);

        editor.renameFiles(Arrays.asList(listed));
        EditorSession.waitFor(() -> editor.renameRequests.getValue() != null);

        assertEquals(MapFileUtils.formatPath(open.getFileCloudPath(), open.getCloudType()), editor.renameRequests.getValue().getOldPath());
    }
}
