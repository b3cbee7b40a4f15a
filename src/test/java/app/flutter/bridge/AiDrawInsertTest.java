package app.flutter.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.melnoro.mindmaster.view.app_view.show_file.EditorSession;
import com.melnoro.mindmaster.view.app_view.show_file.TabletShowMindFileActivity;
import com.melnoro.mindmasterg.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.config.ConfigBizHelper;
import app.editor.fragment.MindMapFragment;
import app.mindmap.layout.DiagramPage;
import app.net.LocalServer;
import app.util.DeviceState;
import io.flutter.plugin.common.MethodCall;

/**
 * Job 52: the editor's Insert "AI paint" opens the Flutter page /aiDraw/home in the editor's menu;
 * when the page hands back a generated picture (its "insertToMap" call on the method channel), the
 * picture lands on the selected topic.
 */
@RunWith(RobolectricTestRunner.class)
public class AiDrawInsertTest {
    @Rule
    public final LocalServer server = new LocalServer();

    @Before
    public void setUp() throws Exception {
        DeviceState.getInstance().isMindMasterG = false;
        server.reply("GET /api/product/config", "{\"code\":0,\"status\":\"success\",\"data\":{\"disable\":[]}}").start();
    }

    @After
    public void tearDown() {
        EditorSession.close();
    }

    @Test
    public void aGeneratedPictureIsInsertedOnTheTopic() throws Exception {
        // The home screen fetches whether AI is on for the channel (MainActivity's start does it).
        ConfigBizHelper.refreshAiAndStorage();
        EditorSession.waitFor(ConfigBizHelper::isAiEnabled);
        TabletShowMindFileActivity activity = EditorSession.open();
        MindMapFragment map = EditorSession.map(activity);
        DiagramPage page = EditorSession.page();
        EditorSession.tap(map.canvasView, page.getRootTopic());

        EditorSession.insert(map, R.string.tip_ai_paint);
        EditorSession.waitFor(() -> drawPage() != null && drawPage().getMethodChannel().host != null
                && drawPage().getMethodChannel().host.getActivity() == activity);
        FlutterEngineBinding draw = drawPage();
        assertNotNull(draw);
        assertEquals(activity, draw.getMethodChannel().host.getActivity());

        // The Flutter page hands back the picture it generated.
        File picture = new File(activity.getFilesDir(), "drawn.png");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> paths = new ArrayList<>();
        paths.add(picture.getPath());
        Map<String, Object> args = new HashMap<>();
        args.put("imgPaths", paths);
        List<Object> replies = new ArrayList<>();
        draw.getMethodChannel().onMethodCall(new MethodCall("insertToMap", args), replies::add);
        EditorSession.waitFor(() -> page.getImageCount() == 1);

        assertEquals(1, replies.size());
        assertEquals(1, page.getImageCount());
    }

    /** The engine the editor made for the AI drawing page. */
    private static FlutterEngineBinding drawPage() {
        for (FlutterEngineBinding binding : FlutterEngineBinding.bindingsByEngine.values()) {
            if ("/aiDraw/home".equals(binding.getEngineName())) return binding;
        }
        return null;
    }
}
