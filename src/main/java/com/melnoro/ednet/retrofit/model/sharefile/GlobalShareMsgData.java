/*
 * Holds two candidate share addresses and picks one of them.
 */
package com.melnoro.ednet.retrofit.model.sharefile;

import android.text.TextUtils;

import java.io.Serializable;

public class GlobalShareMsgData implements Serializable {

    public String url;

    public String link;

    /**
     * Prefers link and falls back to url only when link is null or empty; the fallback may itself
     * be null.
     */
    public String getUrl() {
        if (TextUtils.isEmpty(link))
            return url;
        return link;
    }
}
