package app.stylus;

import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.melnoro.edbean.view.edview2.EDCanvasView;
import com.melnoro.mindmaster.view.app_view.show_file.EditorSession;
import com.melnoro.mindmaster.view.app_view.show_file.EditorTestBase;
import com.melnoro.mindmaster.view.app_view.show_file.TabletShowMindFileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import app.ai.route.ShadeColorAdapter;
import app.editor.fragment.MindMapFragment;
import app.editor.fragment.StyleViewModel;
import app.member.center.MemberPrivilegeDialog;
import app.mindmap.layout.BoundaryShape;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.MapLayoutHelper;
import app.mindmap.layout.Topic;
import app.util.TimeUtils;

/** Job 33: in pen mode the user picks the boundary pen on the stylus bar and rings a subtopic; a boundary encloses it. */
@RunWith(RobolectricTestRunner.class)
public class StylusModeTest extends EditorTestBase {
    private TabletShowMindFileActivity activity;
    private MindMapFragment map;
    private DiagramPage page;
    private Topic sub;

    @Test
    public void aPenStrokeAroundASubtopicDrawsABoundary() throws Exception {
        // a free user with the stylus allowance the member info stores (10 recognitions)
        penModeOnWithASubtopic(10);
        pickBoundaryPen();

        ring(map.canvasView, sub.getBoundsFor(15));
        waitFor(() -> boundaries(page).size() == 1 && !MapLayoutHelper.layoutInProgress);

        assertEquals(1, boundaries(page).size());
        assertTrue(boundaries(page).get(0).getChildTopics().contains(sub));
        assertEquals(9, map.stylusInput.recognitionLimit);
    }

    @Test
    public void withNoAllowanceLeftTheUpsellShowsAndTheStrokeIsDropped() throws Exception {
        penModeOnWithASubtopic(0);
        // a free user without allowance is offered the membership
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("memberPrivilegeDialog") instanceof MemberPrivilegeDialog);
        pickBoundaryPen();

        ring(map.canvasView, sub.getBoundsFor(15));

        assertEquals(0, boundaries(page).size());
        assertEquals(0, map.stylusInput.recognitionLimit);
    }

    /**
     * On the pen's colour popup the user picks a shade, then a recent colour already in the row:
     * the map opened again shows the row as it was. After the row's reset, it shows the defaults.
     */
    @Test
    public void theRecentPenColorsComeBackAsShown() throws Exception {
        ColorPickerPopup popup = colorPopupOnANewMap();
        tapCell(popup.binding.recyclerRecentColor, 0);
        ((ShadeColorAdapter.ShadeViewHolder) EditorSession.layout(popup.binding.recyclerDynamicColor)
                .findViewHolderForAdapterPosition(4)).cardView.performClick();
        tapCell(popup.binding.recyclerRecentColor, 3);
        List<String> shown = new ArrayList<>(popup.recentAdapter.recentColors);

        popup = colorPopupOnANewMap();
        assertEquals(shown, popup.recentAdapter.recentColors);

        tapCell(popup.binding.recyclerRecentColor, 6);
        assertEquals(Arrays.asList("#FFD231", "#978EFF", "#FF9431", "#FF6231", "#FF4A76"), colorPopupOnANewMap().recentAdapter.recentColors);
    }

    /** The user leaves the editor, opens a blank map, turns pen mode on and taps the pen colour: its popup. */
    private ColorPickerPopup colorPopupOnANewMap() throws Exception {
        EditorSession.close();
        activity = EditorSession.openWithStylusAllowance(10);
        new ViewModelProvider(activity).get(StyleViewModel.class).getItalicLive().setValue(true);
        waitFor(() -> EditorSession.shown(activity, StylusToolFragment.class) != null);
        StylusToolFragment bar = EditorSession.shown(activity, StylusToolFragment.class);
        bar.binding.ivPenColor.performClick();
        return bar.colorPopup;
    }

    private static void tapCell(RecyclerView row, int position) {
        EditorSession.layout(row).findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * A free user with that stylus allowance opens a blank map and adds a subtopic, then turns pen mode on
     * as the editor toolbar's pen switch sets it: the stylus bar comes up.
     */
    private void penModeOnWithASubtopic(int allowance) throws Exception {
        activity = EditorSession.openWithStylusAllowance(allowance);
        map = EditorSession.map(activity);
        page = EditorSession.page();
        sub = EditorSession.addSubtopic(map);
        new ViewModelProvider(activity).get(StyleViewModel.class).getItalicLive().setValue(true);
        waitFor(() -> EditorSession.shown(activity, StylusToolFragment.class) != null);
    }

    /** The user picks the boundary pen on the stylus bar: it becomes the active tool and has the open page. */
    private void pickBoundaryPen() throws InterruptedException {
        TimeUtils.lastClickTimes.clear();
        EditorSession.shown(activity, StylusToolFragment.class).binding.ivPenBoundary.performClick();
        waitFor(() -> map.stylusInput.activeHandler instanceof MarkerTool && ((MarkerTool) map.stylusInput.activeHandler).document == page);
    }

    /** One pen stroke round the box, a little outside it, as the canvas sees it on screen. */
    private static void ring(EDCanvasView canvas, RectF box) throws InterruptedException {
        float[][] page = {{box.left - 8, box.top - 8}, {box.right + 8, box.top - 8}, {box.right + 8, box.bottom + 8},
                {box.left - 8, box.bottom + 8}, {box.left - 8, box.top - 4}};
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < page.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == page.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            canvas.dispatchTouchEvent(pen(now, now + 20L * i, action,
                    page[i][0] * canvas.zoom - canvas.scrollOffsetX, page[i][1] * canvas.zoom - canvas.scrollOffsetY));
        }
        waitFor(() -> true);
    }

    private static MotionEvent pen(long down, long time, int action, float x, float y) {
        MotionEvent.PointerProperties props = new MotionEvent.PointerProperties();
        props.id = 0;
        props.toolType = MotionEvent.TOOL_TYPE_STYLUS;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = x;
        coords.y = y;
        coords.pressure = 1f;
        coords.size = 1f;
        return MotionEvent.obtain(down, time, action, 1, new MotionEvent.PointerProperties[]{props},
                new MotionEvent.PointerCoords[]{coords}, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }

    private static Vector<BoundaryShape> boundaries(DiagramPage page) {
        Vector<BoundaryShape> all = new Vector<>();
        page.collectBoundaries(all);
        return all;
    }
}
