package app.mindmap.doc.editor;

import android.graphics.PointF;
import android.graphics.Rect;

/**
 * What the document's editor asks of the page view that shows it: redraws, zoom and scroll, the
 * visible page area and the conversion of view points to page points. Each page view makes one and
 * the editor holds it (EditorController.setViewListener).
 */
public interface PageViewListener {
    void scrollToTop();

    void invalidateView();

    boolean canScroll();

    void zoomIn();

    void zoomOut();

    void setFullScreen(boolean isFullScreen);

    void resetZoom();

    void fitToWidth();

    void setEditable(boolean editable);

    /** Writes a page point near the view's bottom-right corner into reuse; returns a small page size. */
    PointF toPageCoordinate(PointF reuse);

    void reloadPage();

    /** Draws the page again. */
    void recycle();

    void setPageEditing(boolean pageEditing);

    /** The visible area: in view pixels when scaled, else in page units. */
    Rect getPageRect(boolean scaled);

    float getZoom();

    void stopScroll();

    void setScrollable(int scroller);

    void setOffset(PointF offset);

    void scrollPage();

    /** The view centre in page units. */
    PointF getOffset();

    void setRotation(int rotation);

    float getMinZoom();

    /** Scrolls by x, y page units. */
    void scrollTo(int x, int y);

    /** A document event (bus_key_doc_event, EditorController.notifyDocEvent) reached the shown editor. */
    void onDocEvent(Integer event);

    /** The buttons of the selection (bubble menu, menu groups) follow the selected shape again. */
    void updateButtons();

    /** An undo or redo changed the page. */
    void onHistoryChanged();

    /** The shown selection changed (the editor set or dropped its shape): the view redraws it. */
    default void clearSelection() {
        invalidateView();
    }

    /** A group was entered or left, so what the selection may do changed: its buttons follow it. */
    default void showLockState(boolean locked) {
        updateButtons();
    }

    /** The map's layout changed: the selection's buttons follow the new layout. */
    default void updateToolbar(boolean animate) {
        updateButtons();
    }
}
