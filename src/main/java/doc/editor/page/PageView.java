/*
 * Declares the page surface the editor drives: loading and attaching a document, undo, redo and
 * saving, edit mode and selection, view plumbing such as layout, size and posted runnables,
 * JavaScript evaluation, scrolling, zoom and coordinate mapping, and teardown. The input handlers
 * here use only a few members: refreshPage and getPageListener from DefaultPageActionListener, and
 * the whole view passed to TextEditUtil.saveEdit.
 */
package doc.editor.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;

import app.editor.control.EditorController;
import app.editor.control.PageListener;
import app.mindmap.doc.editor.PageViewListener;
import app.pattern.editor.EditCallback;
import app.mindmap.textedit.EDShapeEditController;
import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.DiagramShape;

public interface PageView {
    void handleTouch(MotionEvent event);

    void loadDocument(DiagramShape shape);

    DiagramPage getDocument();

    boolean canUndo();

    void undo();

    boolean isDirty();

    void flush();

    boolean isLoaded();

    /**
     * Takes a bitmap and paint, the same pair StylusRenderer.setRenderBitmap accepts.
     */
    void renderBitmap(Bitmap bitmap, Paint paint);

    void release();

    /**
     * DefaultPageActionListener calls this on tablets when an event carries a shape.
     */
    void refreshPage();

    void invalidateView();

    boolean hasPendingChanges();

    void enterEditMode();

    void commitEdit();

    void clearSelection();

    void redo();

    void save();

    void finishEditing();

    void clearHistory();

    void setFullScreenMode(boolean isFullScreen);

    Context getContext();

    View getView();

    void scrollTo(int x, int scrollExtra);

    /**
     * Callers here check the result for null before use, so implementations may return null.
     */
    PageListener getPageListener();

    void setPageListener(PageListener pageListener);

    void setEDShapeEditController(EDShapeEditController controller);

    void setDocAider(EditorController docAider);

    void refreshView();

    void pause();

    void setNeedShowBubbleMenu(boolean needShowBubbleMenu);

    boolean isTouchEnabled();

    void setActiveInputType(int i);

    EDShapeEditController getEDShapeEditController();

    EditorController getDocAider();

    void setEditStates(boolean isEditing);

    boolean isSaving();

    /**
     * The script result comes back through the callback rather than as a return value.
     */
    void evaluateJavascript(String script, ValueCallback<String> callback);

    void setPageIndex(int pageIndex);

    void setLayoutParams(ViewGroup.LayoutParams layoutParams);

    ViewGroup.LayoutParams getLayoutParams();

    int getWidth();

    int getHeight();

    /**
     * Scroll offsets as floats, the form StylusRenderer.onDraw takes for its offsets.
     */
    float getMScrollX();

    float getMScrollY();

    void close();

    boolean isEditable();

    float getZoom();

    void setZoomLevel(float zoomLevel);

    void setShowSwapPageFlag(int flag);

    boolean isSwapPageShown();

    void setScreenHeight(int screenHeight);

    void setScreenWidth(int screenWidth);

    PageViewListener getViewListener();

    void setScrollOffset(float scrollX, float scrollY);

    void setBubbleListener(EditCallback editCallback);

    RectF mapRect(RectF shapeRect);

    void setMargins(int i, int i1, int i2, int i3);

    PointF mapPoint(float x, float y);

    void setAnimationDuration(long animationDuration);

    boolean post(Runnable runnable);

    boolean postDelayed(Runnable showInputRunnable, long stateRelease);

    void releaseResources();

    void detachView();

    void clearCache(boolean includeDiskFiles);

    void attachDocument(DiagramShape diagramShape);

    void exitEditMode();

    void reset();

    /**
     * Shares its name and argument with StylusRenderer.setPenEditing.
     */
    void setPenEditing(boolean isPenEditing);
}
