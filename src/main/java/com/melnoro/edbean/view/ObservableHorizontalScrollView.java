/*
 * Extends the platform horizontal scroll view so that one registered listener hears every scroll
 * change. onScrollChanged lets the base class update first, then forwards the new and old offsets
 * to the listener if one is set.
 */
package com.melnoro.edbean.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * detect scroll helper class
 */
public class ObservableHorizontalScrollView extends HorizontalScrollView
{
    public ScrollViewListener scrollListener = null;

    public ObservableHorizontalScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void onScrollChanged(int xNew, int yNew, int xOld, int yOld)
    {
        super.onScrollChanged(xNew, yNew, xOld, yOld);

        // With no listener, scrolling behaves as usual and nothing is reported; setting another
        // listener replaces the previous one.
        if (scrollListener != null)
        {
            scrollListener.onScrolled(this, xNew, yNew, xOld, yOld);
        }
    }

    public void setScrollViewListener(ScrollViewListener scrollListener)
    {
        this.scrollListener = scrollListener;
    }

    public interface ScrollViewListener
    {
        void onScrolled(ObservableHorizontalScrollView scrollView, int x, int y, int oldx, int oldy);
    }
}
