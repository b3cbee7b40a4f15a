/*
 * Recently opened file record with a recent id, an owner, an object id and an open time, plus the
 * full file info nested under the obj key.
 */
package com.melnoro.ednet.retrofit.model.cloudfile;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RecentFileData implements Serializable {
    @SerializedName("id")
    public int recentId;
    @SerializedName("user_id")
    public int userId;
    @SerializedName("obj_id")
    public String fileCloudId;
    @SerializedName("opened_at")
    public String openedAt;
    @SerializedName("obj")
    public CloudFileInfoData cloudFileInfoData;

    /**
     * Embeds cloudFileInfoData through its own toString, and a null record prints as null.
     */
    @Override
    public String toString() {
        return "RecentFileData{" +
                "recentId=" + recentId +
                ", userId=" + userId +
                ", fileCloudId='" + fileCloudId + '\'' +
                ", openedAt='" + openedAt + '\'' +
                ", cloudFileInfoData=" + cloudFileInfoData +
                '}';
    }
}
