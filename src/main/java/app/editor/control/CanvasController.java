/*
 * Declares what a page canvas offers its callers: scroll offset and scrolling, zoom limits and
 * steps, page index and page bounds, pausing rendering and invalidating the view, editability,
 * full-screen, selection, rotation, and mapping a view point to page coordinates.
 */
package app.editor.control;

import android.graphics.PointF;
import android.graphics.Rect;

public interface CanvasController {

    PointF getOffset();

    void setOffset(PointF offset);

    void stopScroll();

    void scrollTo(int x, int y);

    float getMinZoom();

    float getZoom();

    void pauseRender();

    boolean canScroll();

    void reloadPage();

    void resetZoom();

    void setPageIndex(int index);

    Rect getPageRect(boolean zooming);

    void recycle();

    void invalidateView();

    void setScrollable(boolean scrollable);

    void zoomIn();

    void zoomOut();

    void setEditable(boolean editable);

    void setFullScreen(boolean fullscreen);

    void clearSelection();

    void fitToWidth();

    void setRotation(int rotation);

    PointF toPageCoordinate(PointF point);

    void scrollToTop();
}
