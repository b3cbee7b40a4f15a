/*
 * A character formatting record with a font size, family, text and background colours, an index
 * and a style value. Numeric fields are boxed, with -1 from the plain getters when unset. Family
 * and the colours come back as stored, possibly null.
 */
package com.melnoro.edbean.kiwi;

import app.icons.Placeholder;

public class CharFormat extends Placeholder {

    public CharFormat() {
    }

    public final long getIdx() {
        Long l = this.idx;
        return l != null ? l : -1L;
    }

    /**
     * style is a long value with -1 when unset; no bit meanings are checked here.
     */
    public final long getStyle() {
        Long l = this.style;
        return l != null ? l : -1L;
    }

    /**
     * Returns null when no font size was set, so a caller can inherit a size instead of using -1.
     */
    public final Integer _getFontSize() {
        return this.fontSize;
    }

    public final void setFontSize(int value) {
        this.fontSize = value;
    }

    /**
     * An unset size reads as -1, which is not a usable size, so check _getFontSize first.
     */
    public final int getFontSize() {
        Integer num = this.fontSize;
        return num != null ? num : -1;
    }

    /**
     * Null until setFamily is called.
     */
    public final String getFamily() {
        return this.family;
    }

    public final void setFamily(String value) {
        this.family = value;
    }

    public final Color getColor() {
        return this.color;
    }

    public final void setColor(Color value) {
        this.color = value;
    }

    public final Color getBgColor() {
        return this.bgColor;
    }

    public final void setBgColor(Color value) {
        this.bgColor = value;
    }

    public final Long _getIdx() {
        return this.idx;
    }

    public final void setIdx(long value) {
        this.idx = value;
    }

    public final Long _getStyle() {
        return this.style;
    }

    public final void setStyle(long value) {
        this.style = value;
    }

    public Integer fontSize;
    public String family;
    public Color color;
    public Color bgColor;
    public Long idx;
    public Long style;
}
