/*
 * Recycle bin listing decoded by Gson: a count and a list of entries. Each entry has a location, a
 * size, timestamps, type strings and optional info, plus isFile and isFolder checks on its type.
 */
package com.melnoro.ednet.retrofit.model.cloudfile;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class RecycleBinFileListData implements Serializable {

    @SerializedName("files_count")
    public int filesCount;
    @SerializedName("objects")
    public List<RecycleBinFileData> recycleBinFileList;

    public static class RecycleBinFileData implements Serializable {

        @SerializedName("id")
        public int recycleId;
        @SerializedName("user_id")
        public int userId;
        @SerializedName("path")
        public String path;
        @SerializedName("src")
        public String fileCloudPath;
        @SerializedName("etag")
        public String eTag;
        @SerializedName("size")
        public int fileCloudSize;
        @SerializedName("last_modified")
        public String lastModified;
        @SerializedName("storage_class")
        public String storageClass;
        /**
         * object_type feeds both isFile and isFolder, while the separate type field below is not
         * used by them.
         */
        @SerializedName("object_type")
        public String fileType;
        @SerializedName("info")
        public InfoData info;
        @SerializedName("type")
        public String type;
        @SerializedName("deleted_at")
        public String deletedAt;

        /**
         * Needs both a non-null info and object_type "file". For example, a "file" entry with no
         * info is neither a file nor a folder.
         */
        public boolean isFile() {
            return info != null && Objects.equals("file", fileType);
        }

        public boolean isFolder() {
            // The comparison is null-safe, so a null fileType gives false, and info is not
            // required here.
            return Objects.equals("folder", fileType) ? true : false;
        }

        /**
         * This static nested class can be built without an enclosing entry, and its id is a
         * string, as in CloudFileInfoData.
         */
        public static class InfoData implements Serializable {
            @SerializedName("id")
            public String fileCloudId;
            @SerializedName("recycle_id")
            public int recycleId;
            @SerializedName("img")
            public String img;
            @SerializedName("img_down_sign")
            public String imgDownSign;
            @SerializedName("down_exp")
            public int downExp;
        }
    }

}
