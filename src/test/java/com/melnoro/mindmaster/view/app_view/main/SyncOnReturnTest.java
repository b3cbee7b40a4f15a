package com.melnoro.mindmaster.view.app_view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.RectF;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.mindmaster.view.app_view.show_file.EditorSession;
import com.melnoro.mindmaster.view.app_view.show_file.TabletShowMindFileActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.cloud.file.rename.CloudFileListFragment;
import app.cloud.sync.TaskManager;
import app.convert.dialog.FilesTabTestBase;
import app.editor.fragment.MindMapFragment;
import app.editor.fragment.StyleViewModel;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.Topic;
import app.mindmap.textedit.ShapeTextEditor;
import app.util.PrefsUtils;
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

        // The new map is saved on this device as it opens, a draft that is not uploaded; once that
        // save has ended, the user adds a subtopic.
        StyleViewModel style = new ViewModelProvider(editor).get(StyleViewModel.class);
        EditorSession.waitFor(() -> style.getFlagLive().getValue() != null && TaskManager.getInstance().executors.isEmpty());
        // Its text box opens once the add has been laid out and marked the map changed.
        int subtopic = EditorSession.addSubtopic(map).getIdValue();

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
        assertEquals(0, objects.size());

        // The home screen gets the map back and uploads it.
        replies.remove(busy);
        shadowOf(home).receiveResult(opened, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        waitUntil(() -> objects.size() > 0);

        assertEquals(paths.toString(), 1, objects.size());
        assertTrue(pageXml(objects.get(0)).contains("ID=\"" + subtopic + "\""));
    }

    /**
     * A new map (Files "+" -> Radial map) whose main idea the user types, then saves
     * and leaves, is one object on the server, named after its main idea, and one row in Files.
     */
    @Test
    public void aNewMapIsStoredAndListedOnceUnderTheNameItsSaveGivesIt() throws Exception {
        // Object storage, which holds my map Trip: an upload sign names the object by the path sent
        // and gives its id; objects are kept and listed.
        Map<String, byte[]> stored = new ConcurrentHashMap<>();
        List<String> signed = new CopyOnWriteArrayList<>(Collections.singletonList("42/Personal/Trip.emmx"));
        stored.put("42/Personal/Trip.emmx", planetsArchive());
        String host = server.url("/").toString().replaceAll("/$", "");
        Dispatcher api = server.getDispatcher();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                MockResponse response = api.dispatch(request);
                String line = request.getMethod() + " " + request.getPath();
                if (line.startsWith(SIGN)) {
                    Matcher obj = Pattern.compile("\"obj\":\"([^\"]*)\"").matcher(request.getBody().readUtf8());
                    obj.find();
                    String key = obj.group(1);
                    if (!signed.contains(key)) signed.add(key);
                    return new MockResponse().setBody("{\"code\":0,\"status\":\"success\",\"data\":{\"id\":\"" + (101 + signed.indexOf(key)) + "\",\"user_id\":42,\"obj\":\""
                            + key + "\",\"host\":\"" + host + "\",\"access_id\":\"k\",\"exp\":1,\"sign\":\"s\"}}");
                } else if (line.startsWith("PUT /42/")) {
                    // The object's path is sent with its spaces as they are, so the line ends at the first.
                    String sent = request.getPath().split("\\?")[0];
                    stored.put(signed.stream().filter(key -> ("/" + key).startsWith(sent)).findFirst().get(), request.getBody().readByteArray());
                    return response.setHeader("ETag", "\"e" + stored.size() + "\"");
                } else if (line.startsWith("GET /api/oss/42/obj/info?")) {
                    String key = request.getRequestUrl().queryParameter("obj");
                    return stored.containsKey(key) ? new MockResponse().setBody("{\"code\":0,\"status\":\"success\",\"data\":" + object(key, signed) + "}")
                            : new MockResponse().setResponseCode(404).setBody("{\"code\":1,\"status\":\"fail\"}");
                } else if (line.startsWith("GET /api/oss/42?")) {
                    StringBuilder files = new StringBuilder();
                    for (String key : stored.keySet()) files.append(files.length() > 0 ? "," : "").append(object(key, signed));
                    return new MockResponse().setBody("{\"code\":0,\"status\":\"success\",\"data\":{\"folders\":[],\"files\":[" + files + "]}}");
                }
                return response;
            }
        });
        // My profile: my space on the server is "42/", where new maps go under "42/Personal/".
        String profile = "{\"user_id\":42,\"token\":\"token-42\",\"user_name\":\"42\"}";
        replies.add(new String[]{"GET /api/user/42?", "{\"code\":0,\"status\":\"success\",\"data\":" + profile + "}"});
        local.signIn(profile, 1);
        PrefsUtils.putDefaultValue(RuntimeEnvironment.getApplication(), "is_show_intro_edit", 1);
        MainActivity home = openFilesTab();
        RecyclerView layouts = openCreateSheet(home).binding.recycleCreateFile;
        waitUntil(() -> layouts.getChildCount() > 1);
        EditorSession.touch(layouts.getChildAt(1));
        Intent opened = startedEditor(home);
        leaveHome();
        editing = Robolectric.buildActivity(TabletShowMindFileActivity.class, opened).setup();
        TabletShowMindFileActivity editor = editing.get();
        EditorSession.waitFor(() -> EditorSession.map(editor) != null);
        MindMapFragment map = EditorSession.map(editor);
        // The new map's own save as it opens has ended before the user types.
        StyleViewModel style = new ViewModelProvider(editor).get(StyleViewModel.class);
        EditorSession.waitFor(() -> style.getFlagLive().getValue() != null && TaskManager.getInstance().executors.isEmpty());

        DiagramPage page = PageManager.getCurrentPage().getEditor().getActiveMap();
        ShapeTextEditor textEditor = (ShapeTextEditor) map.canvasView.getEDShapeEditController();
        RectF root = page.getRootTopic().getBoundsFor(15);
        EditorSession.doubleTap(map.canvasView, root.centerX(), root.centerY());
        EditorSession.waitFor(textEditor::isEditorActive);
        textEditor.editView.setText("Allotment plan");
        EditorSession.tap(map.canvasView, page.getRootTopic());
        map.binding.ivAddSub.performClick();
        EditorSession.waitFor(() -> EditorSession.topicCount(page) == 2 && textEditor.isEditorActive() && textEditor.shape != page.getRootTopic()
                && "Allotment plan".equals(page.getRootTopic().ensureTextHolder().getTextModel().concatText()));
        Topic subtopic = EditorSession.other(page);
        textEditor.editView.setText("Compost bins");
        EditorSession.touch(map.binding.layoutShowPageMenu.ivPageSave);
        EditorSession.waitFor(() -> stored.containsKey("42/Personal/Allotment plan.emmx") && !textEditor.isEditorActive() && !style.isFillEnabled()
                && TaskManager.getInstance().executors.isEmpty());
        // The back arrow ends the selection, if one is still on, then leaves the editor.
        EditorSession.touch(map.binding.layoutShowPageMenu.ivPageBack);
        EditorSession.waitFor(() -> !map.canvasView.editing || editor.isFinishing());
        if (!editor.isFinishing()) EditorSession.touch(map.binding.layoutShowPageMenu.ivPageBack);
        EditorSession.waitFor(editor::isFinishing);
        assertTrue(editor.isFinishing());

        // Back on Files, the list is read from the server again.
        int listings = count("GET /api/oss/42?");
        backHome(opened, editor);
        waitUntil(() -> count("GET /api/oss/42?") > listings);
        settle();
        CloudFileListFragment list = fileList(home.getSupportFragmentManager().getFragments());
        List<String> names = new ArrayList<>();
        for (CloudMapFileVO file : list.fileList) names.add(file.getFileDisplayName());
        Collections.sort(names);
        assertEquals(Arrays.asList("Allotment plan", "Trip"), names);
        assertTrue(row(list.binding.recyclerView, "Allotment plan") != null);
        assertEquals(paths.toString(), new HashSet<>(Arrays.asList("42/Personal/Trip.emmx", "42/Personal/Allotment plan.emmx")), stored.keySet());
        assertTrue(pageXml(stored.get("42/Personal/Allotment plan.emmx")).contains("ID=\"" + subtopic.getIdValue() + "\""));
    }

    /** A stored object as the server lists it. */
    private static String object(String key, List<String> signed) {
        return "{\"key\":\"" + key + "\",\"size\":120,\"lastModified\":\"2024-05-01T10:00:00.000Z\",\"eTag\":\"e1\",\"info\":{\"id\":\""
                + (101 + signed.indexOf(key)) + "\",\"user_id\":42,\"obj\":\"" + key + "\"}}";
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
