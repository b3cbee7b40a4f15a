/*
 * A point holding an x and a y value of type KWReal, each null until its setter is called and
 * returned as stored.
 */
package com.melnoro.edbean.kiwi;

import app.icons.Placeholder;

public class KWPoint extends Placeholder {

    public KWPoint() {
    }

    public final KWReal getX() {
        return this.x;
    }

    public final void setX(KWReal value) {
        this.x = value;
    }

    public final KWReal getY() {
        return this.y;
    }

    public final void setY(KWReal value) {
        this.y = value;
    }

    public KWReal x;
    public KWReal y;
}
