// Stand-in for the Huawei stylus pen engine (not served here): the engine is not available and the handwriting view draws nothing.
package com.huawei.stylus.penengine.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** An empty view: no engine starts, so it never draws, loads or saves anything. */
public class HwHandWritingView extends View {
    public HwHandWritingView(Context context) {
        super(context);
    }

    public HwHandWritingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxPages(int maxPages) {
    }

    public void setPaintViewListener(IPaintViewListener listener) {
    }

    public void load(String path) {
    }

    public boolean save(String path) {
        return false;
    }

    public boolean isChanged() {
        return false;
    }

    public boolean canUndo() {
        return false;
    }

    public boolean canRedo() {
        return false;
    }

    public void undo() {
    }

    public void redo() {
    }

    public Rect getContentRange() {
        return new Rect();
    }

    public void getThumbnail(Bitmap bitmap, RectF clipRect) {
    }
}
