/*
 * Holds the request body for a cloud file call: the object path, an encrypt flag, a platform tag
 * and a size, serialized by Gson under the keys in @SerializedName. Instances come only from
 * Builder, whose platform defaults to "mobile". newBuilder(copy) starts a builder from an existing
 * request.
 */
package com.melnoro.mindmaster.biz.cloudfile;

import com.melnoro.ednet.retrofit.model.BaseRequest;

import com.google.gson.annotations.SerializedName;

public class CloudFileRequest extends BaseRequest {


    @SerializedName("encrypt") public int encrypt;
    /**
     * Serialized under the key "obj" and filled from the builder's cloudFilePath.
     */
    @SerializedName("obj") public String cloudFilePathWithoutPersonal;
    /**
     * The JSON key is "palatform" as written, and renaming the annotation changes the field that
     * is sent.
     */
    @SerializedName("palatform") public String palatform;
    @SerializedName("size") public long size;

    public static CloudFileRequest.Builder newBuilder() {
        return new CloudFileRequest.Builder();
    }

    public String getCloudFilePathWithoutPersonal() {
        return cloudFilePathWithoutPersonal;
    }

    public int getEncrypt() {
        return encrypt;
    }

    public String getPalatform() {
        return palatform;
    }

    public long getSize() {
        return size;
    }

    /**
     * Private, so build() is the only way to create an instance.
     */
    private CloudFileRequest(CloudFileRequest.Builder builder) {
        encrypt = builder.encrypt;
        cloudFilePathWithoutPersonal = builder.cloudFilePath;
        palatform = builder.platform;
        size = builder.size;
    }

    /**
     * Copies all four values, so build() on the returned builder gives an equal request unless a
     * with-method changes one.
     */
    public static CloudFileRequest.Builder newBuilder(CloudFileRequest copy) {
        CloudFileRequest.Builder builder = new CloudFileRequest.Builder();
        builder.encrypt = copy.getEncrypt();
        builder.cloudFilePath = copy.getCloudFilePathWithoutPersonal();
        builder.platform = copy.getPalatform();
        builder.size = copy.getSize();
        return builder;
    }

    public static final class Builder {
        public int encrypt;
        public String cloudFilePath;
        public long size;
        /**
         * Stays "mobile" unless withPlatform replaces it, with null included.
         */
        public String platform = "mobile";

        public Builder() {
        }


        public CloudFileRequest build() {
            return new CloudFileRequest(this);
        }

        public CloudFileRequest.Builder withCloudFilePath(String val) {
            cloudFilePath = val;
            return this;
        }

        public CloudFileRequest.Builder withEncrypt(int val) {
            encrypt = val;
            return this;
        }

        public Builder withPlatform(String platform) {
            this.platform = platform;
            return this;
        }

        public Builder withSize(long val) {
            size = val;
            return this;
        }
    }
}
