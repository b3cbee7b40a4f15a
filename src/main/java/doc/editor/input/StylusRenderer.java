/*
 * Contract for stylus handling on a page: gesture hooks for down, move, scroll, extra pointer and
 * up decide whether pen drawing continues, flags report and reset that state, and onDraw paints a
 * render bitmap at a scroll offset.
 */
package doc.editor.input;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import app.editor.control.PageListener;

public interface StylusRenderer {


    boolean isPenEditing();

    void finishPenStroke();

    boolean onScroll(MotionEvent event, PageListener listener);

    void onDown(MotionEvent event, PageListener pageListener);


    void setRenderBitmap(Bitmap pageRenderBitmap, Paint bitmapPaint);

    boolean handleMove(MotionEvent event, PageListener pageListener);

    void onPointerDown(MotionEvent event, PageListener pageListener);

    boolean consumeUpFlag();

    void resetDrawing();

    void onDraw(Canvas canvas, float scrollX, float scrollY);

    void onUp(MotionEvent event, PageListener pageListener);


    boolean canDraw();

    void setPenEditing(boolean isPenEdit);
}
