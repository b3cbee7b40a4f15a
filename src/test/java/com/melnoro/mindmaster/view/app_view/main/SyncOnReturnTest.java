package com.melnoro.mindmaster.view.app_view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmaster.view.app_view.show_file.EditorSession;
import com.melnoro.mindmaster.view.app_view.show_file.TabletShowMindFileActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.cloud.sync.TaskManager;
import app.convert.dialog.FilesTabTestBase;
import app.editor.fragment.MindMapFragment;
import app.editor.fragment.StyleViewModel;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.Topic;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Job 13 (CN): the user leaves the editor with a changed map. The editor saves it on this device and
 * tries to upload it as it closes; when that upload fails, the home screen uploads the map once the
 * editor hands it back (the editor's activity result).
 */
@RunWith(RobolectricTestRunner.class)
public class SyncOnReturnTest extends FilesTabTestBase {
    private static final String SIGN = "PUT /api/oss/42?";
    private static final String OBJECT = "PUT /42/Personal/Unname.emmx?OSSAccessKeyId=k";
    private final List<byte[]> objects = new CopyOnWriteArrayList<>();
    private ActivityController<TabletShowMindFileActivity> editing;

    @Before
    public void objectStorage() {
        // Object uploads are kept and answered with an ETag, as object storage does.
        Dispatcher files = server.getDispatcher();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                MockResponse response = files.dispatch(request);
                if (!(request.getMethod() + " " + request.getPath()).startsWith(OBJECT)) return response;
                objects.add(request.getBody().readByteArray());
                return response.setHeader("ETag", "\"e9\"");
            }
        });
    }

    @After
    public void leaveEditor() {
        if (editing != null) editing.pause().stop().destroy();
    }

    @Test
    public void aMapThatFailedToUploadAsTheEditorClosedIsUploadedOnReturn() throws Exception {
        replies.add(new String[]{SIGN, "{\"code\":0,\"status\":\"success\",\"data\":{\"id\":\"c9\",\"user_id\":42,"
                + "\"obj\":\"42/Personal/Unname.emmx\",\"host\":\"" + server.url("/").toString().replaceAll("/$", "")
                + "\",\"access_id\":\"k\",\"exp\":1,\"sign\":\"s\"}}"});
        replies.add(new String[]{"GET /api/oss/42?", MY_FILES});
        MainActivity home = openFilesTab();

        // "+" → the create sheet → the first layout: the home screen starts the editor for a result.
        RecyclerView layouts = openCreateSheet(home).binding.recycleCreateFile;
        layouts.measure(View.MeasureSpec.makeMeasureSpec(2160, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        layouts.layout(0, 0, 2160, 400);
        layouts.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = startedEditor(home);
        editing = Robolectric.buildActivity(TabletShowMindFileActivity.class, opened).setup();
        TabletShowMindFileActivity editor = editing.get();
        EditorSession.waitFor(() -> editor.getSupportFragmentManager().findFragmentByTag("MindFragment") != null);
        MindMapFragment map = (MindMapFragment) editor.getSupportFragmentManager().findFragmentByTag("MindFragment");

        // The new map is saved and uploaded once as it opens; the user then adds a subtopic.
        StyleViewModel style = new ViewModelProvider(editor).get(StyleViewModel.class);
        // The user edits once that upload's task has ended: a save while it still runs restarts it.
        EditorSession.waitFor(() -> objects.size() == 1 && !style.isFillEnabled() && TaskManager.getInstance().executors.isEmpty());
        DiagramPage page = PageManager.getCurrentPage().getEditor().getActiveMap();
        EditorSession.tap(map.canvasView, page.getRootTopic());
        map.binding.ivAddSub.performClick();
        EditorSession.waitFor(() -> EditorSession.topicCount(page) == 2);
        int subtopic = 0;
        for (app.mindmap.layout.Shape shape : page.getChildren()) {
            if (shape instanceof Topic && shape != page.getRootTopic()) subtopic = shape.getIdValue();
        }

        // The back arrow closes the new topic's text box, then leaves the editor; the upload sign
        // fails meanwhile.
        String[] busy = {SIGN, "{\"code\":1,\"status\":\"fail\",\"msg\":\"busy\"}"};
        replies.add(0, busy);
        int signs = count(SIGN);
        map.binding.layoutShowPageMenu.ivPageBack.performClick();
        EditorSession.waitFor(() -> !map.canvasView.editing);
        map.binding.layoutShowPageMenu.ivPageBack.performClick();
        EditorSession.waitFor(() -> editor.isFinishing() && count(SIGN) > signs && TaskManager.getInstance().executors.isEmpty());
        assertTrue(editor.isFinishing());
        assertEquals(1, objects.size());

        // The home screen gets the map back and uploads it.
        replies.remove(busy);
        shadowOf(home).receiveResult(opened, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        waitUntil(() -> objects.size() > 1);

        assertEquals(paths.toString(), 2, objects.size());
        assertTrue(pageXml(objects.get(1)).contains("ID=\"" + subtopic + "\""));
    }

    private int count(String request) {
        return (int) paths.stream().filter(p -> p.startsWith(request)).count();
    }

    /** The XML page of an uploaded archive. */
    private static String pageXml(byte[] archive) throws Exception {
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(archive))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                if ("page/page.xml".equals(entry.getName())) return new String(zip.readAllBytes(), "UTF-8");
            }
        }
        return "";
    }
}
