package app.editor.control;

import android.graphics.PointF;

/**
 * The editor view as its controller sees it: the canvas control plus redraw, the selection and
 * toolbar state, and the points where edits land. mapToPage turns a view point into a page point.
 */
public interface EditCallback extends CanvasController {

    void invalidate();

    void dismiss();

    PointF getInsertPoint();

    PointF mapToPage(PointF point);

    void onScrollChanged(int x, int y);

    void onSelectionChanged();

    void refreshSelection();

    void setUpdating(boolean updating);

    void showLockState(boolean locked);

    void updateToolbar(boolean visible);

    void onEditCommitted();
}
