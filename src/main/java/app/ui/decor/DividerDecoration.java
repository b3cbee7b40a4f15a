/*
 * Reserves dividerHeight pixels under each item and paints a strip there for every visible child
 * of a RecyclerView. The two-argument constructor loads the theme's android:listDivider drawable.
 * The four-argument one also sets a custom height and a solid fill paint. When both exist, the
 * drawable is drawn first and the fill rectangle is drawn over it. drawHorizontal places the strip
 * to the right of each child instead, spanning the parent's padded height.
 */
package app.ui.decor;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class DividerDecoration extends RecyclerView.ItemDecoration {

    public static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    public Drawable divider;
    public int orientation;
    public int dividerHeight = 2;
    public Paint paint;

    public DividerDecoration(Context context, int orientation) {
        // Only the two LinearLayoutManager orientation constants pass; anything else throws before
        // any field is set.
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("请输入正确的参数！");
        }
        this.orientation = orientation;

        // The TypedArray is recycled right after the read. divider stays null when the theme
        // defines no listDivider, and drawing then skips it.
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        a.recycle();
    }

    public DividerDecoration(Context context, int orientation, int dividerHeight, int color) {
        this(context, orientation);
        //如果有自定义，则用自定义的
        this.dividerHeight = dividerHeight;
        // A paint is created only here, so a two-argument instance draws only the theme drawable,
        // since a null paint skips the rectangle.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // The super call's result is overwritten. The bottom offset is 2 pixels unless the
        // four-argument constructor changed dividerHeight.
        outRect.set(0, 0, 0, dividerHeight);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(canvas, parent, state);
        // A VERTICAL list gets drawVertical, a strip below each child; any other value also gets a
        // strip below.
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(canvas, parent);
        } else {
            drawVertical(canvas, parent);
        }
    }

    /**
     * 在每个 item 下方绘制分割线
     *
     * @param canvas
     * @param parent
     */
    public final void drawVertical(Canvas canvas, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childSize = parent.getChildCount();
        for (int i = 0; i < childSize; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Example: child bottom 200, bottomMargin 4 and dividerHeight 2 give a strip from y
            // 204 to 206, between the padded left and right edges.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + dividerHeight;
            //如果有自定义定划线，则用自定义的
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }
            if (paint != null) {
                canvas.drawRect(left, top, right, bottom, paint);
            }
        }
    }

    /**
     * 在每个 item 右侧绘制分割线
     *
     * @param canvas
     * @param parent
     */
    public final void drawHorizontal(Canvas canvas, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
        final int childSize = parent.getChildCount();
        for (int i = 0; i < childSize; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Mirrors the vertical case on x: a right edge of 300 with no margin and dividerHeight
            // 2 fills x 300 to 302.
            int left = child.getRight() + params.rightMargin;
            int right = left + dividerHeight;
            //如果有自定义定划线，则用自定义的
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }
            if (paint != null) {
                canvas.drawRect(left, top, right, bottom, paint);
            }

        }
    }
}
