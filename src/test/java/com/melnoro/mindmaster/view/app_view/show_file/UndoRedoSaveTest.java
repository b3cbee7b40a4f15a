package com.melnoro.mindmaster.view.app_view.show_file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.melnoro.mindmaster.view.base.EDPermissionChecker;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.nio.file.Files;

import androidx.lifecycle.ViewModelProvider;

import app.editor.fragment.StyleViewModel;
import app.editor.fragment.MindMapFragment;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.Topic;
import app.net.LocalServer;
import app.util.DeviceState;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Job 25: the user adds a subtopic, undoes and redoes it from the toolbar, then taps save: the map's
 * archive holds the subtopic and is uploaded to the object storage the file API signs for (CN).
 */
@RunWith(RobolectricTestRunner.class)
public class UndoRedoSaveTest {
    @Rule
    public final LocalServer server = new LocalServer() {
        @Override
        protected MockResponse answer(RecordedRequest request, String line) {
            if (!line.startsWith("PUT /1/Personal/Unname.emmx?OSSAccessKeyId=k")) return super.answer(request, line);
            upload = request;
            return new MockResponse().setHeader("ETag", "\"e9\"");
        }
    };
    /** The last upload of the map's archive to object storage. */
    private volatile RecordedRequest upload;

    @Before
    public void setUp() throws Exception {
        DeviceState.getInstance().isMindMasterG = false;
        server.start();
        EditorSession.signInWithStorage(server);
        // The save lists the file's folder, which needs the storage permission.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(EDPermissionChecker.getStoragePermissions());
    }

    @After
    public void tearDown() throws Exception {
        EditorSession.close();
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
        upload = null;
        StyleViewModel editor = new ViewModelProvider(activity).get(StyleViewModel.class);
        fragment.binding.layoutShowPageMenu.ivPageSave.performClick();
        EditorSession.waitFor(() -> upload != null && !editor.isFillEnabled());

        assertNotNull(upload);
        File archive = new File(document.getCloudFile().getFileLocalPath());
        assertArrayEquals(Files.readAllBytes(archive.toPath()), upload.getBody().readByteArray());
        assertTrue(pageXml(archive).contains("ID=\"" + subtopic + "\""));
    }

    /** The archive's XML page. */
    private static String pageXml(File archive) throws Exception {
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(archive)) {
            return new String(zip.getInputStream(zip.getEntry("page/page.xml")).readAllBytes(), "UTF-8");
        }
    }
}
