/*
 * Carries the scheme, host, path and query of a download address, plus a signature, an access id
 * and an int expiry, all decoded by Gson. Assembling them into an address is left to callers.
 */
package com.melnoro.ednet.retrofit.model.cloudfile;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CloudFileDownloadData implements Serializable {
    @SerializedName("scheme")
    public String scheme;

    @SerializedName("host")
    public String host;

    @SerializedName("path")
    public String path;

    @SerializedName("query")
    public String query;

    @SerializedName("sign")
    public String sign;

    @SerializedName("access_id")
    public String accessId;

    @SerializedName("exp")
    public int exp;
}
