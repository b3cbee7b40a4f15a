/*
 * A named colour entry with an index, a colour index, a tint and a Color value. The boxed numbers
 * read as -1 when unset, and the underscore getters return them raw. The name and clrVal are
 * returned as stored.
 */
package com.melnoro.edbean.kiwi;

import app.icons.Placeholder;

public class KWColor extends Placeholder {

    public KWColor() {
    }

    public final long getIdx() {
        Long l = this.idx;
        return l != null ? l : -1L;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String value) {
        this.name = value;
    }

    /**
     * The tint is stored as is; -1 means unset, so check _getTint if -1 could be a real tint.
     */
    public final int getTint() {
        Integer i = this.tint;
        return i != null ? i : -1;
    }

    /**
     * clrIndex is a long here, while KWPaint keeps its clrIndex as an int.
     */
    public final long getClrIndex() {
        Long l = this.clrIndex;
        return l != null ? l : -1L;
    }

    /**
     * Null until setClrVal is called; no colour is derived from clrIndex or tint here.
     */
    public final Color getClrVal() {
        return this.clrVal;
    }

    public final void setClrVal(Color value) {
        this.clrVal = value;
    }

    public final Long _getIdx() {
        return this.idx;
    }

    public final void setIdx(long value) {
        this.idx = value;
    }

    public final Long _getClrIndex() {
        return this.clrIndex;
    }

    public final void setClrIndex(long value) {
        this.clrIndex = value;
    }

    public final Integer _getTint() {
        return this.tint;
    }

    public final void setTint(int value) {
        this.tint = value;
    }

    public Long idx;
    public String name;
    public Color clrVal;
    public Long clrIndex;
    public Integer tint;
}
