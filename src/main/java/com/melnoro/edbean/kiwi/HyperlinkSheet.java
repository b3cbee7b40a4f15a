/*
 * Groups hyperlinks with the position of their icon. The coordinates are nullable Floats read as
 * -1 when unset, and the array is returned as stored.
 */
package com.melnoro.edbean.kiwi;

import app.icons.Placeholder;

public class HyperlinkSheet extends Placeholder {

    public HyperlinkSheet() {
    }

    /**
     * Returns the stored array itself, or null if setHypers was never called.
     */
    public final Hyperlink[] getHypers() {
        return this.hypers;
    }

    /**
     * -1f comes back both when Y is unset and when -1 was stored; _getIconPosY tells them apart.
     */
    public final float getIconPosY() {
        Float f = this.iconPosY;
        return f != null ? f : -1f;
    }

    public final float getIconPosX() {
        Float f = this.iconPosX;
        return f != null ? f : -1f;
    }

    public final void setIconPosY(float value) {
        this.iconPosY = value;
    }

    public final void setIconPosX(float value) {
        this.iconPosX = value;
    }

    public final Float _getIconPosX() {
        return this.iconPosX;
    }

    public final Float _getIconPosY() {
        return this.iconPosY;
    }

    public final void setHypers(Hyperlink[] value) {
        this.hypers = value;
    }

    public Float iconPosX;
    public Float iconPosY;

    public Hyperlink[] hypers;
}
