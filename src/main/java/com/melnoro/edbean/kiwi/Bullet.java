/*
 * A bullet record with an index, a bullet indent and a bullet code, each a nullable boxed number.
 * Plain getters map an unset value to -1 and underscore getters return it raw.
 */
package com.melnoro.edbean.kiwi;

import app.icons.Placeholder;

public class Bullet extends Placeholder {

    public Bullet() {
    }

    /**
     * -1 is returned for an unset index as well as a stored -1; _getIndex tells them apart.
     */
    public final long getIndex() {
        Long l = this.index;
        return l != null ? l : -1L;
    }

    public final int getBuIndent() {
        Integer i = this.buIndent;
        return i != null ? i : -1;
    }

    /**
     * The code is returned as stored, with no range check here.
     */
    public final int getBullet() {
        Integer i = this.bullet;
        return i != null ? i : -1;
    }

    public final Long _getIndex() {
        return this.index;
    }

    public final void setIndex(long value) {
        this.index = value;
    }

    /**
     * Gives null when the indent was never set, for callers that need to skip the attribute.
     */
    public final Integer _getBuIndent() {
        return this.buIndent;
    }

    public final void setBuIndent(int value) {
        this.buIndent = value;
    }

    public final Integer _getBullet() {
        return this.bullet;
    }

    public final void setBullet(int value) {
        this.bullet = value;
    }

    public Long index;
    public Integer buIndent;
    public Integer bullet;
}
