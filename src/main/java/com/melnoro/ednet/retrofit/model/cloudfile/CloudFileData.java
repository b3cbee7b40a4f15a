/*
 * Cloud file entry decoded by Gson, with an int size, publish as a plain string, a nested
 * CloudFileInfoData record and a top-level work_id.
 */
package com.melnoro.ednet.retrofit.model.cloudfile;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CloudFileData implements Serializable {

    @SerializedName("key")
    public String fileCloudPath;

    @SerializedName("size")
    public int fileCloudSize;

    public String eTag;
    public String lastModified;
    public String price;
    public String prefix;
    public String publish;
    public CloudFileInfoData info;
    public int work_id;
}
