/*
 * Decodes a document with a structure string, a theme string and a tree of nodes. Each node holds
 * text, flags, a note, child nodes of the same type and a list of images, and getImageKey gives
 * each image a string key.
 */
package com.melnoro.ednet.retrofit.model.cloudfile;

import app.util.TextUtil;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MubuFileData implements Serializable {
    @SerializedName("structure")
    public String structure;
    @SerializedName("theme")
    public String theme;


    @SerializedName("nodes")
    public List<MubuNodeData> nodes;

    public static class MubuNodeData implements Serializable {
        @SerializedName("text")
        public String text;

        @SerializedName("id")
        public String id;

        @SerializedName("finish")
        public boolean finish;
        @SerializedName("heading")
        public int heading;
        @SerializedName("color")
        public String color;

        @SerializedName("modified")
        public long modified;

        @SerializedName("note")
        public String note;

        @SerializedName("collapsed")
        public boolean collapsed;

        /**
         * The tree is recursive: children use this same type, so its depth follows the JSON
         * nesting, and a leaf may have a null or empty list.
         */
        @SerializedName("children")
        public List<MubuNodeData> children;

        @SerializedName("images")
        public List<MubuImageData> images;
    }

    /**
     * shapeId is transient, so Gson skips it by default and Java deserialization resets it to 0.
     */
    public static class MubuImageData implements Serializable {
        @SerializedName("id")
        public String id;
        @SerializedName("uri")
        public String uri;

        @SerializedName("oh")
        public int oh;
        @SerializedName("ow")
        public int ow;
        @SerializedName("w")
        public int w;

        // 图片所在shape id
        public transient int shapeId;

        /**
         * Falls back from id to uri to the identity hash. Because hashCode is not overridden, two
         * copies of an image with blank id and uri get different keys.
         */
        public String getImageKey() {
            if (!TextUtil.isBlank(id))
                return id;
            if (!TextUtil.isBlank(uri))
                return uri;
            return "" + hashCode();
        }
    }

}
