package app.publish.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import com.melnoro.mindmaster.view.app_view.main.MainActivity;
import com.melnoro.mindmasterg.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

import app.cloud.file.rename.CloudFileListFragment;
import app.convert.dialog.FileOpeFragment;
import app.convert.dialog.FilesTabTestBase;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Job 45 (CN): publishing a map of my files from the operations sheet. The publish panel opens on
 * the chosen map and fetches it: the file API names the object and signs its download from object
 * storage (the host it answers, here the local server); the panel opens the map and exports its
 * pages for the work.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishWorkDialogTest extends FilesTabTestBase {

    @Before
    public void objectStorage() throws Exception {
        Buffer archive = new Buffer().write(planetsArchive());
        Dispatcher files = server.getDispatcher();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                MockResponse response = files.dispatch(request);
                return request.getPath().startsWith("/42/Trip.emmx?OSSAccessKeyId=") ? new MockResponse().setHeader("ETag", "\"e1\"").setBody(archive.clone()) : response;
            }
        });
    }

    @Test
    public void publishFromTheSheetFetchesTheChosenMap() throws Exception {
        replies.add(new String[]{"GET /api/oss/42/obj/info?", "{\"code\":0,\"status\":\"success\",\"data\":{\"key\":\"42/Trip.emmx\",\"size\":0,\"eTag\":\"e1\",\"info\":{\"id\":\"101\",\"user_id\":42,\"obj\":\"42/Trip.emmx\"}}}"});
        replies.add(new String[]{"GET /api/oss/42/obj?", "{\"code\":0,\"status\":\"success\",\"data\":{\"host\":\"" + server.url("/").toString().replaceAll("/$", "")
                + "\",\"path\":\"42/Trip.emmx\",\"access_id\":\"k\",\"exp\":1,\"sign\":\"s\"}}"});
        replies.add(new String[]{"GET /api/oss/42?", MY_FILES});
        MainActivity activity = openFilesTab();
        CloudFileListFragment list = fileList(activity.getSupportFragmentManager().getFragments());
        row(list.binding.recyclerView, "Trip").performLongClick();
        idle(3);
        clickAction((FileOpeFragment) activity.getSupportFragmentManager().findFragmentByTag("fileOpeFragment"), activity.getString(R.string.tip_publish));
        idle(3);
        PublishWorkDialog panel = (PublishWorkDialog) list.getChildFragmentManager().findFragmentByTag("publishWorkDialog");
        assertNotNull(panel);
        View loading = panel.getView().findViewById(R.id.frame_loading);
        PublishViewModel publishing = new ViewModelProvider(panel).get(PublishViewModel.class);
        for (int i = 0; i < 100 && !(loading.getVisibility() == View.GONE && publishing.publishFilePaths.size() == 4); i++) idle(1);

        // The map came from object storage, opened, and its pages are ready to publish: a
        // thumbnail, the outline, one SVG page and the work's config.
        assertTrue(paths.toString(), paths.contains("GET /api/oss/42/obj/info?obj=42%2FTrip.emmx"));
        assertTrue(paths.toString(), paths.stream().anyMatch(p -> p.startsWith("GET /42/Trip.emmx?OSSAccessKeyId=k")));
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(1, publishing.pageCount);
        assertTrue(publishing.publishFilePaths.toString(), publishing.publishFilePaths.get(2).endsWith("main.svg"));
        assertTrue(new String(Files.readAllBytes(Paths.get(publishing.publishFilePaths.get(1))), "UTF-8").contains("Planets"));
    }
}
