/*
 * Carries one downloaded image's data: its key, URL, original width and height, target width and
 * height, and local file path, plus the status and msg fields inherited from BaseResponse. It is
 * built through Builder, whose public fields are set directly or by chained with-methods.
 * newBuilder(copy) starts a builder holding every value of an existing instance. The built object
 * stays mutable through its setters.
 */
package com.melnoro.mindmaster.biz.multidl;

import com.melnoro.ednet.retrofit.model.BaseResponse;

public class DownloadImageData extends BaseResponse {
    private String key;
    private String url;
    /**
     * 图片宽度
     */
    private int width;
    /**
     * 图片高度
     */
    private int height;
    /**
     * 目标宽度
     */
    private int targetWidth;
    /**
     * 目标高度
     */
    private int targetHeight;
    /**
     * 文件路径
     */
    private String path;

    /**
     * Starts an empty builder, with ints at 0 and strings null.
     */
    public static DownloadImageData.Builder newBuilder() {
        return new DownloadImageData.Builder();
    }

    public int getHeight() {
        return this.height;
    }

    public String getKey() {
        return this.key;
    }

    public String getPath() {
        return this.path;
    }

    public int getTargetHeight() {
        return this.targetHeight;
    }

    public int getTargetWidth() {
        return this.targetWidth;
    }

    public String getUrl() {
        return this.url;
    }

    public int getWidth() {
        return this.width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setTargetHeight(int targetHeight) {
        this.targetHeight = targetHeight;
    }

    public void setTargetWidth(int targetWidth) {
        this.targetWidth = targetWidth;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Fills the image fields through the setters and writes status and msg straight into the
     * inherited fields; being private, it is reached only through build().
     */
    private DownloadImageData(DownloadImageData.Builder builder) {
        setKey(builder.key);
        setUrl(builder.url);
        setWidth(builder.width);
        setHeight(builder.height);
        setTargetWidth(builder.targetWidth);
        setTargetHeight(builder.targetHeight);
        setPath(builder.path);
        status = builder.status;
        msg = builder.msg;
    }

    /**
     * Copies all nine values, status and msg included, so a built result matches the source until
     * a with-method or field write changes the builder.
     */
    public static DownloadImageData.Builder newBuilder(DownloadImageData copy) {
        DownloadImageData.Builder builder = new DownloadImageData.Builder();
        builder.key = copy.getKey();
        builder.url = copy.getUrl();
        builder.width = copy.getWidth();
        builder.height = copy.getHeight();
        builder.targetWidth = copy.getTargetWidth();
        builder.targetHeight = copy.getTargetHeight();
        builder.path = copy.getPath();
        builder.status = copy.getStatus();
        builder.msg = copy.getMsg();
        return builder;
    }

    /**
     * Each build() reads the builder's current fields, so one builder can make several instances,
     * and later changes do not touch ones already built.
     */
    public static final class Builder {
        public String key;
        public String url;
        public int width;
        public int height;
        public int targetWidth;
        public int targetHeight;
        public String path;
        /**
         * Status and message, passed on to the inherited BaseResponse fields.
         */
        public String status;
        public String msg;

        public Builder() {
        }


        public DownloadImageData build() {
            return new DownloadImageData(this);
        }

        public DownloadImageData.Builder withHeight(int val) {
            height = val;
            return this;
        }

        public DownloadImageData.Builder withKey(String val) {
            key = val;
            return this;
        }

        public DownloadImageData.Builder withMsg(String val) {
            msg = val;
            return this;
        }

        public DownloadImageData.Builder withPath(String val) {
            path = val;
            return this;
        }

        public DownloadImageData.Builder withStatus(String val) {
            status = val;
            return this;
        }

        public DownloadImageData.Builder withTargetWidth(int val) {
            targetWidth = val;
            return this;
        }

        public DownloadImageData.Builder withUrl(String val) {
            url = val;
            return this;
        }

        public DownloadImageData.Builder withWidth(int val) {
            width = val;
            return this;
        }
    }
}
