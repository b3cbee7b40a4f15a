/*
 * Holds one attachment entry: a name and a nullable resource index. getResIdx turns an unset index
 * into -1, and _getResIdx returns the raw boxed value so callers can tell an unset index from a
 * stored one.
 */
package com.melnoro.edbean.kiwi;

import app.icons.Placeholder;

public class Attachment extends Placeholder {

    public Attachment() {
    }

    public final long getResIdx() {
        Long l = this.resIdx;
        return l != null ? l : -1L;
    }

    public final String getName() {
        return this.name;
    }

    /**
     * Returns null when unset, unlike getResIdx.
     */
    public final Long _getResIdx() {
        return this.resIdx;
    }

    public final void setResIdx(long value) {
        this.resIdx = value;
    }

    public final void setName(String value) {
        this.name = value;
    }

    public Long resIdx;
    public String name;
}
