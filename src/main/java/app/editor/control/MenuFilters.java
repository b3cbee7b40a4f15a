package app.editor.control;

import app.edit.command.ActionManager;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.DiagramShape;
import app.mindmap.layout.MapLayoutHelper;
import app.mindmap.layout.MindShape;
import app.mindmap.layout.PageManager;

/**
 * The tests the bubble menu and the format panels make on a shape (picture entries, clear
 * format), and the clear-format step itself.
 */
public class MenuFilters {

    /** The shape selected on the current page, or null when no page is open or nothing is selected. */
    public static DiagramShape getSelectedShape() {
        BackgroundController page = PageManager.getCurrentPage();
        return page == null ? null : page.getEditor().getSelectedShape();
    }

    /** True for a plain picture: it gets the view-picture and download-picture entries. */
    public static boolean isFiltered(DiagramShape shape) {
        return shape != null && shape.asFlags() != null;
    }

    /**
     * True when clear format has something to clear: the shape is a topic-like shape whose style
     * has settings of its own (with withText, run formats in its text count too).
     */
    public static boolean isAllowed(DiagramShape shape, boolean withText) {
        MindShape edge = shape == null ? null : shape.asEdge();
        if (edge == null) {
            return false;
        }
        if (edge.getStyleSet().getMask() != 0) {
            return true;
        }
        return withText && shape.getTextHolder() != null && shape.getTextHolder().getTextModel().getCharStyles().size() > 0;
    }

    /** Clears the format of the selected shape: it takes the page theme's style again, as one undo step. */
    public static void prepare() {
        BackgroundController page = PageManager.getCurrentPage();
        DiagramShape shape = getSelectedShape();
        if (page == null || shape == null || page.getEditor().getActiveMap() == null) {
            return;
        }
        DiagramPage map = page.getEditor().getActiveMap();
        ActionManager.startNamedSession(map, "Clear Format");
        ActionManager.notifyShapeChanged(shape, 1054600);
        shape.applyColorTheme(map.getColorTheme(), true);
        ActionManager.release();
        MapLayoutHelper.relayoutMap(map);
        page.getEditor().refreshCanvas();
    }


    /**
     * True when a shape read from the clipboard may be pasted: a real shape and, with visibleOnly,
     * not a hidden one (ClipboardHelper pastes only when at least one passes).
     */
    public static boolean accepts(DiagramShape shape, boolean visibleOnly) {
        return shape != null && (!visibleOnly || shape.isVisible());
    }
}
