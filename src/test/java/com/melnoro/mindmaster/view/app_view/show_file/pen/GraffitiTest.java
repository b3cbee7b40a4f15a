/*
 * Robolectric tests of inserting a hand drawing. Each test opens the tablet editor with a stylus
 * allowance and selects a topic. The shared draw helper then runs Insert, builds the drawing
 * activity from the intent the editor started for a result, feeds it one down-move-up stroke and
 * saves. It hands the result code and intent back to the editor. The tests poll the page's image
 * count, then check the selected shape and the bounds of the topics.
 */
package com.melnoro.mindmaster.view.app_view.show_file.pen;

import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import com.melnoro.mindmaster.view.app_view.show_file.EditorSession;
import com.melnoro.mindmaster.view.app_view.show_file.EditorTestBase;
import com.melnoro.mindmaster.view.app_view.show_file.TabletShowMindFileActivity;
import com.melnoro.mindmasterg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.editor.fragment.MindMapFragment;
import app.editor.fragment.StyleViewModel;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.DiagramShape;
import app.mindmap.layout.PageManager;
import app.mindmap.layout.Topic;
import app.util.TimeUtils;

/** Job 33: Insert → Graffiti; the user draws by hand and saves, and the drawing goes on the selected topic. */
@RunWith(RobolectricTestRunner.class)
public class GraffitiTest extends EditorTestBase {
    @Test
    public void aHandDrawingIsInsertedOnTheSelectedTopic() throws Exception {
        // a free user with the stylus allowance the member info stores (10 drawings)
        TabletShowMindFileActivity activity = EditorSession.openWithStylusAllowance(10);
        MindMapFragment map = EditorSession.map(activity);
        DiagramPage page = EditorSession.page();
        // Sets the style view model's bounds LiveData to shape 1 of the page's theme store before
        // anything is tapped. The test runs on the main thread, which setValue requires.
        new ViewModelProvider(activity).get(StyleViewModel.class).getBoundsLive().setValue(page.getDocumentModel().getThemeStore().getShape(1));
        // Selecting the root first gives the drawing its target. The zero count makes the later
        // count of one prove that exactly one image was added.
        EditorSession.tap(map.canvasView, page.getRootTopic());
        assertEquals(0, page.getImageCount());

        draw(activity, map);
        // The saved drawing reaches the page asynchronously, so the count is polled rather than
        // asserted at once.
        waitFor(() -> page.getImageCount() == 1);

        assertEquals(1, page.getImageCount());
        // After saving, the selected shape is the drawing itself, which carries the pencil data,
        // not the topic it sits on.
        assertTrue(PageManager.getCurrentPage().getEditor().getSelectedShape().asFlags().hasValidPencilData());
    }

    /**
     * A drawing goes onto its topic, which grows round it, and the map makes room; so a
     * tap on the next topic selects that topic, and its drawing is a second one.
     */
    @Test
    public void eachDrawingSitsInItsOwnTopic() throws Exception {
        TabletShowMindFileActivity activity = EditorSession.openWithStylusAllowance(10);
        MindMapFragment map = EditorSession.map(activity);
        DiagramPage page = EditorSession.page();
        // The first drawing is expected inside this subtopic (checked below), so it is the
        // selection when draw runs; the root is tapped explicitly before the second drawing.
        Topic sub = EditorSession.addSubtopic(map);
        draw(activity, map);
        waitFor(() -> page.getImageCount() == 1);
        // Read right after the save, while the new drawing is still the selected shape.
        DiagramShape first = PageManager.getCurrentPage().getEditor().getSelectedShape();

        // Tapping where the root is drawn must select the root itself, not a drawing or a shifted
        // subtopic; assertSame checks identity.
        EditorSession.tap(map.canvasView, page.getRootTopic());
        assertSame(page.getRootTopic(), PageManager.getCurrentPage().getEditor().getSelectedShape());
        draw(activity, map);
        waitFor(() -> page.getImageCount() == 2);
        DiagramShape second = PageManager.getCurrentPage().getEditor().getSelectedShape();

        // Each drawing lies inside the topic it was drawn on, and the two topics do not overlap
        // after the first one grew.
        assertTrue(sub.getBounds().contains(first.getBounds()));
        assertTrue(page.getRootTopic().getBounds().contains(second.getBounds()));
        assertFalse(RectF.intersects(sub.getBounds(), page.getRootTopic().getBounds()));
    }

    /** Insert → Graffiti on the selected topic: one stroke on the drawing screen, then save, and its result back to the editor. */
    private static void draw(TabletShowMindFileActivity activity, MindMapFragment map) throws Exception {
        EditorSession.insert(map, R.string.tip_graffiti);
        // getNextStartedActivityForResult removes the request, so it is read once and reused both
        // to build the drawing activity and to route its result back.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(GraffitiActivity.class.getName(), request.getComponent().getClassName());

        // The drawing screen: one stroke, then save.
        ActivityController<GraffitiActivity> graffiti = Robolectric.buildActivity(GraffitiActivity.class, request).setup();
        waitFor(() -> true);
        View paper = graffiti.get().handWriteView;
        // All three events share this down time. At event times 0, 20 and 40 ms later, the stroke
        // runs from (40,60) through (120,90) to (200,160).
        long now = SystemClock.uptimeMillis();
        paper.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40, 60, 0));
        paper.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 120, 90, 0));
        paper.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 200, 160, 0));
        // Save is enabled only once the stroke has registered.
        assertTrue(graffiti.get().saveView.isEnabled());
        // Clears the static click-time map, so a click recorded earlier, such as the first draw
        // call's save in the second test, is not still held when save is clicked.
        TimeUtils.lastClickTimes.clear();
        graffiti.get().saveView.performClick();
        // The result is only complete once the activity is finishing, so the test waits for that
        // before reading it.
        waitFor(() -> graffiti.get().isFinishing());
        // Delivers the drawing activity's result code and intent to the editor against the
        // original request, as the system would on return.
        shadowOf(activity).receiveResult(request, shadowOf(graffiti.get()).getResultCode(), shadowOf(graffiti.get()).getResultIntent());
    }
}
