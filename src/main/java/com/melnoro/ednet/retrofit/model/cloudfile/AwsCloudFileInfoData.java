/*
 * Detailed file record decoded by Gson: a numeric id and owner, an object path, a long size,
 * download and image signature strings, an expiry value and a recycle id. getFileId and toString
 * turn it into text for callers.
 */
package com.melnoro.ednet.retrofit.model.cloudfile;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AwsCloudFileInfoData implements Serializable {

    @SerializedName("id")
    public int fileCloudId;
    @SerializedName("user_id")
    public int userId;
    @SerializedName("obj")
    public String fileCloudPath;

    /**
     * size and down_exp are longs here, while CloudFileInfoData uses ints for the same keys.
     */
    @SerializedName("size")
    public long fileCloudSize;

    public String obj_down_sign;
    public int encrypt;
    @SerializedName("img")
    public String img;
    @SerializedName("img_down_sign")
    public String imgDownSign;

    @SerializedName("down_exp")
    public long downExp;

    @SerializedName("recycle_id")
    public int recycleId;

    /**
     * Converts the int id to text, so 42 becomes "42".
     */
    public String getFileId() {
        return String.valueOf(fileCloudId);
    }

    public int getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        // Lists the fields in declaration order, leaving out fileCloudSize, under the
        // CloudFileInfoData label.
        return "CloudFileInfoData{" +
                "fileCloudId='" + fileCloudId + '\'' +
                ", userId=" + userId +
                ", fileCloudPath='" + fileCloudPath + '\'' +
                ", obj_down_sign='" + obj_down_sign + '\'' +
                ", encrypt=" + encrypt +
                ", img='" + img + '\'' +
                ", imgDownSign='" + imgDownSign + '\'' +
                ", downExp=" + downExp +
                ", recycleId=" + recycleId +
                '}';
    }
}
