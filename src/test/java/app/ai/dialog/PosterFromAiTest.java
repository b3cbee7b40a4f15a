/*
 * Drives the AI poster flow end to end under Robolectric, from the create dialog through the
 * poster options and the AI terms to the AI input page. A local server answers the config and
 * points requests, and the test then plays the Flutter side by calling the default engine's method
 * channel directly. Each step polls with EditorSession.waitFor before it reads the next screen.
 * Each activity that gets started is taken from the shadow of the one before and built by hand, so
 * the channel's host moves from the writer page to the preview page. The poster sent with
 * createPosterFromAI is read back through getPosterJson and checked field by field, and
 * sharePoster must then open the share sheet.
 */
package app.ai.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.mindmaster.view.app_view.show_file.EditorSession;
import com.melnoro.mindmaster.view.flutter.EDFlutterActivity;
import com.melnoro.mindmasterg.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ai.chat.ui.AiGeneratedFragment;
import app.cloud.home.CloudHomeFragment;
import app.cloud.home.CreateDocDialog;
import app.config.ConfigBizHelper;
import app.flutter.bridge.FlutterEngineBinding;
import app.net.LocalServer;
import app.share.file.ShareDialogFragment;
import app.ui.dialog.ConfirmMessageDialog;
import app.util.DeviceState;
import app.util.TimeUtils;
import app.view.GsonUtils;
import io.flutter.plugin.common.MethodCall;

/**
 * Job 53: the create sheet's "Poster" → "one-key AI" → the AI writes the poster (the Flutter page
 * /edrawAi/aiSpeech, type 110), hands it back with createPosterFromAI, and the poster preview opens
 * on the poster data PosterDataFactory builds, which the preview page reads with getPosterJson.
 */
@RunWith(RobolectricTestRunner.class)
public class PosterFromAiTest {
    @Rule
    public final LocalServer server = new LocalServer();

    @Before
    public void setUp() throws Exception {
        DeviceState.getInstance().isMindMasterG = false;
        DeviceState.getInstance().isMindMaster = true;
        // The config reply disables nothing and the points reply gives a balance of 5 out of 50.
        // The test later waits for AI to be enabled after this config is fetched.
        server.reply("GET /api/product/config", "{\"code\":0,\"status\":\"success\",\"data\":{\"disable\":[]}}")
                .reply("GET /api/user/1/points", "{\"code\":0,\"status\":\"success\",\"data\":{\"balance\":5,\"total\":50}}")
                .start();
        // Signs in as user 1, which matches the user id in the points path answered above.
        server.signIn(1, "token-1");
    }

    @Test
    public void aiPosterOpensThePreviewOnItsData() throws Exception {
        // The refresh is followed by a poll on isAiEnabled rather than a single read, so the flow
        // only goes on once the flag has turned true.
        ConfigBizHelper.refreshAiAndStorage();
        EditorSession.waitFor(ConfigBizHelper::isAiEnabled);
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The home fragment this dialog hosts is polled for before its poster button is clicked.
        CreateDocDialog.newInstance(0).show(home.getSupportFragmentManager(), "createDocumentDialog");
        EditorSession.waitFor(() -> EditorSession.shown(home, CloudHomeFragment.class) != null);
        EditorSession.shown(home, CloudHomeFragment.class).binding.createPoster.performClick();
        EditorSession.waitFor(() -> EditorSession.shown(home, CreateOptionsDialog.class) != null);

        // "One-key AI" (the second row), then the AI terms.
        RecyclerView options = EditorSession.layout(EditorSession.shown(home, CreateOptionsDialog.class).binding.optionsRecycler);
        // TimeUtils keeps last-click times in a static map, and clearing it keeps this click from
        // being dropped as a fast repeat of an earlier one.
        TimeUtils.lastClickTimes.clear();
        // Position 1 is the one-key AI row. findViewByPosition only finds rows that have been laid
        // out, which is why the list went through EditorSession.layout above.
        options.getLayoutManager().findViewByPosition(1).performClick();
        EditorSession.waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("tip_ai_protocol") != null);
        ConfirmMessageDialog terms = (ConfirmMessageDialog) home.getSupportFragmentManager().findFragmentByTag("tip_ai_protocol");
        // Confirming the terms is what lets the AI input page open. The wait below needs both the
        // page and its canGenerate flag, so the start click acts on a page that is ready.
        terms.requireDialog().findViewById(R.id.tv_confirm).performClick();
        EditorSession.waitFor(() -> EditorSession.shown(home, AiGeneratedFragment.class) != null
                && EditorSession.shown(home, AiGeneratedFragment.class).canGenerate);

        // The user says what the poster is about and starts.
        AiGeneratedFragment ask = EditorSession.shown(home, AiGeneratedFragment.class);
        ask.binding.etAiInput.setText("Spring fair");
        TimeUtils.lastClickTimes.clear();
        ask.binding.tvGeneratedStart.performClick();
        // The start click launches the Flutter writer page. startsWith only fixes the aiSpeech
        // path and type 110, so any further query text in the route is accepted.
        Intent writer = shadowOf(home).getNextStartedActivity();
        assertEquals(EDFlutterActivity.class.getName(), writer.getComponent().getClassName());
        assertTrue(writer.getStringExtra("route"), writer.getStringExtra("route").startsWith("/edrawAi/aiSpeech?type=110"));
        // Building the activity from the captured intent makes it the page the createPosterFromAI
        // call comes from, and the next activity it starts is read from its shadow.
        EDFlutterActivity writing = Robolectric.buildActivity(EDFlutterActivity.class, writer).setup().get();

        // The AI page hands the poster back.
        Map<String, Object> poster = new HashMap<>();
        poster.put("title", "Spring fair");
        // The content is a JSON string of a topic tree: a root with one child. The preview data is
        // expected to keep the root text as its title and the child under content.children.
        poster.put("content", "{\"text\":\"Spring fair\",\"children\":[{\"text\":\"Saturday\",\"children\":[]}]}");
        // The reply is ignored here. What the test checks is the activity that the writer page
        // starts in response.
        channel().onMethodCall(new MethodCall("createPosterFromAI", poster), reply -> { });
        Intent preview = shadowOf(writing).getNextStartedActivity();
        assertNotNull(preview);
        assertTrue(preview.getStringExtra("route"), preview.getStringExtra("route").startsWith("/poster/preview"));

        // The preview page reads the poster.
        EDFlutterActivity previewing = Robolectric.buildActivity(EDFlutterActivity.class, preview).setup().get();
        // getPosterJson answers through the reply callback. Collecting the replies lets the test
        // read the first one, a map whose posterJson entry is a JSON string that is parsed below.
        List<Object> replies = new ArrayList<>();
        channel().onMethodCall(new MethodCall("getPosterJson", null), replies::add);
        Map<?, ?> json = GsonUtils.fromJson((String) ((Map<?, ?>) replies.get(0)).get("posterJson"), Map.class);
        Map<?, ?> data = (Map<?, ?>) json.get("data");
        // Here meta.title and data.title.text both come from the sent title, and
        // data.content.children[0].text comes from the child inside the sent content string.
        assertEquals("Spring fair", ((Map<?, ?>) json.get("meta")).get("title"));
        assertEquals("Spring fair", ((Map<?, ?>) data.get("title")).get("text"));
        assertEquals("Saturday", ((Map<?, ?>) ((List<?>) ((Map<?, ?>) data.get("content")).get("children")).get(0)).get("text"));
        // The channel's host is now the preview activity, the page built most recently.
        assertEquals(previewing, channel().host.getActivity());

        // The preview page shares its poster image: the share sheet opens.
        Map<String, Object> share = new HashMap<>();
        // The image path points into the preview activity's files directory. No file is written
        // there, since the test only checks that the share sheet opens.
        share.put("imagePath", new File(previewing.getFilesDir(), "poster.png").getPath());
        share.put("posterShareId", "77");
        share.put("posterName", "Spring fair");
        share.put("thumbPath", "");
        share.put("shareUrl", "");
        channel().onMethodCall(new MethodCall("sharePoster", share), reply -> { });
        EditorSession.waitFor(() -> EditorSession.shown(previewing, ShareDialogFragment.class) != null);
        assertNotNull(EditorSession.shown(previewing, ShareDialogFragment.class));
    }

    /** The method channel of the app's default Flutter engine, which both pages show. */
    private static app.flutter.bridge.FlutterChannelHandler channel() {
        // Scans every engine binding for the one with the default engine name. Both Flutter pages
        // above run on it, so one channel serves the whole test.
        for (FlutterEngineBinding binding : FlutterEngineBinding.bindingsByEngine.values()) {
            if ("defalut_engine".equals(binding.getEngineName())) return binding.getMethodChannel();
        }
        // An AssertionError makes a missing engine fail the test directly instead of handing back
        // null.
        throw new AssertionError("no default engine");
    }
}
