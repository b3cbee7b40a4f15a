/*
 * A paint record with an index, a Color value, an int colour index, a tint and a refRGB value.
 * Boxed numbers read as -1 when unset, and underscore getters return them raw. clrVal is returned
 * as stored, possibly null.
 */
package com.melnoro.edbean.kiwi;

import app.icons.Placeholder;

public class KWPaint extends Placeholder {

    public KWPaint() {
    }

    public final int getTint() {
        Integer i = this.tint;
        return i != null ? i : -1;
    }

    /**
     * A stored refRGB whose packed value happens to be -1 cannot be told apart from unset here;
     * use _getRefRGB.
     */
    public final int getRefRGB() {
        Integer i = this.refRGB;
        return i != null ? i : -1;
    }

    public final void setTint(int value) {
        this.tint = value;
    }

    public final void setRefRGB(int value) {
        this.refRGB = value;
    }

    /**
     * Returns null until setClrVal is called; nothing here combines it with tint or clrIndex.
     */
    public final Color getClrVal() {
        return this.clrVal;
    }

    public final void setClrVal(Color value) {
        this.clrVal = value;
    }

    public final long getIdx() {
        Long l = this.idx;
        return l != null ? l : -1L;
    }

    public final void setIdx(long value) {
        this.idx = value;
    }

    /**
     * clrIndex is an int here, while KWColor keeps it as a long.
     */
    public final int getClrIndex() {
        Integer i = this.clrIndex;
        return i != null ? i : -1;
    }

    public final void setClrIndex(int value) {
        this.clrIndex = value;
    }

    public final Integer _getTint() {
        return this.tint;
    }

    public final Integer _getRefRGB() {
        return this.refRGB;
    }

    public final Long _getIdx() {
        return this.idx;
    }

    public final Integer _getClrIndex() {
        return this.clrIndex;
    }

    public Long idx;
    public Color clrVal;
    public Integer clrIndex;
    public Integer tint;
    public Integer refRGB;

}
