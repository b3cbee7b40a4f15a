package app.mindmap.layout;

import static org.junit.Assert.assertEquals;

import com.melnoro.mindmaster.view.app_view.show_file.EditorSession;
import com.melnoro.mindmaster.view.app_view.show_file.EditorTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Vector;

import app.editor.control.EditorController;

/** A selection of several topics on the open map, as the editor groups it. */
@RunWith(RobolectricTestRunner.class)
public class MultiTopicTest extends EditorTestBase {
    /**
     * The main idea has subtopics A and B, and A has C and D. The user selects D, B and C: the
     * group hands on its topics grouped by parent, each group in sibling order, each topic once.
     */
    @Test
    public void selectionIsGroupedByParentInSiblingOrder() throws Exception {
        EditorSession.openMap();
        DiagramPage page = EditorSession.page();
        EditorController editor = page.getDocumentModel().getEditor();
        editor.setSelection(shapes(page.getRootTopic()));
        editor.addTextItems(Arrays.asList("A", "B"));
        Vector<DiagramShape> ab = editor.getSelectedShape().asMultiTopic().getChildShapes();
        Topic a = ab.get(0).asListener();
        Topic b = ab.get(1).asListener();
        editor.setSelection(shapes(a));
        editor.addTextItems(Arrays.asList("C", "D"));
        Vector<DiagramShape> cd = editor.getSelectedShape().asMultiTopic().getChildShapes();
        Topic c = cd.get(0).asListener();
        Topic d = cd.get(1).asListener();

        editor.setSelection(shapes(d, b, c));
        Vector<Topic> grouped = new Vector<>();
        editor.getSelectedShape().asMultiTopic().groupAndSortByParent(grouped);
        assertEquals(Arrays.asList(c, d, b), grouped);
    }

    private static Vector<DiagramShape> shapes(DiagramShape... shapes) {
        return new Vector<>(Arrays.asList(shapes));
    }
}
