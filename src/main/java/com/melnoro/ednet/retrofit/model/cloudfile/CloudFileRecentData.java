/*
 * Recently opened file record with an id, an owner, an object id, an open time and a nested object
 * holding the path and size.
 */
package com.melnoro.ednet.retrofit.model.cloudfile;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Every field is private and has no accessor here, so only reflection such as Gson's fills or
 * reads them from outside.
 */
public class CloudFileRecentData implements Serializable {
    @SerializedName("id")
    private int id;
    @SerializedName("user_id")
    private int userId;
    @SerializedName("obj_id")
    private String fileCloudId;
    private String opened_at;

    private ObjBean obj;

    public static class ObjBean implements Serializable {
        @SerializedName("obj")
        private String fileCloudPath;
        @SerializedName("size")
        private int fileCloudSize;
    }
}
