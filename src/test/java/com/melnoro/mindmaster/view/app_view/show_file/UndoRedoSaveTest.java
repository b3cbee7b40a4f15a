package com.melnoro.mindmaster.view.app_view.show_file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.melnoro.ednet.retrofit.model.userinfo.UserInfoData;
import com.melnoro.mindmaster.view.base.EDPermissionChecker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import androidx.lifecycle.ViewModelProvider;

import app.agreement.UserInfoStore;
import app.editor.fragment.StyleViewModel;
import app.editor.fragment.MindMapFragment;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.Topic;
import app.net.client.api.ServiceFactory;
import app.net.url.NetConfig;
import app.util.DeviceState;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Job 25: the user adds a subtopic, undoes and redoes it from the toolbar, then taps save: the map's
 * archive holds the subtopic and is uploaded to the object storage the file API signs for (CN).
 */
@RunWith(RobolectricTestRunner.class)
public class UndoRedoSaveTest {
    private MockWebServer server;
    private final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        DeviceState.getInstance().isMindMasterG = false;
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                String call = request.getMethod() + " " + request.getPath();
                if (call.startsWith("GET /api/oss/1?")) {
                    // The open file's cloud folder, empty.
                    return new MockResponse().setBody("{\"code\":0,\"status\":\"success\",\"data\":{\"folders\":[],\"files\":[]}}");
                }
                if (call.startsWith("PUT /api/oss/1?")) {
                    // The upload sign: the object goes to this server as its storage host.
                    return new MockResponse().setBody("{\"code\":0,\"status\":\"success\",\"data\":{\"id\":\"c9\",\"user_id\":1,"
                            + "\"obj\":\"1/Personal/Unname.emmx\",\"host\":\"" + server.url("/").toString().replaceAll("/$", "")
                            + "\",\"access_id\":\"k\",\"exp\":1,\"sign\":\"s\"}}");
                }
                if (call.startsWith("PUT /1/Personal/Unname.emmx?OSSAccessKeyId=k")) {
                    return new MockResponse().setHeader("ETag", "\"e9\"");
                }
                return new MockResponse().setBody("{\"code\":0,\"status\":\"success\",\"data\":null}");
            }
        });
        server.start();
        System.setProperty("api.host", server.url("/").toString().replaceAll("/$", ""));
        NetConfig.initNetwork(RuntimeEnvironment.getApplication(), false);
        ServiceFactory.clearCache();
        UserInfoData user = new UserInfoData();
        user.userId = 1;
        user.token = "token-1";
        UserInfoStore.saveUserInfo(user);
        // The save lists the file's folder, which needs the storage permission.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(EDPermissionChecker.getStoragePermissions());
    }

    @After
    public void tearDown() throws Exception {
        EditorSession.close();
        server.shutdown();
    }

    @Test
    public void undoRedoThenSaveWritesAndUploads() throws Exception {
        TabletShowMindFileActivity activity = EditorSession.open();
        MindMapFragment fragment = (MindMapFragment) activity.getSupportFragmentManager().findFragmentByTag("MindFragment");
        BackgroundController document = PageManager.getCurrentPage();
        DiagramPage page = document.getEditor().getActiveMap();
        View undo = fragment.binding.layoutShowPageMenu.ivUndo;
        View redo = fragment.binding.layoutShowPageMenu.ivRedo;

        EditorSession.tap(fragment.canvasView, page.getRootTopic());
        fragment.binding.ivAddSub.performClick();
        EditorSession.waitFor(() -> undo.getVisibility() == View.VISIBLE);
        undo.performClick();
        EditorSession.waitFor(() -> redo.getVisibility() == View.VISIBLE);
        assertEquals(1, EditorSession.topicCount(page));
        redo.performClick();
        EditorSession.waitFor(() -> EditorSession.topicCount(page) == 2);
        assertEquals(2, EditorSession.topicCount(page));
        int subtopic = 0;
        for (app.mindmap.layout.Shape shape : page.getChildren()) {
            if (shape instanceof Topic && shape != page.getRootTopic()) subtopic = shape.getIdValue();
        }

        // Opening the new map saved and uploaded it once already; the save is what comes after.
        requests.clear();
        StyleViewModel editor = new ViewModelProvider(activity).get(StyleViewModel.class);
        fragment.binding.layoutShowPageMenu.ivPageSave.performClick();
        EditorSession.waitFor(() -> objectUpload() != null && !editor.isFillEnabled());

        RecordedRequest upload = objectUpload();
        assertNotNull(upload);
        File archive = new File(document.getCloudFile().getFileLocalPath());
        assertArrayEquals(Files.readAllBytes(archive.toPath()), upload.getBody().readByteArray());
        assertTrue(pageXml(archive).contains("ID=\"" + subtopic + "\""));
    }

    /** The last upload of the map's archive to object storage. */
    private RecordedRequest objectUpload() {
        RecordedRequest found = null;
        for (RecordedRequest request : requests) {
            if ("PUT".equals(request.getMethod()) && request.getPath().startsWith("/1/Personal/Unname.emmx")) found = request;
        }
        return found;
    }

    /** The archive's XML page. */
    private static String pageXml(File archive) throws Exception {
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(archive)) {
            return new String(zip.getInputStream(zip.getEntry("page/page.xml")).readAllBytes(), "UTF-8");
        }
    }
}
