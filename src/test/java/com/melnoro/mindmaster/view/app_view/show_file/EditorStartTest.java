package com.melnoro.mindmaster.view.app_view.show_file;

import static com.melnoro.mindmaster.view.app_view.show_file.EditorSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.ai.route.InsertFragment;
import app.ai.route.ShapeStyleTabFragment;
import app.editor.fragment.MindMapFragment;
import app.editor.main.EditorMainFragment;
import app.editor.main.PageMenuFragment;
import app.mindmap.layout.Topic;
import app.mindmap.textedit.ShapeTextEditor;
import app.util.PrefsUtils;
import com.melnoro.mindmaster.view.custom_view.materialintro.view.MaterialIntroImageView;
import com.melnoro.mindmasterg.R;

/**
 * Jobs 23-41: the editor's start-up. Once the opened map's page is shown the map is in edit mode
 * with its bottom bar, and the bubble menu's Edit on the main idea opens its text for editing.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorStartTest extends EditorTestBase {
    @Test
    public void openedMapIsEditableAndBubbleEditOpensTheTopicText() throws Exception {
        MindMapFragment map = EditorSession.openMap();
        waitFor(() -> map.isEditModeActive);
        assertTrue(map.isEditModeActive);
        assertEquals(View.VISIBLE, map.binding.constraintDocumentOpe.getVisibility());

        Topic root = EditorSession.page().getRootTopic();
        EditorSession.tap(map.canvasView, root);
        EditorSession.clickBubbleItem(map, R.string.bubble_edit);
        ShapeTextEditor textEditor = (ShapeTextEditor) map.canvasView.getEDShapeEditController();
        waitFor(textEditor::isEditorActive);
        assertTrue(textEditor.isEditorActive());
        assertEquals(root.getTextHolder().getTextModel().concatText(), textEditor.editView.getText().toString());
    }

    /** A new user taps through the editor's intro: the map shows, its main idea in the middle, with no menu panel over it. */
    @Test
    public void afterTheIntroTheMapIsInViewWithNoMenuPanel() throws Exception {
        TabletShowMindFileActivity activity = EditorSession.open();
        MindMapFragment map = EditorSession.map(activity);
        for (int step = 0; step < 4; step++) {
            waitFor(() -> intro(activity.getWindow().getDecorView()) != null);
            MaterialIntroImageView intro = intro(activity.getWindow().getDecorView());
            // What a tap on the step's focus does.
            intro.dismissAnimated();
            waitFor(() -> intro(activity.getWindow().getDecorView()) != intro);
        }
        // The canvas takes touches from the start: done when the last step has gone.
        waitFor(() -> map.canvasView.isTouchEnabled() && intro(activity.getWindow().getDecorView()) == null);
        assertNull(intro(activity.getWindow().getDecorView()));

        assertEquals(View.GONE, activity.binding.frameMenuContainer.getVisibility());
        assertEquals(0f, EditorSession.mainIdeaOffCentre(map.canvasView), 1f);
    }

    /**
     * A map loaded before the editor's window is first laid out (a quick open) shows its
     * main idea in the middle once the window is laid out.
     */
    @Test
    public void mapLoadedBeforeTheWindowIsLaidOutShowsItsMainIdeaInTheMiddle() throws Exception {
        EditorSession.editor = Robolectric.buildActivity(TabletShowMindFileActivity.class, EditorSession.newMapIntent())
                .create().start().postCreate(null).resume();
        TabletShowMindFileActivity activity = EditorSession.editor.get();
        waitFor(() -> EditorSession.map(activity) != null && EditorSession.map(activity).canvasView.getDocAider() != null);
        MindMapFragment map = EditorSession.map(activity);

        EditorSession.editor.visible();
        waitFor(() -> map.canvasView.getWidth() > 0 && EditorSession.mainIdeaOffCentre(map.canvasView) < 1);
        assertEquals(0f, EditorSession.mainIdeaOffCentre(map.canvasView), 1f);
    }

    /** Add opens the insert panel at its own size with the button active; the button again closes it. */
    @Test
    public void addOpensItsPanelAtItsSizeAndTheButtonAgainClosesIt() throws Exception {
        TabletShowMindFileActivity activity = EditorSession.open();
        MindMapFragment map = EditorSession.map(activity);
        View add = map.binding.layoutShowPageMenu.ivAddOther;

        add.performClick();
        waitFor(() -> EditorSession.shown(activity, InsertFragment.class) != null);
        assertTrue(add.isActivated());
        assertEquals(View.VISIBLE, activity.binding.frameMenuContainer.getVisibility());
        EditorMainFragment panel = (EditorMainFragment) activity.getSupportFragmentManager().findFragmentByTag("menuContainerFragment");
        ViewGroup.LayoutParams size = panel.binding.menuBackground.getLayoutParams();
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.width_size_default_300), size.width);
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.width_size_default_292), size.height);
        // It opens under the toolbar, not over its buttons.
        View toolbar = map.binding.layoutShowPageMenu.rootLayout;
        waitFor(() -> windowTop(activity.binding.frameMenuContainer) >= windowTop(toolbar) + toolbar.getHeight());
        assertTrue(windowTop(activity.binding.frameMenuContainer) >= windowTop(toolbar) + toolbar.getHeight());

        add.performClick();
        waitFor(() -> activity.binding.frameMenuContainer.getVisibility() == View.GONE);
        assertEquals(View.GONE, activity.binding.frameMenuContainer.getVisibility());
        assertFalse(add.isActivated());
    }

    /** Back closes the Format panel and leaves the user in the editor; a tap on the map closes the More panel. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void backAndATapOnTheMapCloseTheOpenPanel() throws Exception {
        // A user who has seen the editor's intro (it takes the touches while it shows).
        PrefsUtils.putDefaultValue(RuntimeEnvironment.getApplication(), "is_show_intro_edit", 1);
        TabletShowMindFileActivity activity = EditorSession.open();
        MindMapFragment map = EditorSession.map(activity);
        View format = map.binding.layoutShowPageMenu.ivPageSet;
        format.performClick();
        // The main idea of the new map is selected: the panel opens on its style pages (not on the
        // page settings), which fill it under their tabs.
        waitFor(() -> EditorSession.shown(activity, ShapeStyleTabFragment.class) != null);
        assertTrue(format.isActivated());
        ShapeStyleTabFragment style = EditorSession.shown(activity, ShapeStyleTabFragment.class);
        waitFor(() -> style.binding.viewPager.getHeight() > 0);
        assertTrue(style.binding.viewPager.getHeight() > 0);

        activity.onBackPressed();
        waitFor(() -> activity.binding.frameMenuContainer.getVisibility() == View.GONE);
        assertEquals(View.GONE, activity.binding.frameMenuContainer.getVisibility());
        assertFalse(format.isActivated());
        assertFalse(activity.isFinishing());

        map.binding.layoutShowPageMenu.ivPageExport.performClick();
        waitFor(() -> EditorSession.shown(activity, PageMenuFragment.class) != null);
        assertEquals(View.VISIBLE, activity.binding.frameMenuContainer.getVisibility());
        // A tap on the map under the panel (a phone's screen has room for it), through the window
        // as the finger gives it.
        View window = activity.getWindow().getDecorView();
        View panel = activity.binding.frameMenuContainer;
        waitFor(() -> panel.getHeight() > 0);
        float x = window.getWidth() * 0.9f, y = windowTop(panel) + panel.getHeight() + 24;
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        waitFor(() -> activity.binding.frameMenuContainer.getVisibility() == View.GONE);
        assertEquals(View.GONE, activity.binding.frameMenuContainer.getVisibility());
    }

    private static int windowTop(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1];
    }

    /** The intro step on screen, if any. */
    private static MaterialIntroImageView intro(View view) {
        if (view instanceof MaterialIntroImageView && view.getVisibility() == View.VISIBLE) return (MaterialIntroImageView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                MaterialIntroImageView found = intro(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
