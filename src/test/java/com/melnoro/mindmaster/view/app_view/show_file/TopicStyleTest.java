/*
 * Exercises the Format panel's fill, shape and border pickers on a topic under Robolectric. Each
 * test opens a map, reaches ShapeStyleFragment2 through the page menu's set button, opens a picker
 * fragment from it and touches one of its recycler cells, then polls with waitFor until the
 * topic's model shows the change. The two tests that save first clear the shared upload field,
 * then wait until the saved page XML holds the change and the upload matches the save; both then
 * touch undo and wait for the old value. The selected and fill helpers read a grid cell's
 * highlight and a topic's solid fill.
 */
package com.melnoro.mindmaster.view.app_view.show_file;

import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.PointF;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.ai.route.ShapeColorFragment;
import app.ai.route.ShapePickerFragment;
import app.ai.route.ShapeStyleFragment2;
import app.editor.fragment.MindMapFragment;
import app.editor.main.PageMenuFragment;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.Topic;
import app.mindmap.textedit.ShapeTextEditor;
import app.util.PrefsUtils;
import app.util.TimeUtils;

/** Job 37: Format → fill colour: the user gives the selected main idea a preset fill colour. */
@RunWith(RobolectricTestRunner.class)
public class TopicStyleTest extends EditorTestBase {
    /**
     * Picks preset cell 2 on the main idea's fill grid, then checks the model, the pending-change
     * flag, the saved XML, the upload and undo in that order.
     */
    @Test
    public void presetFillColourFillsTheSelectedTopic() throws Exception {
        // Signs in with object storage on the test server, so the later save has somewhere to
        // upload and upload gets set.
        EditorSession.signInWithStorage(server);
        // A user who has seen the editor's intro (it takes the touches while it shows).
        PrefsUtils.putDefaultValue(RuntimeEnvironment.getApplication(), "is_show_intro_edit", 1);
        TabletShowMindFileActivity activity = EditorSession.open();
        MindMapFragment fragment = EditorSession.map(activity);
        // The root is read from the active map, and the assertion below requires it to be the
        // selected shape, so the Format panel acts on it.
        Topic root = PageManager.getCurrentPage().getEditor().getActiveMap().getRootTopic();
        assertEquals(root, PageManager.getCurrentPage().getEditor().getSelectedShape());
        // Keeps the fill from before the change (0 when there is none, per fill) so the check
        // after undo has a value to compare with.
        int before = fill(root);

        // Each click is followed by idling the main looper, so the fragment it opens is shown
        // before EditorSession.shown looks for it.
        fragment.binding.layoutShowPageMenu.ivPageSet.performClick();
        ShadowLooper.idleMainLooper();
        ShapeStyleFragment2 style = EditorSession.shown(activity, ShapeStyleFragment2.class);
        assertNotNull(style);
        // The fill row opens ShapeColorFragment with the preset colour grid.
        style.binding.constraintFill.performClick();
        ShadowLooper.idleMainLooper();
        ShapeColorFragment colors = EditorSession.shown(activity, ShapeColorFragment.class);

        // A RecyclerView makes no child views until it is measured and laid out, so without this
        // pass getChildAt(2) would be null; width is exactly 1080 and height at most 1920.
        RecyclerView presets = colors.binding.recyclerFixedColor;
        presets.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        presets.layout(0, 0, 1080, presets.getMeasuredHeight());
        // Cell 2 is the preset the wait below expects as #FF0000; the last test uses the same cell
        // as Color.RED.
        presets.getChildAt(2).performClick();
        // The colour alone marks the map changed, Save uploads it and undo takes it back.
        waitFor(() -> fill(root) == Color.parseColor("#FF0000") && fragment.canvasView.hasPendingChanges());

        assertEquals(Color.parseColor("#FF0000"), fill(root));
        assertTrue(fragment.canvasView.hasPendingChanges());
        // Clearing upload makes the wait below pass only on an upload made after this save.
        upload = null;
        EditorSession.touch(fragment.binding.layoutShowPageMenu.ivPageSave);
        // The solid fill as the saved page writes it, with the colour as eight hex digits, alpha
        // first.
        String red = "<FillFormat Type=\"Solid\"><Color V=\"#ffff0000\"";
        // Three conditions must hold together: a new upload was recorded, the saved page holds the
        // red fill, and uploadedAsSaved agrees the upload is that save.
        waitFor(() -> upload != null && EditorSession.savedPageXml().contains(red) && EditorSession.uploadedAsSaved(upload));
        assertTrue(EditorSession.savedPageXml(), EditorSession.savedPageXml().contains(red));
        assertTrue(EditorSession.uploadedAsSaved(upload));
        View undo = fragment.binding.layoutShowPageMenu.ivUndo;
        // Undo is touched only once it is both visible and enabled.
        waitFor(() -> undo.getVisibility() == View.VISIBLE && undo.isEnabled());
        EditorSession.touch(undo);
        // Polls until undo puts the fill back to the value read before the change.
        waitFor(() -> fill(root) == before);
        assertEquals(before, fill(root));
    }

    /**
     * With another panel opened first (More), the Format panel's pages are made and the
     * shape grid bound before Format brings its width; the grid's cells are drawn at their size,
     * a finger on a shape gives the main idea that shape (style 5, a line under its text), Save
     * writes it and Undo takes it back.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void shapeGridCellsAreDrawnAndTakeTheFinger() throws Exception {
        EditorSession.signInWithStorage(server);
        PrefsUtils.putDefaultValue(RuntimeEnvironment.getApplication(), "is_show_intro_edit", 1);
        TabletShowMindFileActivity activity = EditorSession.open();
        MindMapFragment fragment = EditorSession.map(activity);
        Topic root = PageManager.getCurrentPage().getEditor().getActiveMap().getRootTopic();
        // The sort key is the topic's shape style number: the picker's cell at position n gives
        // style n + 1, so cell 4 gives style 5, and before - 1 below is the position of the old
        // style's cell.
        int before = root.getSortKey();
        // Opens the More panel first and waits for PageMenuFragment, so Format is opened with
        // another panel already shown.
        EditorSession.touch(fragment.binding.layoutShowPageMenu.ivPageExport);
        waitFor(() -> EditorSession.shown(activity, PageMenuFragment.class) != null);
        // Recorded click times are cleared before the next touch.
        TimeUtils.lastClickTimes.clear();
        EditorSession.touch(fragment.binding.layoutShowPageMenu.ivPageSet);
        waitFor(() -> EditorSession.shown(activity, ShapeStyleFragment2.class) != null);
        EditorSession.touch(EditorSession.shown(activity, ShapeStyleFragment2.class).binding.constraintShape);
        waitFor(() -> EditorSession.shown(activity, ShapePickerFragment.class) != null);
        ShapePickerFragment picker = EditorSession.shown(activity, ShapePickerFragment.class);

        // The fifth cell, index 4, which gives style 5.
        View cell = picker.binding.recyclerShapeStyle.getChildAt(4);
        // The cell must be square at picker.itemSize, and itemSize must be positive, so a
        // zero-sized cell fails here.
        assertTrue(picker.itemSize > 0);
        assertEquals(picker.itemSize, cell.getWidth());
        assertEquals(picker.itemSize, cell.getHeight());
        TimeUtils.lastClickTimes.clear();
        EditorSession.touch(cell);
        // Waits for all three effects of the touch: style 5, an open first geometry, and pending
        // changes on the canvas.
        waitFor(() -> root.getSortKey() == 5 && !root.getGeometryAt(0).isClosed() && fragment.canvasView.hasPendingChanges());
        assertEquals(5, root.getSortKey());
        assertFalse(root.getGeometryAt(0).isClosed());
        // Style 5 is also written with no fill, which the saved XML check below matches.
        assertTrue(root.getGeometryAt(0).isNoFill());
        // the tapped cell takes the highlight from the topic's old shape
        View old = picker.binding.recyclerShapeStyle.getChildAt(before - 1);
        // Both must hold: the touched cell highlighted and the old one not.
        waitFor(() -> selected(picker, cell) && !selected(picker, old));
        assertTrue(selected(picker, cell));
        assertFalse(selected(picker, old));
        upload = null;
        EditorSession.touch(fragment.binding.layoutShowPageMenu.ivPageSave);
        // The wait keys on the geometry element; the assertions then also require the shape style
        // 5 element in the same saved page.
        waitFor(() -> upload != null && EditorSession.savedPageXml().contains("<Geometry NoFill=\"1\" Closed=\"0\">") && EditorSession.uploadedAsSaved(upload));
        assertTrue(EditorSession.savedPageXml(), EditorSession.savedPageXml().contains("<ShapeStyle V=\"5\" />"));
        assertTrue(EditorSession.savedPageXml(), EditorSession.savedPageXml().contains("<Geometry NoFill=\"1\" Closed=\"0\">"));
        View undo = fragment.binding.layoutShowPageMenu.ivUndo;
        waitFor(() -> undo.getVisibility() == View.VISIBLE && undo.isEnabled());
        EditorSession.touch(undo);
        // Undo must restore both the style number and the closed geometry.
        waitFor(() -> root.getSortKey() == before && root.getGeometryAt(0).isClosed());
        assertEquals(before, root.getSortKey());
        assertTrue(root.getGeometryAt(0).isClosed());
    }

    /**
     * A typed subtopic given the 5th shape (the line under its words) keeps the box
     * around its words, so a finger on the words selects it and a double tap there edits it.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void lineShapedTopicIsTappedOnItsWords() throws Exception {
        // Marks the editor intro as seen, as in the first test, so touches reach the canvas.
        PrefsUtils.putDefaultValue(RuntimeEnvironment.getApplication(), "is_show_intro_edit", 1);
        TabletShowMindFileActivity activity = EditorSession.open();
        MindMapFragment fragment = EditorSession.map(activity);
        Topic root = EditorSession.page().getRootTopic();
        // Adding the subtopic leaves its text editor open, so setText below types into it.
        Topic sub = EditorSession.addSubtopic(fragment);
        ShapeTextEditor textEditor = (ShapeTextEditor) fragment.canvasView.getEDShapeEditController();
        textEditor.editView.setText("Harbour walk");
        // Tapping the main idea ends the subtopic's edit; the wait requires the typed words in its
        // text model and the edit box gone.
        EditorSession.tap(fragment.canvasView, root);
        waitFor(() -> "Harbour walk".equals(sub.getTextHolder().getTextModel().concatText()) && fragment.shapeEditView.getVisibility() == View.GONE);
        // Selects the subtopic again so the Format panel acts on it.
        EditorSession.tap(fragment.canvasView, sub);
        EditorSession.touch(fragment.binding.layoutShowPageMenu.ivPageSet);
        waitFor(() -> EditorSession.shown(activity, ShapeStyleFragment2.class) != null);
        EditorSession.touch(EditorSession.shown(activity, ShapeStyleFragment2.class).binding.constraintShape);
        waitFor(() -> EditorSession.shown(activity, ShapePickerFragment.class) != null);
        TimeUtils.lastClickTimes.clear();
        // Cell 4 gives style 5, as the wait below checks.
        EditorSession.touch(EditorSession.shown(activity, ShapePickerFragment.class).binding.recyclerShapeStyle.getChildAt(4));
        waitFor(() -> sub.getSortKey() == 5);

        // the words are drawn at the middle of the topic's box, its position
        PointF words = sub.getPosition().toPointF();
        // Selecting the main idea first means the double tap has to find the subtopic by its
        // words.
        EditorSession.tap(fragment.canvasView, root);
        EditorSession.doubleTap(fragment.canvasView, words.x, words.y);
        // The editor must be active and bound to the subtopic, not to the main idea.
        waitFor(() -> textEditor.isEditorActive() && textEditor.shape == sub);
        assertSame(sub, PageManager.getCurrentPage().getEditor().getSelectedShape());
        assertTrue(textEditor.isEditorActive());
        assertSame(sub, textEditor.shape);
    }

    /** After Fill -> red, then Fill -> blue, the style panel's fill swatch shows blue. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void fillAndBorderSwatchesShowTheLastPickedColours() throws Exception {
        PrefsUtils.putDefaultValue(RuntimeEnvironment.getApplication(), "is_show_intro_edit", 1);
        TabletShowMindFileActivity activity = EditorSession.open();
        MindMapFragment fragment = EditorSession.map(activity);
        Topic root = PageManager.getCurrentPage().getEditor().getActiveMap().getRootTopic();
        EditorSession.touch(fragment.binding.layoutShowPageMenu.ivPageSet);
        waitFor(() -> EditorSession.shown(activity, ShapeStyleFragment2.class) != null);
        ShapeStyleFragment2 style = EditorSession.shown(activity, ShapeStyleFragment2.class);
        // red and blue on the preset grid
        for (int preset : new int[]{2, 7}) {
            TimeUtils.lastClickTimes.clear();
            EditorSession.touch(style.binding.constraintFill);
            // The grid must have more than preset children before getChildAt(preset) is used, e.g.
            // at least 8 for preset 7.
            waitFor(() -> EditorSession.shown(activity, ShapeColorFragment.class) != null
                    && EditorSession.shown(activity, ShapeColorFragment.class).binding.recyclerFixedColor.getChildCount() > preset);
            ShapeColorFragment colors = EditorSession.shown(activity, ShapeColorFragment.class);
            EditorSession.touch(colors.binding.recyclerFixedColor.getChildAt(preset));
            int picked = preset == 2 ? Color.RED : Color.BLUE;
            waitFor(() -> fill(root) == picked);
            // Back returns to the style panel, which the next pass and the swatch checks need.
            EditorSession.touch(colors.binding.ivBack);
            waitFor(() -> EditorSession.shown(activity, ShapeStyleFragment2.class) != null);
        }

        assertEquals(Color.BLUE, fill(root));
        // The fill swatch's card background must show the last picked colour.
        assertEquals(Color.BLUE, style.binding.cardviewShapeFill.getCardBackgroundColor().getDefaultColor());

        // the border: red on the same grid, and its swatch follows
        TimeUtils.lastClickTimes.clear();
        // The border row opens the same colour grid, where cell 2 again gives red.
        EditorSession.touch(style.binding.constraintStroke);
        waitFor(() -> EditorSession.shown(activity, ShapeColorFragment.class) != null
                && EditorSession.shown(activity, ShapeColorFragment.class).binding.recyclerFixedColor.getChildCount() > 2);
        EditorSession.touch(EditorSession.shown(activity, ShapeColorFragment.class).binding.recyclerFixedColor.getChildAt(2));
        // The first colour is checked for null before getArgb is called on it.
        waitFor(() -> root.getLineStyle().getFill().getFirstColor() != null
                && root.getLineStyle().getFill().getFirstColor().getArgb() == Color.RED);
        assertEquals(Color.RED, style.binding.cardviewShapeStroke.getCardBackgroundColor().getDefaultColor());
    }

    /** Whether the shape grid's cell is drawn as the selected one. */
    private static boolean selected(ShapePickerFragment picker, View cell) {
        // A cell counts as selected when its view holder's background view is in the selected
        // state.
        return ((ShapePickerFragment.ShapeAdapter.ShapeHolder) picker.binding.recyclerShapeStyle.getChildViewHolder(cell)).background.isSelected();
    }

    /** The topic's solid fill colour, 0 while it has none. */
    private static int fill(Topic topic) {
        // Reads the first colour of the fill style as ARGB.
        return topic.getFillStyle().getFirstColor() == null ? 0 : topic.getFillStyle().getFirstColor().getArgb();
    }
}
