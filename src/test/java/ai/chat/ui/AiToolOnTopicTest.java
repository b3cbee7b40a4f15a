package ai.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Vector;

import com.melnoro.mindmaster.view.app_view.show_file.EditorSession;
import com.melnoro.mindmaster.view.app_view.show_file.TabletShowMindFileActivity;
import com.melnoro.mindmasterg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.editor.fragment.MindMapFragment;
import app.editor.fragment.PageManagerFragment;
import app.editor.main.PageMenuFragment;
import app.icons.LayoutState;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.Topic;
import app.util.TimeUtils;

/**
 * Job 48: the editor's AI tools on a selected topic. "Polish" (type 3) rewrites the topic with the
 * streamed text; streamline (8) takes the same path, and associate (0) the one AiGenerateFragmentTest drives.
 */
@RunWith(RobolectricTestRunner.class)
public class AiToolOnTopicTest extends AiServerTest {

    @Test
    public void polishRewritesTheSelectedTopic() throws Exception {
        EditorSession.signInWithStorage(server);
        balance = 5;
        frames = new String[]{frame("A journey "), frame("to plan"), endFrame(1)};
        AiToolFragment tools = toolsOnTrip();
        MindMapFragment map = EditorSession.map((TabletShowMindFileActivity) tools.requireActivity());
        DiagramPage page = EditorSession.page();
        Topic root = page.getRootTopic();
        EditorSession.waitFor(() -> tools.isMember);
        clickRow(tools.binding.optionsList, tools.getString(R.string.tip_generated_polish));
        String finished = map.getString(R.string.tip_ai_finish_output);
        EditorSession.waitFor(() -> finished.contentEquals(map.binding.layoutTipGeneratedText.tvToastError.getText()) && !map.aiViewModel.chatController.isStreaming());

        assertTrue(paths.toString(), paths.stream().anyMatch(p -> p.startsWith("/api/ai/gpt/chat?") && p.contains("txt=Trip") && p.contains("type=3")));
        assertEquals("A journey to plan", root.getTextHolder().getTextModel().textWithNewlines());
        assertEquals(1, EditorSession.topicCount(page));
        // The bar told that the answer is in, and the editor left AI mode: the map can be edited again.
        assertTrue(finished.contentEquals(map.binding.layoutTipGeneratedText.tvToastError.getText()) && LayoutState.isViewStateIdle());

        // The answer is a change of the map: Save writes and uploads it, and one Undo takes it back.
        server.paths.clear();
        map.binding.layoutShowPageMenu.ivPageSave.performClick();
        EditorSession.waitFor(() -> server.got("PUT /1/Personal/Unname.emmx?OSSAccessKeyId=k"));
        assertTrue(EditorSession.savedPageXml(), EditorSession.savedPageXml().contains("A journey to plan"));
        map.binding.layoutShowPageMenu.ivUndo.performClick();
        EditorSession.waitFor(() -> "Trip".equals(root.getTextHolder().getTextModel().concatText()));
        assertEquals("Trip", root.getTextHolder().getTextModel().concatText());
    }

    /**
     * One-click (1) adds sub topics under the selected topic; they look like any topic, so a tap on
     * one selects it and polish then rewrites that topic, not the main idea.
     */
    @Test
    public void polishRewritesATopicTheAiMade() throws Exception {
        balance = 5;
        frames = new String[]{frame("Trip\\n  Day 1\\n  Day 2"), endFrame(1)};
        AiToolFragment tools = toolsOnTrip();
        MindMapFragment map = EditorSession.map((TabletShowMindFileActivity) tools.requireActivity());
        DiagramPage page = EditorSession.page();
        Topic root = page.getRootTopic();
        EditorSession.waitFor(() -> tools.isMember);
        clickRow(tools.binding.optionsList, tools.getString(R.string.tip_generated_one_click));
        EditorSession.waitFor(() -> EditorSession.topicCount(page) == 3 && !map.aiViewModel.chatController.isStreaming());
        Vector<Topic> subs = new Vector<>();
        root.collectSubTopics(subs, false);
        Topic day2 = subs.get(1);
        assertEquals("Day 2", day2.getTextHolder().getTextModel().concatText());

        EditorSession.tap(map.canvasView, day2);
        assertSame(day2, PageManager.getCurrentPage().getEditor().getCurrentTopic());
        frames = new String[]{frame("Second day"), endFrame(1)};
        paths.clear();
        clickRow(tools.binding.optionsList, tools.getString(R.string.tip_generated_polish));
        EditorSession.waitFor(() -> paths.stream().anyMatch(p -> p.contains("ai/gpt/chat")) && !map.aiViewModel.chatController.isStreaming());

        assertTrue(paths.toString(), paths.stream().anyMatch(p -> p.contains("txt=Day%202") && p.contains("type=3")));
        assertEquals("Second day", day2.getTextHolder().getTextModel().textWithNewlines());
        assertEquals("Trip", root.getTextHolder().getTextModel().concatText());
    }

    /** The AI panel lists each of its tools as a row of its own, all seen on the screen. */
    @Test
    public void theToolListShowsEveryRow() throws Exception {
        AiToolFragment tools = toolsOnTrip();
        RecyclerView list = EditorSession.layout(tools.binding.optionsList);
        assertEquals(list.getAdapter().getItemCount(), list.getChildCount());
    }

    /**
     * Opens a blank map whose main idea reads "Trip", selects it, and shows the editor's AI panel
     * over the map (Insert "AI assistant" opens it as menu page 17). The page manager was visited
     * first (More -> Page): the editor's menu keeps it, observing the editor's mode and page index.
     */
    static AiToolFragment toolsOnTrip() throws Exception {
        TabletShowMindFileActivity activity = EditorSession.open();
        MindMapFragment map = EditorSession.map(activity);
        map.binding.layoutShowPageMenu.ivPageExport.performClick();
        EditorSession.waitFor(() -> EditorSession.shown(activity, PageMenuFragment.class) != null);
        EditorSession.shown(activity, PageMenuFragment.class).binding.constraintMenuPage.performClick();
        EditorSession.waitFor(() -> EditorSession.shown(activity, PageManagerFragment.class) != null);
        Topic root = EditorSession.page().getRootTopic();
        root.ensureTextHolder().setText("Trip");
        EditorSession.tap(map.canvasView, root);
        AiToolFragment tools = new AiToolFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tools).commitNow();
        return tools;
    }

    /** Scrolls the tool list to the row with the given title and taps it. */
    static void clickRow(RecyclerView list, String label) throws Exception {
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            View item = list.getLayoutManager().findViewByPosition(position);
            if (item != null && label.contentEquals(((TextView) item.findViewById(R.id.tv_options_name)).getText())) {
                TimeUtils.lastClickTimes.clear();
                item.performClick();
                EditorSession.waitFor(() -> true);
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }
}
