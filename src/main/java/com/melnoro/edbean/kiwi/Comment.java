/*
 * A comment record holding author email and name, text, a date as a long, and a width and height.
 * Numeric fields are boxed, with -1 from the plain getters when unset and the raw value from the
 * underscore getters. The strings come back as stored, possibly null.
 */
package com.melnoro.edbean.kiwi;

import app.icons.Placeholder;

public class Comment extends Placeholder {

    public Comment() {
    }

    /**
     * An unset date reads as -1; the long is returned as stored, with no conversion.
     */
    public final long getDate() {
        Long l = this.date;
        return l != null ? l : -1L;
    }

    /**
     * Unset height and width read as -1f, so check the underscore getters before using them as
     * sizes.
     */
    public final float getHeight() {
        Float f = this.height;
        return f != null ? f : -1f;
    }

    public final float getWidth() {
        Float f = this.width;
        return f != null ? f : -1f;
    }

    public final String getEmail() {
        return this.email;
    }

    public final void setEmail(String value) {
        this.email = value;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String value) {
        this.name = value;
    }

    /**
     * Returns null until setText is called.
     */
    public final String getText() {
        return this.text;
    }

    public final void setText(String value) {
        this.text = value;
    }

    public final Long _getDate() {
        return this.date;
    }

    public final void setDate(long value) {
        this.date = value;
    }

    public final Float _getHeight() {
        return this.height;
    }

    public final void setHeight(float value) {
        this.height = value;
    }

    public final Float _getWidth() {
        return this.width;
    }

    public final void setWidth(float value) {
        this.width = value;
    }

    public String email;
    public String name;
    public String text;
    public Long date;
    public Float height;
    public Float width;
}
