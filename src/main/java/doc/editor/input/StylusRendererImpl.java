/*
 * Tracks a stylus gesture on tablets and forwards each touch event to the PageListener with a flag
 * saying whether it may draw. A single-pointer scroll that the listener accepts turns on pen
 * editing; moves then recompute the draw flag per event, a second pointer turns drawing off for
 * the rest of the gesture, and up re-enables it and, while pen editing, leaves a one-shot flag for
 * consumeUpFlag. On phones every method except setPenEditing does nothing and returns false.
 */
package doc.editor.input;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import app.editor.control.PageListener;
import app.util.AppLogger;
import app.util.DeviceState;

public class StylusRendererImpl implements StylusRenderer {

    public boolean penEditing = false;
    /**
     * Whether the current event may draw; starts true, cleared by a second pointer or
     * finishPenStroke, and set again by onUp.
     */
    public boolean drawEnabled = true;
    /**
     * Set by onUp while pen editing and cleared by the first consumeUpFlag call that sees it.
     */
    public boolean pendingUp = false;
    public Bitmap bitmap;
    public Paint paint;

    @Override
    public boolean isPenEditing() {
        if (!DeviceState.getInstance().isTabletFlag()) {
            return false;
        }
        return this.penEditing;
    }

    @Override
    public void finishPenStroke() {
        if (!DeviceState.getInstance().isTabletFlag()) {
            return;
        }
        // Ending a stroke also blocks drawing until onUp or resetDrawing turns it back on.
        if (this.penEditing) {
            this.drawEnabled = false;
            this.penEditing = false;
        }
    }

    @Override
    public void setRenderBitmap(Bitmap bitmap, Paint paint) {
        if (!DeviceState.getInstance().isTabletFlag()) {
            return;
        }

        AppLogger.logInfo("DOKIT", "render2.0 stylus invalidate");
        this.bitmap = bitmap;
        this.paint = paint;
    }


    @Override
    public boolean handleMove(MotionEvent event, PageListener listener) {
        if (!DeviceState.getInstance().isTabletFlag()) {
            return false;
        }

        if (listener == null) {
            return false;
        }

        if (this.penEditing) {
            // Multi-touch never draws; a finger draws only if the listener allows
            // finger drawing; other tools always do.
            if (event.getPointerCount() > 1) {
                this.drawEnabled = false;
            } else if (event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER) {
                if (!listener.isFingerDrawEnabled()) {
                    this.drawEnabled = false;
                } else {
                    this.drawEnabled = true;
                }
            } else {
                this.drawEnabled = true;
            }
            AppLogger.logInfo("DOKIT", "render2.0 stylus actionMove");
            return listener.onStylusEvent(event, this.drawEnabled);
        }

        // Outside pen editing, a one-pointer move is reported as handled only while drawing is
        // off, for example after onPointerDown earlier in the gesture.
        return !this.drawEnabled && event.getPointerCount() == 1;
    }


    @Override
    public void onPointerDown(MotionEvent event, PageListener listener) {
        if (!DeviceState.getInstance().isTabletFlag()) {
            return;
        }

        if (this.penEditing && listener != null) {
            AppLogger.logInfo("DOKIT", "render2.0 stylus actionPointerDown");
            listener.onStylusEvent(event, false);
        }
        this.drawEnabled = false;
    }


    @Override
    public boolean consumeUpFlag() {
        if (!DeviceState.getInstance().isTabletFlag()) {
            return false;
        }

        if (this.pendingUp) {
            this.pendingUp = false;
            return true;
        }
        return false;
    }

    @Override
    public void resetDrawing() {
        if (!DeviceState.getInstance().isTabletFlag()) {
            return;
        }
        if (!this.penEditing) {
            this.drawEnabled = true;
        }
    }

    @Override
    public void onDraw(Canvas canvas, float scrollX, float scrollY) {
        if (!DeviceState.getInstance().isTabletFlag()) {
            return;
        }
        if (this.bitmap != null) {
            AppLogger.logInfo("DOKIT", "render2.0 stylus onDraw");
            canvas.save();
            // Draws the stored bitmap with its top-left corner at the scroll offsets, using the
            // stored paint.
            canvas.drawBitmap(this.bitmap, scrollX, scrollY, paint);
            canvas.restore();
        }
    }

    @Override
    public void onUp(MotionEvent event, PageListener listener) {
        if (!DeviceState.getInstance().isTabletFlag()) {
            return;
        }
        if (listener != null && event.getPointerCount() == 1) {
            AppLogger.logInfo("DOKIT", "render2.0 stylus actionUp");
            // Example: a pen gesture where a second finger touched sends false here, since
            // drawEnabled was cleared; the field is reset to true just after.
            listener.onStylusEvent(event, this.penEditing && this.drawEnabled);
            if (this.penEditing) {
                this.pendingUp = true;
            }
        }
        this.drawEnabled = true;
    }


    @Override
    public boolean canDraw() {
        if (!DeviceState.getInstance().isTabletFlag()) {
            return false;
        }
        return this.drawEnabled;
    }


    @Override
    public boolean onScroll(MotionEvent event, PageListener listener) {
        if (!DeviceState.getInstance().isTabletFlag()) {
            return false;
        }
        // Multi-pointer scrolls are never forwarded; pen editing starts only when the listener
        // returns true for a single-pointer scroll.
        if (event.getPointerCount() != 1) {
            return false;
        }
        AppLogger.logInfo("DOKIT", "render2.0 stylus onScroll=" + event.toString());
        if (listener == null || !listener.onStylusEvent(event, this.drawEnabled)) {
            return false;
        }
        AppLogger.logInfo("DOKIT", "render2.0 stylus onScroll");
        this.penEditing = true;
        return true;
    }

    @Override
    public void onDown(MotionEvent event, PageListener pageListener) {
        if (!DeviceState.getInstance().isTabletFlag()) {
            return;
        }
        // Down events report the current draw flag; events with more than one pointer are not
        // forwarded.
        if (pageListener != null && event.getPointerCount() == 1) {
            AppLogger.logInfo("DOKIT", "render2.0 stylus onDown");
            pageListener.onStylusEvent(event, this.drawEnabled);
        }
    }

    @Override
    public void setPenEditing(boolean isPenEditing) {
        // Unlike the other methods this setter also works on phones, but isPenEditing still
        // reports false there.
        this.penEditing = isPenEditing;

    }

}
