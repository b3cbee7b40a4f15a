/*
 * Cloud file entry decoded by Gson, with nested publish and info records and its size kept as a
 * string.
 */
package com.melnoro.ednet.retrofit.model.cloudfile;

import app.util.TextUtil;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AwsCloudFileData implements Serializable {

    @SerializedName("key")
    public String fileCloudPath;

    @SerializedName("size")
    public String fileCloudSize;

    public String eTag;
    public String lastModified;
    public String storageSize;
    public String price;
    public String prefix;
    public AwsPublishData publish;
    public AwsCloudFileInfoData info;

    /**
     * Converts the string size to a long through TextUtil.parseLongSafe and leaves the raw
     * fileCloudSize field unchanged.
     */
    public long getFileCloudSize(){
        return TextUtil.parseLongSafe(fileCloudSize);
    }
}
