/*
 * For each visible child of a RecyclerView, strokes a vertical line through the horizontal centre
 * of a marker drawable, dashed when dashIntervals is set, and leaves lineGap clear above and below
 * the marker. It then draws the marker and, when backgroundColor is non-zero, fills the
 * bottomInset strip under the child. getItemOffsets reserves leftInset and bottomInset for every
 * item. Fields are read on each draw, and marker is used without a null check, so it must be set
 * before drawing.
 */
package app.ui.decor;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DashedDividerDecoration extends RecyclerView.ItemDecoration {

    public int leftInset;
    public int bottomInset;
    public float[] dashIntervals;
    public Paint paint;

    public int backgroundColor = 0xFF999999;

    public int lineColor = 0xFF999999;

    /**
     * Pixels left clear between each line end and the marker's top or bottom edge.
     */
    public float lineGap = 10;

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public Drawable marker;

    public void setBottomInset(int bottomInset) {
        this.bottomInset = bottomInset;
    }

    public void setMarker(Drawable marker) {
        this.marker = marker;
    }

    public void setMarkerSize(int markerSize) {
        this.markerSize = markerSize;
    }

    public int markerSize;

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setMarkerLeft(int markerLeft) {
        this.markerLeft = markerLeft;
    }

    public int markerLeft;

    public void setMarkerOffset(int markerTopOffset) {
        this.markerTopOffset = markerTopOffset;
    }

    public int markerTopOffset;

    public void setLeftInset(int leftInset) {
        this.leftInset = leftInset;
    }

    public void setDashIntervals(float[] dashIntervals) {
        this.dashIntervals = dashIntervals;
    }

    public DashedDividerDecoration() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View view = parent.getChildAt(i);
            int viewTop = view.getTop();
            int viewBottom = view.getBottom();

            // Set up the dash effect
            if (dashIntervals != null) {
                DashPathEffect dashPathEffect = new DashPathEffect(dashIntervals, 0);
                paint.setPathEffect(dashPathEffect);
            }
            paint.setStrokeWidth(2);
            paint.setStrokeCap(Paint.Cap.ROUND);  // Setting stroke cap to round line ends
            paint.setColor(lineColor);
            paint.setStyle(Paint.Style.STROKE);
            // Child index 0 gets no segment above its marker, and the last child gets none below.
            // Example: markerLeft 20, markerSize 24, markerTopOffset 30, lineGap 10 and top 100
            // put the upper segment at x 32 from y 100 to 120, and the lower one from y 164 down.
            if (i != 0) {
                c.drawLine(markerLeft + markerSize / 2f, viewTop, markerLeft + markerSize / 2f, viewTop + markerTopOffset - lineGap, paint);
            }
            if (i != childCount - 1) {
                c.drawLine(markerLeft + markerSize / 2f, viewTop + markerTopOffset + markerSize + lineGap,
                        markerLeft + markerSize / 2f, viewBottom, paint);
            }
            // reset clears the stroke style, dash effect and anti-aliasing, so the background is
            // filled rather than outlined and no dash carries over to the next child.
            // Anti-aliasing is then turned back on by hand.
            paint.reset();
            paint.setAntiAlias(true);

            // Draw the marker image

            marker.setBounds(markerLeft, viewTop + markerTopOffset, markerLeft + markerSize, viewTop + markerTopOffset + markerSize);
            marker.draw(c);

            if (backgroundColor != 0) {
                paint.setColor(backgroundColor);
                c.drawRect(parent.getPaddingLeft() + leftInset, viewBottom,
                        parent.getWidth() - parent.getPaddingRight(),
                        viewBottom + bottomInset, paint);
            }
        }

    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every position gets the same offsets, and nothing is reserved on top or right.
        outRect.set(leftInset, 0, 0, bottomInset);
    }



}
