package com.melnoro.mindmaster.view.custom_view.color_picker;

import android.content.res.ColorStateList;

/**
 * Builds colour state lists for tints. Callers pass one colour per state: normal, pressed,
 * focused and disabled (the same colour four times gives a plain tint).
 */
public class ColorPalette {

    public static ColorStateList createColorStateList(int normal, int pressed, int focused, int unable) {
        int[][] states = new int[][]{
                {android.R.attr.state_pressed, android.R.attr.state_enabled},
                {android.R.attr.state_focused, android.R.attr.state_enabled},
                {-android.R.attr.state_enabled},
                {}
        };
        return new ColorStateList(states, new int[]{pressed, focused, unable, normal});
    }
}
