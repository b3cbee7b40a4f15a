/*
 * A block formatting record with an index, alignment, line height, margins, indent and two
 * colours. Every numeric field is boxed and starts null. Each plain getter unboxes its field or
 * returns -1 when it is null. Each underscore getter returns the raw field, so callers can skip
 * attributes that were never set. The colours have no default and come back as stored, possibly
 * null.
 */
package com.melnoro.edbean.kiwi;

import app.icons.Placeholder;

public class BlockFormat extends Placeholder {

    public BlockFormat() {
    }

    /**
     * An unset idx reads as -1, so -1 cannot be told apart from a stored -1 without _getIdx.
     */
    public final long getIdx() {
        Long l = this.idx;
        return l != null ? l : -1L;
    }

    /**
     * The underscore getters give null for unset fields; use them to tell an unset value from a
     * real -1.
     */
    public final Integer _getAlign() {
        return this.align;
    }

    public final Float _getBottomMargin() {
        return this.bottomMargin;
    }

    public final Float _getIndent() {
        return this.indent;
    }

    public final Float _getLeftMargin() {
        return this.leftMargin;
    }

    public final Integer _getLineH() {
        return this.lineH;
    }

    public final Float _getRightMargin() {
        return this.rightMargin;
    }

    public final Float _getTopMargin() {
        return this.topMargin;
    }

    /**
     * Unset margins read as -1f rather than 0f, so a caller adding margins should check
     * _getBottomMargin first.
     */
    public final float getBottomMargin() {
        Float f = this.bottomMargin;
        return f != null ? f : -1f;
    }

    public final float getIndent() {
        Float f = this.indent;
        return f != null ? f : -1f;
    }

    public final int getLineH() {
        Integer i = this.lineH;
        return i != null ? i : -1;
    }

    public final float getTopMargin() {
        Float f = this.topMargin;
        return f != null ? f : -1f;
    }

    public final float getLeftMargin() {
        Float f = this.leftMargin;
        return f != null ? f : -1f;
    }

    public final float getRightMargin() {
        Float f = this.rightMargin;
        return f != null ? f : -1f;
    }

    /**
     * The returned code is stored as is; no range is checked here.
     */
    public final int getAlign() {
        Integer num = this.align;
        return num != null ? num : -1;
    }

    /**
     * Returns null until setBgColor is called.
     */
    public final Color getBgColor() {
        return this.bgColor;
    }

    public final void setBgColor(Color value) {
        this.bgColor = value;
    }

    public final Color getColor() {
        return this.color;
    }

    public final void setColor(Color value) {
        this.color = value;
    }

    public final Long _getIdx() {
        return this.idx;
    }

    public final void setIdx(long value) {
        this.idx = value;
    }

    public final void setBottomMargin(float value) {
        this.bottomMargin = value;
    }

    public final void setIndent(float value) {
        this.indent = value;
    }

    public final void setLineH(int value) {
        this.lineH = value;
    }

    public final void setTopMargin(float value) {
        this.topMargin = value;
    }

    public final void setLeftMargin(float value) {
        this.leftMargin = value;
    }

    public final void setRightMargin(float value) {
        this.rightMargin = value;
    }

    public final void setAlign(int value) {
        this.align = value;
    }

    /**
     * All fields start null, so a fresh instance reports -1 from every numeric getter.
     */
    public Long idx;
    public Integer align;
    public Float bottomMargin;
    public Float indent;
    public Integer lineH;
    public Float topMargin;
    public Float leftMargin;
    public Float rightMargin;
    public Color bgColor;
    public Color color;
}
