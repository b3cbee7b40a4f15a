/*
 * Wraps a single share link read through getLink, with no fallback to another field.
 */
package com.melnoro.ednet.retrofit.model.sharefile;

import java.io.Serializable;

public class ShareMsgData implements Serializable {

    public String link;

    public String getLink() {
        return link;
    }
}
