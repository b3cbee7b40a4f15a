/*
 * Holds the pieces of a signed share address along with its policy, signature, id and exp.
 */
package com.melnoro.ednet.retrofit.model.sharefile;

import java.io.Serializable;

public class ShareSignData implements Serializable {
    public String host;
    public String uri;
    public String path;
    public String id;
    public String policy;
    public String sign;
    public int exp;

    public String getHost() {
        return host;
    }

    public String getUri() {
        return uri;
    }

    public String getPath() {
        return path;
    }

    public String getId() {
        return id;
    }

    public String getPolicy() {
        return policy;
    }

    public String getSign() {
        return sign;
    }

    public int getExp() {
        return exp;
    }

    /**
     * Joins host, a slash, path and uri with no separator between path and uri, so host h, path p
     * and uri /u give h/p/u; a null part appears as the text null.
     */
    public String getSharePath() {
        return host + "/" + path + uri;
    }
}
