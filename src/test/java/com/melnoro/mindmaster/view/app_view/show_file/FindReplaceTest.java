package com.melnoro.mindmaster.view.app_view.show_file;

import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.tap;
import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.topicCount;
import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.editor.fragment.MindMapFragment;
import app.editor.main.PageMenuFragment;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.Topic;
import app.mindmap.textedit.ShapeTextEditor;
import app.search.settings.v1.SearchDialog;
import app.net.LocalServer;
import app.util.DeviceState;

/** Job 40: the user finds a topic's text from the editor's more menu, then replaces it. */
@RunWith(RobolectricTestRunner.class)
public class FindReplaceTest {

    @Rule
    public final LocalServer server = new LocalServer();

    @Before
    public void setUp() throws Exception {
        DeviceState.getInstance().isMindMasterG = false;
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        EditorSession.close();
    }

    @Test
    public void findsTheSubtopicAndReplacesItsText() throws Exception {
        TabletShowMindFileActivity activity = EditorSession.open();
        MindMapFragment fragment = (MindMapFragment) activity.getSupportFragmentManager().findFragmentByTag("MindFragment");
        DiagramPage page = PageManager.getCurrentPage().getEditor().getActiveMap();
        Topic root = page.getRootTopic();
        tap(fragment.canvasView, root);
        fragment.binding.ivAddSub.performClick();
        waitFor(() -> topicCount(page) == 2);
        Vector<Topic> topics = new Vector<>();
        page.collectTopics(topics);
        Topic sub = topics.get(0) == root ? topics.get(1) : topics.get(0);
        // Adding ends with the new subtopic selected; the user types its text in the text editor.
        waitFor(() -> PageManager.getCurrentPage().getEditor().getSelectedShape() == sub);
        ((ShapeTextEditor) fragment.canvasView.getEDShapeEditController()).editView.setText("Travel plan");
        String rootText = text(root);
        String subText = "Travel plan";

        fragment.binding.layoutShowPageMenu.ivPageExport.performClick();
        ShadowLooper.idleMainLooper();
        PageMenuFragment menu = find(activity.getSupportFragmentManager(), PageMenuFragment.class);
        menu.binding.constraintMenuSearch.performClick();
        ShadowLooper.idleMainLooper();
        SearchDialog search = (SearchDialog) fragment.getChildFragmentManager().findFragmentByTag("SearchDialogFragment");

        search.searchInput.setText(subText);
        search.nextButton.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("1/1", search.resultText.getText().toString());
        assertSame(sub, PageManager.getCurrentPage().getEditor().getSelectedShape());

        search.replaceTab.performClick();
        search.replaceInput.setText("Budget");
        search.replaceAllButton.performClick();
        waitFor(() -> "Budget".equals(text(sub)));
        assertEquals("Budget", text(sub));
        assertEquals(rootText, text(root));
    }

    private static String text(Topic topic) {
        return topic.ensureTextHolder().getTextModel().concatText();
    }

    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            T child = find(f.getChildFragmentManager(), type);
            if (child != null) return child;
        }
        return null;
    }
}
