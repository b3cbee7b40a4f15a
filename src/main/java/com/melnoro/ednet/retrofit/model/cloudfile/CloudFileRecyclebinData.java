/*
 * Recycle bin listing decoded by Gson: a file count plus a list of deleted objects. Each object
 * has a path, source, etag, size, timestamps, a type and a nested CloudFileInfoData.
 */
package com.melnoro.ednet.retrofit.model.cloudfile;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CloudFileRecyclebinData implements Serializable {

    /**
     * files_count is decoded on its own and is not checked against the size of objects.
     */
    @SerializedName("files_count")
    public int filesCount;
    @SerializedName("objects")
    public List<ObjectsData> objects;

    /**
     * This is a static nested class, so entries can be created without an enclosing
     * CloudFileRecyclebinData instance.
     */
    public static class ObjectsData implements Serializable {

        @SerializedName("id")
        public int id;
        @SerializedName("user_id")
        public int userId;
        @SerializedName("path")
        public String path;
        @SerializedName("src")
        public String src;
        @SerializedName("etag")
        public String etag;
        @SerializedName("size")
        public int size;
        @SerializedName("last_modified")
        public String lastModified;
        @SerializedName("object_type")
        public String objectType;
        @SerializedName("info")
        public CloudFileInfoData info;

        @SerializedName("deleted_at")
        public String deletedAt;
    }
}
