/*
 * Adapts ColorPickerView to a listener that only hears color changes.
 * setOnColorPickerChangeListener wraps it in a ColorPickerListener whose start and stop callbacks
 * do nothing.
 */
package com.melnoro.mindmaster.view.custom_view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The hue bar of ColorPickerView for panels that only follow the picked color.
 */
public class ColorPickerView2 extends ColorPickerView {

    public interface OnColorPickerChangeListener {
        void onColorChanged(ColorPickerView2 picker, int color);
    }

    public ColorPickerView2(Context context) {
        super(context);
    }

    public ColorPickerView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces any listener set on the parent class. The given listener is called on each color
     * change without a null check, so it must not be null.
     */
    public void setOnColorPickerChangeListener(final OnColorPickerChangeListener listener) {
        setOnColorPickerChangeListener(new ColorPickerListener() {
            @Override
            public void onColorChanged(ColorPickerView picker, int color) {
                listener.onColorChanged(ColorPickerView2.this, color);
            }

            @Override
            public void onStartTrackingTouch(ColorPickerView picker) {
            }

            @Override
            public void onStopTrackingTouch(ColorPickerView picker) {
            }
        });
    }
}
