/*
 * Upload-related record decoded by Gson, in three groups: the stored file's info, the parts of the
 * address to post to, and signature data with its expiry and access id.
 */
package com.melnoro.ednet.retrofit.model.cloudfile;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CloudFileUploadData implements Serializable {

    //current uploaded file's info
    @SerializedName("id")
    public String fileCloudId;
    @SerializedName("user_id")
    public int userId;
    @SerializedName("obj")
    public String fileCloudPath;
    @SerializedName("obj_down_sign")
    public String objDownSign;
    @SerializedName("encrypt")
    public int encrypt;
    @SerializedName("size")
    public int size;
    @SerializedName("oss_version_dir")
    public String ossVersionDir;
    @SerializedName("img")
    public String img;
    @SerializedName("img_down_sign")
    public String imgDownSign;
    /**
     * down_exp is a string here, while exp below and the down_exp in CloudFileInfoData are ints.
     */
    @SerializedName("down_exp")
    public String downExp;

    //post url info of current uploaded
    @SerializedName("scheme")
    public String scheme;
    /**
     * scheme, host, path and query are kept as separate strings, as in CloudFileDownloadData, so
     * callers join them themselves.
     */
    @SerializedName("host")
    public String host;
    @SerializedName("path")
    public String path;
    @SerializedName("query")
    public String query;

    //sign info
    @SerializedName("img_up_sign")
    public String imgUpSign;
    @SerializedName("sign")
    public String sign;
    @SerializedName("exp")
    public int exp;
    @SerializedName("access_id")
    public String accessId;

}
