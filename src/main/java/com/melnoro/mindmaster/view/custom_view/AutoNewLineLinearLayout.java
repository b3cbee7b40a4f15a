/*
 * Arranges its children in rows, starting a new row once the running row width reaches the width
 * the parent offers, with an optional cap on the number of rows. onMeasure does all the placement:
 * it measures each child at its natural size, works out its rectangle and stores it in childBounds
 * keyed by the child view. onLayout only applies those stored rectangles, so it depends on a
 * measure pass having run first, and any child left out of childBounds is hidden. The measured
 * height is the bottom of the lowest kept row.
 */
package com.melnoro.mindmaster.view.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Hashtable;

public class AutoNewLineLinearLayout extends LinearLayout {
    /**
     * Maps each child View to its ChildBounds; cleared and refilled by every onMeasure and read by
     * onLayout.
     */
    public Hashtable childBounds = new Hashtable();
    public int childLeft;
    public int childRight;
    /**
     * Horizontal gap between children; when above 0 it replaces the 8px gap from getChildLeft, and
     * the left padding is then not applied, so the first child starts at x 0.
     */
    public int childPadding;
    public int lineTop;
    public int lineBottom;
    /**
     * Row cap; any negative value means no cap, so with 2 every child that lands on row 3 or later
     * gets no bounds.
     */
    public int maxLines = -1;

    @Override
    public LayoutParams generateDefaultLayoutParams() {
        // onMeasure measures children with unspecified specs, so these 1x1 px defaults do not size
        // them here.
        return new LayoutParams(1, 1);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = this.getChildCount();

        for(int i = 0; i < childCount; ++i) {
            View view = this.getChildAt(i);
            // Children with stored bounds are made VISIBLE. Children without bounds, which are
            // those past maxLines, are set to GONE.
            ChildBounds bounds = (ChildBounds)this.childBounds.get(view);
            if (bounds != null) {
                view.setVisibility(View.VISIBLE);
                // Bounds are relative to this layout, so the l, t, r, b arguments are not needed.
                view.layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
            } else {
                view.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Index of the first child on the current row; getChildLeft walks back only as far as it.
        int fromIndex = 0;
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        this.childBounds.clear();
        int childCount = this.getChildCount();
        this.childLeft = 0;
        this.childRight = 0;
        // The first row starts 5px below the top.
        this.lineTop = 5;
        this.lineBottom = 0;
        int line = 1;
        int lineWidth = 0;
        int lineDistance = 0;

        for(int i = 0; i < childCount; ++i) {
            View child = this.getChildAt(i);
            // A spec of 0 is UNSPECIFIED with size 0, so each child takes its natural size
            // whatever the available width.
            child.measure(0, 0);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            lineWidth += childWidth;
            ChildBounds bounds = new ChildBounds();
            if (this.childPadding > 0) {
                this.childLeft += i != 0 ? this.childPadding : 0;
                lineWidth += i != 0 ? this.childPadding : 0;
            } else {
                // Example with left padding 0 and widths 40 and 50 on one row: child 1 gets
                // getChildLeft(1, 1) = 0 + 40 + 8 = 48, and since childRight was 40 the 8px gap is
                // added to lineWidth.
                this.childLeft = this.getChildLeft(i - fromIndex, i);
                if (this.childLeft > this.childRight) {
                    lineWidth += this.childLeft - this.childRight;
                }
            }

            this.childRight = this.childLeft + child.getMeasuredWidth();
            // Example with width 100, childPadding 10 and widths 60 and 50: the second child makes
            // lineWidth 120, so it moves to a new row at x 0; if the first row's tallest child is
            // 30 high, lineBottom is 35 and the new row's top is 45.
            if (lineWidth >= widthSize) {
                ++line;
                this.childLeft = 0;
                this.childRight = child.getMeasuredWidth() + 0;
                lineWidth = childWidth;
                // Each new line starts 10 below the bottom of the previous line.
                lineDistance = this.lineBottom + 10;
                fromIndex = i;
                this.lineTop = lineDistance;
            }

            // Rows past maxLines still advance the position but no longer grow lineBottom, so they
            // add nothing to the measured height.
            if (this.maxLines < 0 || this.maxLines >= line) {
                this.lineBottom = Math.max(this.lineBottom, this.lineTop + child.getMeasuredHeight());
                lineDistance = this.lineTop;
            }

            bounds.left = this.childLeft;
            bounds.top = lineDistance;
            bounds.right = this.childRight;
            bounds.bottom = lineDistance + childHeight;
            if (this.maxLines < 0 || this.maxLines >= line) {
                this.childBounds.put(child, bounds);
            }

            this.childLeft = this.childRight;
            lineDistance = this.lineTop;
        }

        // The height is lineBottom alone; no bottom padding is added.
        this.setMeasuredDimension(widthSize, this.lineBottom);
    }

    // Left edge of a child: left padding plus the widths of the preceding children on its line, 8px apart
    public int getChildLeft(int fromPosition, int toPosition) {
        return fromPosition > 0 ? this.getChildLeft(fromPosition - 1, toPosition - 1) + this.getChildAt(--toPosition).getMeasuredWidth() + 8 : this.getPaddingLeft();
    }

    public void setChildPadding(int padding) {
        this.childPadding = padding;
    }

    public void setLines(int value) {
        this.maxLines = value;
    }

    public AutoNewLineLinearLayout(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public class ChildBounds {
        public int bottom;
        public int left;
        public int right;
        public int top;


        public ChildBounds() {
        }
    }
}
