package ai.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;

import com.melnoro.mindmaster.view.app_view.main.MainActivity;
import com.melnoro.mindmaster.view.app_view.show_file.EditorSession;
import com.melnoro.mindmaster.view.app_view.show_file.TabletShowMindFileActivity;
import com.melnoro.mindmaster.view.base.EDPermissionChecker;
import com.melnoro.mindmasterg.R;

import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.cloud.home.CloudHomeFragment;
import app.member.api.AiDotFetcher;
import app.convert.dialog.FileHomeFragment;
import app.editor.fragment.MindMapFragment;
import app.home.tabs.MainTabController;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.Topic;
import app.util.TimeUtils;

/** AI generate (tool type 0, AiRouter.openGeneratedText0) against a local server: the points gate and an outline streamed in. */
@RunWith(RobolectricTestRunner.class)
public class AiGenerateFragmentTest extends AiServerTest {

    @Test
    public void userWithoutPointsGetsTheRechargePrompt() throws Exception {
        balance = 0;
        AiGenerateFragment fragment = openTool(0, AiGenerateFragment.class);
        waitUntil(() -> fragment.getChildFragmentManager().findFragmentByTag("rechargeDotDialog") != null);

        assertTrue(fragment.getChildFragmentManager().findFragmentByTag("rechargeDotDialog") instanceof AIRemindDialog);
    }

    @Test
    public void outlineStreamsIntoTheOutput() throws Exception {
        balance = 5;
        frames = new String[]{frame("Trip\\n  Day 1"), frame("\\n  Day 2"), endFrame(2)};
        AiGenerateFragment fragment = openTool(0, AiGenerateFragment.class);
        waitUntil(() -> fragment.binding.dotText.getText().toString().endsWith("5"));

        fragment.binding.aiInput.setText("Plan a trip");
        fragment.binding.generatedStartText.performClick();
        waitUntil(() -> "Trip\n  Day 1\n  Day 2".equals(fragment.binding.aiOutput.getText().toString()));

        assertEquals("Trip\n  Day 1\n  Day 2", fragment.binding.aiOutput.getText().toString());
        assertTrue(paths.stream().anyMatch(p -> p.startsWith("/api/ai/gpt/chat?") && p.contains("txt=Plan%20a%20trip") && p.contains("type=21")));
        assertEquals(null, fragment.getChildFragmentManager().findFragmentByTag("rechargeDotDialog"));
    }

    /**
     * The AI panel's pager starts its ask page before it resumes it; a balance the screen already holds reaches the
     * page as it starts. Before the balance the page asks for on resume comes back, the page may generate.
     */
    @Test
    public void aBalanceTheScreenHoldsLetsTheAskPageGenerateAtOnce() throws Exception {
        balance = 5;
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AiDotFetcher fetcher = new ViewModelProvider(host).get(AiChatViewModel.class).feedbackHelper;
        AiDotFetcher.AiDotResult held = fetcher.new AiDotResult(true, "");
        held.balance = 5;
        fetcher.result.setValue(held);

        AiGeneratedFragment ask = AiGeneratedFragment.newInstance(1, "Ask", 0);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, ask, "f0")
                .setMaxLifecycle(ask, Lifecycle.State.STARTED).commitNow();
        host.getSupportFragmentManager().beginTransaction().setMaxLifecycle(ask, Lifecycle.State.RESUMED).commitNow();

        assertTrue(ask.isResumed());
        assertTrue(ask.canGenerate);
    }

    @Test
    public void aiNewFromTheHomeOpensTheEditorWithTheGeneratedMap() throws Exception {
        frames = new String[]{frame("\\nDay 1\\n  Morning"), endFrame(2)};
        ActivityController<TabletShowMindFileActivity> editing = aiNew("Trip");
        try {
            DiagramPage page = EditorSession.page();
            EditorSession.waitFor(() -> outline(page).equals("Trip, Day 1 < Trip, Morning < Day 1"));
            assertTrue(paths.toString(), paths.stream().anyMatch(p -> p.startsWith("/api/ai/gpt/chat?") && p.contains("txt=Trip") && p.contains("type=20")));
            assertEquals("Trip, Day 1 < Trip, Morning < Day 1", outline(page));
            // The bar told of the one-click map while it streamed, and then that it finished.
            MindMapFragment map = EditorSession.map(editing.get());
            EditorSession.waitFor(() -> map.getString(R.string.tip_ai_finish_output).contentEquals(map.binding.layoutTipGeneratedText.tvToastError.getText()));
            assertEquals(map.getString(R.string.tip_ai_finish_output), map.binding.layoutTipGeneratedText.tvToastError.getText().toString());
            assertEquals(map.getString(R.string.tip_generated_now_format, map.getString(R.string.tip_generated_one_click)),
                    map.binding.layoutTipGeneratedText.tvGeneratedLoad.getText().toString());
            assertFalse(editing.get().isFinishing());
        } finally {
            editing.pause().stop().destroy();
        }
    }

    /** The server answers ERROR: the bar shows its tip, and the end frame that follows is still taken in. */
    @Test
    public void aiNewAnsweredWithAnErrorShowsItsTip() throws Exception {
        ActivityController<TabletShowMindFileActivity> editing = aiNew("Trip");
        try {
            MindMapFragment map = EditorSession.map(editing.get());
            ChatController.ChatSession[] session = new ChatController.ChatSession[1];
            EditorSession.waitFor(() -> (session[0] = map.aiViewModel.chatController.session) != null);
            send("{\"id\":\"c7\",\"finish\":false,\"text\":\"ERROR\",\"type\":500}");
            EditorSession.waitFor(() -> map.getString(R.string.tip_generated_error).contentEquals(map.binding.layoutTipGeneratedText.tvToastError.getText()));
            assertEquals(null, map.aiViewModel.chatController.session);

            send(endFrame(0));
            EditorSession.waitFor(() -> session[0].isClosed);
            assertTrue(session[0].isClosed);
            assertEquals(map.getString(R.string.tip_generated_error), map.binding.layoutTipGeneratedText.tvToastError.getText().toString());
            assertEquals(1, EditorSession.topicCount(EditorSession.page()));
        } finally {
            editing.pause().stop().destroy();
        }
    }

    /** A user without points closes the "AI new" panel before its recharge prompt is due: the home stays, no prompt. */
    @Test
    public void closingTheAiNewPanelBeforeTheRechargePromptIsDueKeepsTheHome() throws Exception {
        AiGeneratedFragment ask = openAiNew(0);
        MainActivity home = (MainActivity) ask.requireActivity();
        // The balance the page asks for on resume comes back: the prompt is due 500 ms later.
        String noPoints = ask.getString(R.string.tip_remaining_dot) + "0";
        EditorSession.waitFor(() -> noPoints.contentEquals(ask.binding.tvDot.getText()));

        ask.binding.ivClose.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertFalse(ask.isAdded());
        assertEquals(null, home.getSupportFragmentManager().findFragmentByTag("generatedTextDialog2"));
        assertFalse(home.isFinishing());
    }

    /** Home, Files "+", "AI new", for a signed-in user with that many points: the panel that opens. */
    private AiGeneratedFragment openAiNew(int points) throws Exception {
        // As in a new process: no map is open (an earlier test's editor left its page).
        PageManager.clearAll();
        balance = points;
        server.reply("GET /api/product/config", "{\"code\":0,\"status\":\"success\",\"data\":{\"disable\":[]}}")
                .reply("GET /api/oss/42?", "{\"code\":0,\"status\":\"success\",\"data\":{\"folders\":[],\"files\":[]}}")
                // The home checks the signed-in user's token; a reply without the user ends the session.
                .reply("GET /api/user/42?token=", "{\"code\":0,\"status\":\"success\",\"data\":{\"user_id\":42}}");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(EDPermissionChecker.getStoragePermissions());
        server.signIn(42, "token-42");
        MainActivity home = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        EditorSession.waitFor(() -> server.got("GET /api/user/42?token="));
        ((MainTabController) home.presenter).binding.mainNavigation.tabFile.performClick();
        EditorSession.waitFor(() -> EditorSession.shown(home, FileHomeFragment.class) != null);

        EditorSession.shown(home, FileHomeFragment.class).binding.createDocImage.performClick();
        EditorSession.waitFor(() -> EditorSession.shown(home, CloudHomeFragment.class) != null);
        EditorSession.shown(home, CloudHomeFragment.class).binding.createAi.performClick();
        EditorSession.waitFor(() -> EditorSession.shown(home, AiGeneratedFragment.class) != null);
        return EditorSession.shown(home, AiGeneratedFragment.class);
    }

    /** Home, Files "+", "AI new": the user asks for a map on the text and starts; the editor that opens on the new map. */
    private ActivityController<TabletShowMindFileActivity> aiNew(String text) throws Exception {
        AiGeneratedFragment ask = openAiNew(5);
        MainActivity home = (MainActivity) ask.requireActivity();
        EditorSession.waitFor(() -> ask.canGenerate);
        ask.binding.etAiInput.setText(text);
        TimeUtils.lastClickTimes.clear();
        shadowOf(home).clearNextStartedActivities();
        ask.binding.tvGeneratedStart.performClick();
        Intent[] editor = new Intent[1];
        EditorSession.waitFor(() -> (editor[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertNotNull(editor[0]);

        // The editor opens the new map on the text and generates the map under it.
        ActivityController<TabletShowMindFileActivity> editing = Robolectric.buildActivity(TabletShowMindFileActivity.class, editor[0]).setup();
        EditorSession.waitFor(() -> editing.get().getSupportFragmentManager().findFragmentByTag("MindFragment") != null);
        return editing;
    }

    /** The map's topics in order, each with its parent topic's text. */
    private static String outline(DiagramPage page) {
        Vector<Topic> topics = new Vector<>();
        page.collectTopics(topics);
        StringBuilder text = new StringBuilder();
        for (Topic topic : topics) {
            if (text.length() > 0) text.append(", ");
            text.append(topic.getTextHolder().getTextModel().concatText());
            if (topic.getParentTopic() != null) text.append(" < ").append(topic.getParentTopic().getTextHolder().getTextModel().concatText());
        }
        return text.toString();
    }
}
