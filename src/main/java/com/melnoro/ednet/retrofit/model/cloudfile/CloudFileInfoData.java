/*
 * File record decoded by Gson with a string id, an int owner, an object path, an int size,
 * signature strings, an expiry and a recycle id. RecentFileData and CloudFileRecyclebinData nest
 * it.
 */
package com.melnoro.ednet.retrofit.model.cloudfile;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CloudFileInfoData implements Serializable {
    /**
     * The id is a string here, while AwsCloudFileInfoData reads the same key as an int.
     */
    @SerializedName("id")
    public String fileCloudId;
    @SerializedName("user_id")
    public int userId;
    @SerializedName("obj")
    public String fileCloudPath;
    public String obj_down_sign;
    public int encrypt;
    @SerializedName("size")
    public int fileCloudSize;
    @SerializedName("img")
    public String img;
    @SerializedName("img_down_sign")
    public String imgDownSign;

    /**
     * down_exp is an int here, while AwsCloudFileInfoData holds it as a long.
     */
    @SerializedName("down_exp")
    public int downExp;

    @SerializedName("recycle_id")
    public int recycleId;
    
    @Override
    public String toString() {
        // Prints each field except fileCloudSize, and RecentFileData's toString embeds this
        // output.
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
