/*
 * A hyperlink record holding a description, an address with relative and sub-address parts, a
 * name, extra information, an index, a default flag and a type code. Strings come back as stored,
 * possibly null. Boxed fields read as -1, or false for the flag, when unset. Underscore getters
 * return the raw value.
 */
package com.melnoro.edbean.kiwi;

import app.icons.Placeholder;

public class Hyperlink extends Placeholder {
    /**
     * The string fields have no defaults and stay null until set.
     */
    public String description;
    public String addr;
    public String name;
    public String extraInfo;
    /**
     * idx, isDefault and type are boxed so that "never set" can be told apart from a real value.
     */
    public Long idx;
    public Boolean isDefault;
    public Integer type;
    public String relatAddr;
    public String subAddr;

    public Hyperlink() {
    }

    public final String getDescription() {
        return this.description;
    }

    public final void setDescription(String value) {
        this.description = value;
    }

    public final String getAddr() {
        return this.addr;
    }

    public final void setAddr(String value) {
        this.addr = value;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String value) {
        this.name = value;
    }

    public final String getExtraInfo() {
        return this.extraInfo;
    }

    public final void setExtraInfo(String value) {
        this.extraInfo = value;
    }

    public final long getIdx() {
        Long l = this.idx;
        return l != null ? l : -1L;
    }

    public final void setIdx(long value) {
        this.idx = value;
    }

    /**
     * An unset flag reads as false, the same as a stored false; _getIsDefault returns null for
     * unset.
     */
    public final boolean getIsDefault() {
        Boolean b = this.isDefault;
        return b != null ? b : false;
    }

    public final void setIsDefault(boolean value) {
        this.isDefault = value;
    }

    /**
     * The code is returned as stored, with no range check here; unset reads as -1.
     */
    public final int getType() {
        Integer i = this.type;
        return i != null ? i : -1;
    }

    public final void setType(int value) {
        this.type = value;
    }

    public final String getRelatAddr() {
        return this.relatAddr;
    }

    public final void setRelatAddr(String value) {
        this.relatAddr = value;
    }

    public final String getSubAddr() {
        return this.subAddr;
    }

    public final void setSubAddr(String value) {
        this.subAddr = value;
    }

    /**
     * These raw getters return null for fields that were never set.
     */
    public final Long _getIdx() {
        return this.idx;
    }

    public final Boolean _getIsDefault() {
        return this.isDefault;
    }

    public final Integer _getType() {
        return this.type;
    }
}
