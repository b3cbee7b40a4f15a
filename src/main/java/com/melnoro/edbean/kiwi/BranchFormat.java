/*
 * A branch formatting record with an index, IDs for the arrow, colour, fill colour and line
 * pattern, a size, int and float forms of thickness and width, and two colours. Numeric fields are
 * boxed and start null. Plain getters return -1 or -1f for null, and underscore getters return the
 * raw value. Colours are returned as stored.
 */
package com.melnoro.edbean.kiwi;

import app.icons.Placeholder;

public class BranchFormat extends Placeholder {

    public BranchFormat() {
    }

    public final long getIdx() {
        Long l = this.idx;
        return l != null ? l : -1L;
    }

    /**
     * arrowID, colorID and fillColorID are plain longs with -1 for unset; they are separate from
     * the Color objects held in color and fill.
     */
    public final long getArrowID() {
        Long l = this.arrowID;
        return l != null ? l : -1L;
    }

    public final long getColorID() {
        Long l = this.colorID;
        return l != null ? l : -1L;
    }

    public final long getFillColorID() {
        Long l = this.fillColorID;
        return l != null ? l : -1L;
    }

    /**
     * Unlike KWLineFormat, the pattern here has only the defaulting getter and _getLinePattern;
     * the field is stored as a long.
     */
    public final long getLinePattern() {
        Long l = this.linePattern;
        return l != null ? l : -1L;
    }

    public final float getSize() {
        Float f = this.size;
        return f != null ? f : -1f;
    }

    /**
     * thickness and thicknessF are separate fields; neither getter falls back to the other, so
     * setting only thicknessF still leaves getThickness at -1.
     */
    public final int getThickness() {
        Integer i = this.thickness;
        return i != null ? i : -1;
    }

    public final float getThicknessF() {
        Float f = this.thicknessF;
        return f != null ? f : -1f;
    }

    /**
     * Same rule as thickness: width and widthF are independent, each reading -1 when only the
     * other was set.
     */
    public final int getWidth() {
        Integer i = this.width;
        return i != null ? i : -1;
    }

    public final float getWidthF() {
        Float f = this.widthF;
        return f != null ? f : -1f;
    }

    /**
     * Size, thickness and width have underscore getters that return null for unset values; idx and
     * the IDs have them further down.
     */
    public final Float _getSize() {
        return this.size;
    }

    public final Integer _getThickness() {
        return this.thickness;
    }

    public final Float _getThicknessF() {
        return this.thicknessF;
    }

    public final Integer _getWidth() {
        return this.width;
    }

    public final Float _getWidthF() {
        return this.widthF;
    }

    /**
     * color and fill are independent of colorID and fillColorID; setting one does not update the
     * other.
     */
    public final Color getColor() {
        return this.color;
    }

    public final void setColor(Color value) {
        this.color = value;
    }

    public final Color getFill() {
        return this.fill;
    }

    public final void setFill(Color value) {
        this.fill = value;
    }

    public final Long _getIdx() {
        return this.idx;
    }

    public final void setIdx(long value) {
        this.idx = value;
    }

    public final Long _getArrowID() {
        return this.arrowID;
    }

    public final void setArrowID(long value) {
        this.arrowID = value;
    }

    public final Long _getColorID() {
        return this.colorID;
    }

    public final void setColorID(long value) {
        this.colorID = value;
    }

    public final Long _getFillColorID() {
        return this.fillColorID;
    }

    public final void setFillColorID(long value) {
        this.fillColorID = value;
    }

    public final Long _getLinePattern() {
        return this.linePattern;
    }

    public final void setLinePattern(long value) {
        this.linePattern = value;
    }

    public final void setSize(float value) {
        this.size = value;
    }

    public final void setThickness(int value) {
        this.thickness = value;
    }

    public final void setThicknessF(float value) {
        this.thicknessF = value;
    }

    public final void setWidth(int value) {
        this.width = value;
    }

    public final void setWidthF(float value) {
        this.widthF = value;
    }

    /**
     * Every field starts null, so each defaulting getter reports -1 on a fresh instance.
     */
    public Long idx;
    public Long arrowID;
    public Long colorID;
    public Long fillColorID;
    public Float size;
    public Integer thickness;
    public Float thicknessF;
    public Integer width;
    public Long linePattern;
    public Float widthF;
    public Color color;
    public Color fill;
}
