/*
 * A ScrollView that forwards each scroll change, new and old offsets, to one optional listener.
 */
package com.melnoro.mindmaster.view.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports each scroll offset to a listener.
 */
public class OffsetScrollView extends ScrollView {

    public interface OnScrollChangedListener {
        void onScrollChanged(OffsetScrollView scrollView, int x, int y, int oldx, int oldy);
    }

    public OnScrollChangedListener onScrollChangedListener;

    public OffsetScrollView(Context context) {
        super(context);
    }

    public OffsetScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScollChangedListener(OnScrollChangedListener listener) {
        this.onScrollChangedListener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // The ScrollView's own handling runs first, then the listener is told.
        super.onScrollChanged(x, y, oldx, oldy);
        if (onScrollChangedListener != null) {
            onScrollChangedListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
