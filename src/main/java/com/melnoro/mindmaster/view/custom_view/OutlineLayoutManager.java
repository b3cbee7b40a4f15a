/*
 * Adds horizontal scrolling over the base layout manager by shifting every laid-out child left by
 * a shared scrollOffset. Callers register each item's width with putItemWidth and drop it with
 * removeItem. The widest item sets maxItemWidth, and scrollOffset is kept between 0 and
 * maxItemWidth minus the screen width. scrollHorizontallyBy moves children already on screen.
 * layoutDecoratedWithMargins applies the same offset to children laid out later and reports the
 * shifted position to an optional LayoutListener.
 */
package com.melnoro.mindmaster.view.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.util.ScreenUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OutlineLayoutManager extends MyLinearLayoutManager {
    public LayoutListener layoutListener;
    public int screenWidth;
    public int scrollOffset = 0;
    public int maxItemWidth;
    public ConcurrentHashMap<Integer, Integer> itemWidths;

    public OutlineLayoutManager(Context context) {
        super(context);
        init(context);
    }

    public OutlineLayoutManager(Context context, AttributeSet attributeSet, int i, int j) {
        super(context, attributeSet, i, j);
        init(context);
    }

    @Override
    public void addView(View child, int index) {
        super.addView(child, index);
        // The clamps run in this order so that when the widest item is narrower than the screen,
        // the negative upper bound is overridden and the offset lands on 0.
        scrollOffset = Math.min(scrollOffset, maxItemWidth - screenWidth);
        scrollOffset = Math.max(scrollOffset, 0);
    }

    @Override
    public boolean canScrollHorizontally() {
        return itemWidths.size() > 0;
    }

    public void removeItem(int key) {
        if (itemWidths.size() > 0) {
            Integer itemWidth = itemWidths.remove(key);
            if (itemWidths.size() > 0) {
                // The max only has to be rescanned when the removed item was the widest. Removing
                // the last item resets the offset but leaves maxItemWidth as it was.
                if (itemWidth != null && itemWidth >= maxItemWidth) {
                    maxItemWidth = 0;
                    for (Map.Entry<Integer, Integer> entry : itemWidths.entrySet()) {
                        maxItemWidth = maxItemWidth < entry.getValue() ? entry.getValue() : maxItemWidth;
                    }
                    scrollOffset = Math.min(scrollOffset, maxItemWidth - screenWidth);
                    scrollOffset = Math.max(0, scrollOffset);
                }
            } else {
                scrollOffset = 0;
            }
        }
    }

    public int getMaxItemWidth() {
        return maxItemWidth;
    }

    @Override
    public void layoutDecoratedWithMargins(View child, int left, int top, int right, int bottom) {
        left -= scrollOffset;
        super.layoutDecoratedWithMargins(child, left, top, right, bottom);
        if (layoutListener != null) {
            layoutListener.onLayout(child, left, top, right, bottom);
        }
    }

    public void putItemWidth(int key, int value) {
        // maxItemWidth only grows here, even when a key is put again with a smaller width.
        if (value > maxItemWidth) {
            maxItemWidth = value;
        }
        itemWidths.put(key, value);
    }

    public final void init(Context context) {
        screenWidth = ScreenUtils.getScreenWidth(context);
        itemWidths = new ConcurrentHashMap<>();
    }

    public void setLayoutListener(LayoutListener layoutListener) {
        this.layoutListener = layoutListener;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // With max 1500 and screen 1080 the offset range is 0..420, so at offset 400 a dx of 50 is
        // clipped to 20. The full dx is returned in every branch.
        if (maxItemWidth < screenWidth) {
            return dx;
        }
        int offset = dx;
        if (scrollOffset + dx < 0) {
            offset = -scrollOffset;
        } else if (scrollOffset + dx > maxItemWidth - screenWidth) {
            offset = maxItemWidth - screenWidth - scrollOffset;
        }
        scrollOffset += offset;
        offsetChildrenHorizontal(-offset);
        return dx;
    }

    public interface LayoutListener {
        void onLayout(View child, int left, int top, int right, int bottom);
    }
}
