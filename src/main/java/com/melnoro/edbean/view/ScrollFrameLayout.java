/*
 * Frame layout that animates scrolling of its first WebView child. scrollByOffset starts the
 * Scroller from that child's current scroll position and invalidates. computeScroll, called by the
 * framework while drawing, then moves the child to the scroller's current point and requests
 * another redraw until computeScrollOffset reports the scroll finished.
 */
package com.melnoro.edbean.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Scroller;

public class ScrollFrameLayout extends FrameLayout {

    public Scroller scroller;

    public ScrollFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller(context);
    }

    public final void initScroller(Context context) {
        scroller = new Scroller(context);
    }

    @Override
    public void computeScroll(){
        if (scroller.computeScrollOffset()){
            // Only the first WebView child follows the scroller
            for (int index = 0; index < getChildCount(); index++) {
                if (getChildAt(index) != null && getChildAt(index) instanceof WebView) {
                    getChildAt(index).scrollTo(scroller.getCurrX(), scroller.getCurrY());
                    getChildAt(index).postInvalidate();
                    break;
                }
            }
        }
    }

    /**
     * Scrolls the first WebView child by the given offset, animated through the scroller that
     * computeScroll steps.
     */
    public void scrollByOffset(int dx, int dy) {
        for (int index = 0; index < getChildCount(); index++) {
            if (getChildAt(index) instanceof WebView) {
                // For example, a child at scrollY 200 given dy 300 animates to 500 over the
                // Scroller's default duration.
                scroller.startScroll(getChildAt(index).getScrollX(), getChildAt(index).getScrollY(), dx, dy);
                invalidate();
                break;
            }
        }
    }
}
