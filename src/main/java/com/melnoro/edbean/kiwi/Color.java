/*
 * An RGBA colour with each channel held as a nullable Integer. It can be built empty or unpacked
 * from a packed ARGB int. Plain getters return -1 for a null channel, and underscore getters
 * return the raw value.
 */
package com.melnoro.edbean.kiwi;

import app.icons.Placeholder;

public class Color extends Placeholder {

    /**
     * Only alpha gets a default, so a no-argument Color reads 255 for alpha and -1 for red, green
     * and blue until they are set.
     */
    public Color() {
        this.alpha = 255;
    }

    /**
     * Each channel is masked to 0–255. For 0x80FF0000 that gives alpha 128, red 255, green 0 and
     * blue 0.
     */
    public Color(int argb) {
        // The mask matters because >> keeps the sign: without it, 0x80FF0000 >> 24 would give
        // -128, not 128.
        this.alpha = argb >> 24 & 0xFF;
        this.red = argb >> 16 & 0xFF;
        this.green = argb >> 8 & 0xFF;
        this.blue = argb & 0xFF;
    }

    public final int getRed() {
        Integer i = this.red;
        return i != null ? i : -1;
    }

    public final int getGreen() {
        Integer i = this.green;
        return i != null ? i : -1;
    }

    public final int getBlue() {
        Integer i = this.blue;
        return i != null ? i : -1;
    }

    public final int getAlpha() {
        Integer i = this.alpha;
        return i != null ? i : -1;
    }

    public final Integer _getRed() {
        return this.red;
    }

    /**
     * Setters store any int; values outside 0–255 are not clamped.
     */
    public final void setRed(int value) {
        this.red = value;
    }

    public final Integer _getGreen() {
        return this.green;
    }

    public final void setGreen(int value) {
        this.green = value;
    }

    public final Integer _getBlue() {
        return this.blue;
    }

    public final void setBlue(int value) {
        this.blue = value;
    }

    public final Integer _getAlpha() {
        return this.alpha;
    }

    public final void setAlpha(int value) {
        this.alpha = value;
    }

    public Integer alpha;
    public Integer red;
    public Integer green;
    public Integer blue;
}
