package com.melnoro.ednet.retrofit.model.cloudfile;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Download target of a reverted version: a full url, or scheme, host, path and query to build it from, and the file's etag.
 */
public class WorkVersionData implements Serializable {
    @SerializedName("url")
    public String url;

    @SerializedName("etag")
    public String etag;

    @SerializedName("scheme")
    public String scheme;

    @SerializedName("host")
    public String host;

    @SerializedName("path")
    public String path;

    @SerializedName("query")
    public String query;

    public String getUrl() {
        return url;
    }

    public String getEtag() {
        return etag;
    }

    public String getScheme() {
        return scheme;
    }

    public String getHost() {
        return host;
    }

    public String getPath() {
        return path;
    }

    public String getQuery() {
        return query;
    }
}
