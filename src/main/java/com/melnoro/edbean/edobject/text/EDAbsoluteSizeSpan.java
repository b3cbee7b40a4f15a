/*
 * A text-size span whose size is the given size times the scale, divided by the screen density and
 * passed as a dip value; it also keeps the unscaled size.
 */
package com.melnoro.edbean.edobject.text;

import android.text.style.AbsoluteSizeSpan;

import app.sector.geom.ScreenScale;

public final class EDAbsoluteSizeSpan extends AbsoluteSizeSpan {
    public EDAbsoluteSizeSpan(float size, float scale) {
        // The int cast truncates the result: size 12, scale 1.5 and density 2 give 18 / 2 = 9 dip.
        super((int) ((scale * size) / ScreenScale.getDensity()), true);
        this.size = 0.0f;
        setSize(size);
    }

    public float size;

    public float getBaseSize() {
        return this.size;
    }

    public void setSize(float size) {
        this.size = size;
    }
}
