package com.melnoro.mindmaster.view.app_view.show_file;

import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.addSubtopic;
import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.topicCount;
import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import app.editor.control.PageListener;

import app.editor.fragment.MindMapFragment;
import app.util.PrefsUtils;
import app.format.types.ElementId;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.Topic;
import app.mindmap.textedit.ShapeTextEditor;
import com.melnoro.edbean.view.edview2.EDCanvasView;

/** Job 23: a new blank map opens in the editor host and the user adds topics to it. */
@RunWith(RobolectricTestRunner.class)
public class EditTopicsTest extends EditorTestBase {
    @Test
    public void addsSubtopicThenTopicToTappedMainIdea() throws Exception {
        MindMapFragment fragment = EditorSession.openMap();
        DiagramPage page = EditorSession.page();
        Topic root = page.getRootTopic();
        assertEquals(1, topicCount(page));
        float opened = fragment.canvasView.zoom;

        Topic first = addSubtopic(fragment);
        // Adding (and so selecting) a topic leaves the zoom the map opened at.
        assertEquals(opened, fragment.canvasView.zoom, 0.001f);
        fragment.binding.ivAddSame.performClick();
        // The topic is added on an io thread, counted once inserted and joined to its parent after
        // that: done when it is selected, as the add's last step.
        waitFor(() -> topicCount(page) == 3 && PageManager.getCurrentPage().getEditor().getSelectedShape() != first
                && PageManager.getCurrentPage().getEditor().getSelectedShape() != root);

        assertEquals(3, topicCount(page));
        Vector<Topic> topics = new Vector<>();
        page.collectTopics(topics);
        int underRoot = 0;
        for (Topic topic : topics) {
            if (topic.getParentTopic() == root) underRoot++;
        }
        assertEquals(2, underRoot);
        // A new topic reads its type name until the user types.
        Topic sub = EditorSession.other(page);
        assertEquals(sub.getTypeName(), sub.getTextHolder().getTextModel().concatText());
    }

    /**
     * The canvas shows the map as laid out: the subtopic's text inside its box, no text outside
     * the boxes, and a line across the gap from the main idea to the subtopic, also after a scroll.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void canvasDrawsTextsInTheirBoxesAndLinesToSubtopics() throws Exception {
        MindMapFragment fragment = EditorSession.openMap();
        DiagramPage page = EditorSession.page();
        Topic sub = addSubtopic(fragment);
        ((ShapeTextEditor) fragment.canvasView.getEDShapeEditController()).editView.setText("Flights");
        EditorSession.tap(fragment.canvasView, page.getRootTopic());
        waitFor(() -> sub.ensureTextHolder().getSize()[0] > 20 && fragment.shapeEditView.getVisibility() == View.GONE);
        // The tap on another topic ended the edit: its box has gone.
        assertEquals(View.GONE, fragment.shapeEditView.getVisibility());

        EDCanvasView view = fragment.canvasView;
        Bitmap picture = draw(view);
        RectF root = onScreen(view, page.getRootTopic());
        RectF box = onScreen(view, sub);
        int textInBox = 0;
        for (int x = 0; x < picture.getWidth(); x++) {
            for (int y = 0; y < picture.getHeight(); y++) {
                int c = picture.getPixel(x, y);
                // Text is drawn dark grey; the boxes and lines are blue.
                if (Math.max(Color.red(c), Math.max(Color.green(c), Color.blue(c))) < 100) {
                    assertTrue("text at " + x + "," + y + " outside the boxes", box.contains(x, y) || root.contains(x, y));
                    if (box.contains(x, y)) textInBox++;
                }
            }
        }
        assertTrue(textInBox > 20);
        assertTrue("no line across the gap", lineAcross(view, page.getRootTopic(), sub));
        // The line moves with the boxes when the canvas scrolls.
        view.scrollCanvasTo(view.scrollOffsetX + 40, view.scrollOffsetY + 100);
        assertTrue("no line across the gap after a scroll", lineAcross(view, page.getRootTopic(), sub));
    }

    /** The view drawn with native graphics on white. */
    private static Bitmap draw(EDCanvasView view) {
        Bitmap picture = Bitmap.createBitmap(view.getWidth() * 3, view.getHeight() * 3, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return picture;
    }

    /** Whether the view draws something down the middle of the gap between the two topics' boxes. */
    private static boolean lineAcross(EDCanvasView view, Topic from, Topic to) {
        Bitmap picture = draw(view);
        RectF root = onScreen(view, from);
        RectF box = onScreen(view, to);
        int gapX = Math.round((root.right + box.left) / 2);
        for (int y = (int) Math.min(root.top, box.top); y < Math.max(root.bottom, box.bottom); y++) {
            if (picture.getPixel(gapX, y) != Color.WHITE) return true;
        }
        return false;
    }

    /** The topic's bounds in the view's pixels. */
    private static RectF onScreen(EDCanvasView view, Topic topic) {
        RectF bounds = new RectF(topic.getBoundsFor(15));
        return new RectF(bounds.left * view.zoom - view.scrollOffsetX, bounds.top * view.zoom - view.scrollOffsetY,
                bounds.right * view.zoom - view.scrollOffsetX, bounds.bottom * view.zoom - view.scrollOffsetY);
    }

    /**
     * A double tap on the main idea opens its text; the user types and taps Save, which ends the
     * edit first: the text is the main idea's, and the commit (run on an io thread) has the page
     * view save on the main thread, where the view's work is done.
     */
    @Test
    public void doubleTapEditsMainIdeaTextAndSavesOnMainThread() throws Exception {
        MindMapFragment fragment = EditorSession.openMap();
        Topic root = EditorSession.page().getRootTopic();
        RectF bounds = root.getBoundsFor(15);
        EditorSession.doubleTap(fragment.canvasView, bounds.centerX(), bounds.centerY());
        ShapeTextEditor textEditor = (ShapeTextEditor) fragment.canvasView.getEDShapeEditController();
        waitFor(textEditor::isEditorActive);
        // The edit box is over the main idea where the canvas shows it, in the middle of the view.
        View box = textEditor.editView;
        assertTrue(onScreen(fragment.canvasView, root).contains(new RectF(box.getX(), box.getY(), box.getX() + box.getWidth(), box.getY() + box.getHeight())));
        // The page's listener hears the save; the thread it hears it on is noted.
        PageListener host = fragment.canvasView.getPageListener();
        List<Thread> saves = new CopyOnWriteArrayList<>();
        fragment.canvasView.setPageListener((PageListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{PageListener.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("onSave")) saves.add(Thread.currentThread());
                    return method.invoke(host, args);
                }));
        textEditor.editView.setText("Holiday 2025");
        fragment.binding.layoutShowPageMenu.ivPageSave.performClick();
        waitFor(() -> !saves.isEmpty() && !textEditor.isEditorActive());

        assertEquals("Holiday 2025", root.getTextHolder().getTextModel().concatText());
        assertEquals(Collections.singletonList(Looper.getMainLooper().getThread()), saves);
    }

    /**
     * A double tap on the main idea right after Save, before the saved text is written: the editor
     * opens on it once written, with that text, and what is typed next is the main idea's.
     */
    @Test
    public void doubleTapRightAfterSaveEditsTheTappedTopic() throws Exception {
        MindMapFragment fragment = EditorSession.openMap();
        Topic root = EditorSession.page().getRootTopic();
        RectF bounds = root.getBoundsFor(15);
        ShapeTextEditor textEditor = (ShapeTextEditor) fragment.canvasView.getEDShapeEditController();
        EditorSession.doubleTap(fragment.canvasView, bounds.centerX(), bounds.centerY());
        waitFor(textEditor::isEditorActive);
        textEditor.editView.setText("Holiday 2025");
        fragment.binding.layoutShowPageMenu.ivPageSave.performClick();
        EditorSession.doubleTap(fragment.canvasView, bounds.centerX(), bounds.centerY());
        waitFor(() -> textEditor.isEditorActive() && textEditor.shape == root);

        assertEquals("Holiday 2025", textEditor.editView.getText().toString());
        assertEquals(View.VISIBLE, textEditor.editView.getVisibility());
        textEditor.editView.setText("Holiday 2026");
        fragment.binding.layoutShowPageMenu.ivPageSave.performClick();
        waitFor(() -> !textEditor.isEditorActive() && "Holiday 2026".equals(root.getTextHolder().getTextModel().concatText()));
        assertEquals("Holiday 2026", root.getTextHolder().getTextModel().concatText());
    }

    /**
     * On a 3x screen, a double tap on a subtopic's words opens the edit box with the
     * words as wide as the topic draws them; the user taps at their end and types more, and once
     * the edit closes the subtopic is on screen (the canvas did not follow a caret run past it).
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void typingAtTheEndOfSubtopicKeepsItOnScreen() throws Exception {
        // A user who has seen the editor's intro (it takes the touches while it shows).
        PrefsUtils.putDefaultValue(RuntimeEnvironment.getApplication(), "is_show_intro_edit", 1);
        MindMapFragment fragment = EditorSession.openMap();
        EDCanvasView view = fragment.canvasView;
        ShapeTextEditor textEditor = (ShapeTextEditor) view.getEDShapeEditController();
        Topic sub = addSubtopic(fragment);
        textEditor.editView.setText("Trail to the pass");
        view.finishEditing();
        waitFor(() -> "Trail to the pass".equals(sub.getTextHolder().getTextModel().concatText()) && fragment.shapeEditView.getVisibility() == View.GONE);

        RectF bounds = sub.getBoundsFor(15);
        EditorSession.doubleTap(view, bounds.centerX(), bounds.centerY());
        waitFor(() -> textEditor.isEditorActive() && textEditor.shape == sub && textEditor.editView.getLayout() != null);
        float drawn = sub.getTextHolder().getSize()[0] * view.zoom;
        assertEquals(drawn, textEditor.editView.getLayout().getLineWidth(0), drawn * 0.1f);
        View box = textEditor.editView;
        int[] at = new int[2];
        box.getLocationInWindow(at);
        float x = at[0] + box.getWidth() - 1, y = at[1] + box.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        box.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        box.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        waitFor(() -> textEditor.editView.getSelectionStart() == textEditor.editView.length());
        InputConnection keyboard = textEditor.editView.onCreateInputConnection(new EditorInfo());
        for (char c : " before dusk".toCharArray()) {
            keyboard.commitText(String.valueOf(c), 1);
            waitFor(() -> !box.isLayoutRequested());
        }
        view.finishEditing();
        waitFor(() -> "Trail to the pass before dusk".equals(sub.getTextHolder().getTextModel().concatText()) && box.getVisibility() == View.GONE);

        assertEquals("Trail to the pass before dusk", sub.getTextHolder().getTextModel().concatText());
        assertTrue(onScreen(view, sub).toString(), new RectF(0, 0, view.getWidth(), view.getHeight()).contains(onScreen(view, sub)));
    }

    /** A double tap on empty page adds a floating topic there and opens its text (TypedTopicsSaveTest saves it). */
    @Test
    public void doubleTapOnEmptyPageAddsFloatingTopic() throws Exception {
        MindMapFragment fragment = EditorSession.openMap();
        DiagramPage page = EditorSession.page();
        ShapeTextEditor textEditor = (ShapeTextEditor) fragment.canvasView.getEDShapeEditController();
        RectF root = page.getRootTopic().getBoundsFor(15);
        PointF point = new PointF(root.centerX(), root.bottom + 80);
        EditorSession.doubleTap(fragment.canvasView, point.x, point.y);
        waitFor(() -> topicCount(page) == 2 && textEditor.isEditorActive());

        Topic floating = EditorSession.other(page);
        assertEquals(ElementId.ID4_Floating, floating.getShapeType());
        assertEquals(floating, fragment.canvasView.findTopicAt(point));
        assertEquals(floating, textEditor.shape);
    }
}
