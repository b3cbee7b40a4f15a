/*
 * Holds four string values, each with a getter.
 */
package com.melnoro.ednet.retrofit.model.community;

import java.io.Serializable;

public class CopyToSelfData implements Serializable {
    public String lastModified;
    public String object;
    /**
     * Size is kept as a string, so any numeric use needs parsing by the caller.
     */
    public String size;
    public String eTag;

    public String getLastModified() {
        return lastModified;
    }

    public String getObject() {
        return object;
    }

    public String getSize() {
        return size;
    }

    public String geteTag() {
        return eTag;
    }
}
