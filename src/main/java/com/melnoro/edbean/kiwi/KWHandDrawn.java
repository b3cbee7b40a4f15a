/*
 * A hand-drawn style record with a type, a gap, an angle and a width. All are boxed and start
 * null. Plain getters turn null into -1, and underscore getters return the raw value.
 */
package com.melnoro.edbean.kiwi;

import app.icons.Placeholder;

public class KWHandDrawn extends Placeholder {

    public KWHandDrawn() {
    }

    /**
     * The angle is an int and unset reads as -1, so a stored -1 must be checked through _getAngle.
     */
    public final int getAngle() {
        Integer i = this.angle;
        return i != null ? i : -1;
    }

    public final int getGap() {
        Integer i = this.gap;
        return i != null ? i : -1;
    }

    /**
     * The type is held as a long, unlike the other three ints.
     */
    public final long getType() {
        Long l = this.type;
        return l != null ? l : -1L;
    }

    public final int getWidth() {
        Integer i = this.width;
        return i != null ? i : -1;
    }

    public final void setType(long value) {
        this.type = value;
    }

    public final void setWidth(int value) {
        this.width = value;
    }

    public final Long _getType() {
        return this.type;
    }

    public final Integer _getAngle() {
        return this.angle;
    }

    public final void setAngle(int value) {
        this.angle = value;
    }

    public final Integer _getWidth() {
        return this.width;
    }

    /**
     * Returns null when the gap was never set.
     */
    public final Integer _getGap() {
        return this.gap;
    }

    public final void setGap(int value) {
        this.gap = value;
    }

    public Long type;
    public Integer gap;
    public Integer angle;
    public Integer width;
}
