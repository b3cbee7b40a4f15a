/*
 * A line formatting record with an index, a stroke width, a line pattern, begin and end arrow
 * codes, a line cap code and a nested KWPaint. Numeric fields are boxed, with -1 from the plain
 * getters when unset and the raw value from the underscore getters. The paint is returned as
 * stored, possibly null.
 */
package com.melnoro.edbean.kiwi;

import app.icons.Placeholder;

public class KWLineFormat extends Placeholder {
    public KWLineFormat() {
    }

    public final long getIdx() {
        Long l = this.idx;
        return l != null ? l : -1L;
    }

    /**
     * An unset stroke width reads as -1f rather than 0, so callers should check _getStrokeWidth
     * before drawing with it.
     */
    public final float getStrokeWidth() {
        Float f = this.strokeWidth;
        return f != null ? f : -1f;
    }

    public final long getLinePattern() {
        Long l = this.linePattern;
        return l != null ? l : -1L;
    }

    /**
     * The end and begin arrow codes are stored separately, so each end can be set on its own.
     */
    public final int getEndArrow() {
        Integer i = this.endArrow;
        return i != null ? i : -1;
    }

    public final int getBeginArrow() {
        Integer i = this.beginArrow;
        return i != null ? i : -1;
    }

    /**
     * The cap code is returned as stored, with no range check here.
     */
    public final int getLineCap() {
        Integer i = this.lineCap;
        return i != null ? i : -1;
    }

    public final void setLineCap(int value) {
        this.lineCap = value;
    }

    /**
     * Null until setPaint is called; the line's colour data lives in this nested object.
     */
    public final KWPaint getPaint() {
        return this.paint;
    }

    public final void setPaint(KWPaint value) {
        this.paint = value;
    }

    public final Long _getIdx() {
        return this.idx;
    }

    public final void setIdx(long value) {
        this.idx = value;
    }

    public final Float _getStrokeWidth() {
        return this.strokeWidth;
    }

    public final void setStrokeWidth(float value) {
        this.strokeWidth = value;
    }

    public final Long _getLinePattern() {
        return this.linePattern;
    }

    public final void setLinePattern(long value) {
        this.linePattern = value;
    }

    public final Integer _getEndArrow() {
        return this.endArrow;
    }

    public final void setEndArrow(int value) {
        this.endArrow = value;
    }

    public final Integer _getBeginArrow() {
        return this.beginArrow;
    }

    public final void setBeginArrow(int value) {
        this.beginArrow = value;
    }

    public final Integer _getLineCap() {
        return this.lineCap;
    }

    /**
     * All fields start null, so a fresh instance reports -1 from every numeric getter and null
     * from getPaint.
     */
    public Long idx;
    public Float strokeWidth;
    public Long linePattern;
    public Integer endArrow;
    public Integer beginArrow;
    public Integer lineCap;
    public KWPaint paint;
}
