/*
 * Holds one stored file or folder record (its ids, cloud location and size, local path, flags and
 * timestamps) and lets it pass between Android components as a Parcelable. The fields are public
 * and also reachable through getters and setters, so both styles touch the same state.
 * writeToParcel and the Parcel constructor must handle the fields in the same order, and CREATOR
 * relies on that to rebuild instances. equals and hashCode compare every field except createTime
 * and updateTime, and clone copies every field into a new instance.
 */
package com.melnoro.eddata2.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class MapFile implements Cloneable, Parcelable {
    public int fileId = 0;
    public int parentId = 0;
    public String fileCloudId;
    public String fileCloudPath;
    public String fileDisplayName;
    public long fileCloudSize;
    /**
     * Defaults to 0, which isFolder treats as a folder, so a freshly constructed record counts as
     * a folder until a type is set.
     */
    public int fileType = 0;
    public int encrypt;
    public String eTag;
    public int userId;
    public String fileLocalPath;
    /**
     * recycleFlag, recentFlag and delFlag are independent booleans; nothing in this class stops
     * more than one being set at once.
     */
    public boolean recycleFlag;
    public boolean recentFlag;
    public boolean delFlag;
    public long modifyTime;
    public long createTime;
    public long updateTime;
    public int workId;
    public int shareId;
    public String openedAt;
    public String dropboxRev;
    public int cloudType;

    /**
     * Builds an empty record to be filled field by field; reference fields stay null and numeric
     * fields stay zero.
     */
    public MapFile() {
    }

    public boolean isDelFlag() {
        return delFlag;
    }

    /**
     * Only type 0 is a folder; any other value, negative ones included, counts as a file.
     */
    public boolean isFolder() {
        return fileType == 0;
    }

    public boolean isRecentFlag() {
        return recentFlag;
    }

    public boolean isRecycleFlag() {
        return recycleFlag;
    }

    public void setCloudType(int cloudType) {
        this.cloudType = cloudType;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDelFlag(boolean delFlag) {
        this.delFlag = delFlag;
    }

    public void setEncrypt(int encrypt) {
        this.encrypt = encrypt;
    }

    public void setFileCloudId(String fileCloudId) {
        this.fileCloudId = fileCloudId;
    }

    public void setFileCloudPath(String fileCloudPath) {
        this.fileCloudPath = fileCloudPath;
    }

    public void setFileCloudSize(long fileCloudSize) {
        this.fileCloudSize = fileCloudSize;
    }

    public void setFileDisplayName(String fileDisplayName) {
        this.fileDisplayName = fileDisplayName;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public void setFileLocalPath(String fileLocalPath) {
        this.fileLocalPath = fileLocalPath;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    /**
     * Copies by hand instead of through Object.clone, so no CloneNotSupportedException can arise;
     * string fields share references, which is harmless because strings are immutable. A field
     * added to the class must also be copied here or clones will silently lose it.
     */
    @Override
    public MapFile clone() {
        MapFile other = new MapFile();
        other.fileId = fileId;
        other.parentId = parentId;
        other.fileCloudId = fileCloudId;
        other.fileCloudPath = fileCloudPath;
        other.fileDisplayName = fileDisplayName;
        other.fileCloudSize = fileCloudSize;
        other.fileType = fileType;
        other.encrypt = encrypt;
        other.eTag = eTag;
        other.userId = userId;
        other.fileLocalPath = fileLocalPath;
        other.recycleFlag = recycleFlag;
        other.recentFlag = recentFlag;
        other.delFlag = delFlag;
        other.modifyTime = modifyTime;
        other.createTime = createTime;
        other.updateTime = updateTime;
        other.workId = workId;
        other.shareId = shareId;
        other.openedAt = openedAt;
        other.dropboxRev = dropboxRev;
        other.cloudType = cloudType;
        return other;
    }

    public int getCloudType() {
        return cloudType;
    }


    public void setOpenedAt(String openedAt) {
        this.openedAt = openedAt;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MapFile)) return false;
        MapFile mapFile = (MapFile) o;
        // createTime and updateTime are left out, so two records differing only in those
        // timestamps are equal; string fields go through Objects.equals, so null matches null.
        return fileId == mapFile.fileId && parentId == mapFile.parentId && fileCloudSize == mapFile.fileCloudSize && fileType == mapFile.fileType && encrypt == mapFile.encrypt && userId == mapFile.userId && recycleFlag == mapFile.recycleFlag && recentFlag == mapFile.recentFlag && delFlag == mapFile.delFlag && modifyTime == mapFile.modifyTime && workId == mapFile.workId && shareId == mapFile.shareId && cloudType == mapFile.cloudType && Objects.equals(openedAt, mapFile.openedAt) && Objects.equals(fileCloudId, mapFile.fileCloudId) && Objects.equals(fileCloudPath, mapFile.fileCloudPath) && Objects.equals(fileDisplayName, mapFile.fileDisplayName) && Objects.equals(eTag, mapFile.eTag) && Objects.equals(fileLocalPath, mapFile.fileLocalPath) && Objects.equals(dropboxRev, mapFile.dropboxRev);
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public String getDropboxRev() {
        return dropboxRev;
    }

    public int getEncrypt() {
        return encrypt;
    }

    public void setRecentFlag(boolean recentFlag) {
        this.recentFlag = recentFlag;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, again skipping createTime and updateTime, so
        // equal records always share a hash code; keep both lists in step when fields change.
        return Objects.hash(fileId, parentId, fileCloudId, fileCloudPath, fileDisplayName, fileCloudSize, fileType, encrypt, eTag, userId, fileLocalPath, recycleFlag, recentFlag, delFlag, modifyTime, workId, shareId, openedAt, dropboxRev, cloudType);
    }

    public String getFileCloudId() {
        return fileCloudId;
    }

    public void setRecycleFlag(boolean recycleFlag) {
        this.recycleFlag = recycleFlag;
    }

    public String getFileCloudPath() {
        return fileCloudPath;
    }

    public void setShareId(int shareId) {
        this.shareId = shareId;
    }

    public long getFileCloudSize() {
        return fileCloudSize;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getFileDisplayName() {
        return fileDisplayName;
    }

    public int getFileId() {
        return fileId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getFileLocalPath() {
        return fileLocalPath;
    }

    public int getFileType() {
        return fileType;
    }

    public void setWorkId(int workId) {
        this.workId = workId;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setETag(String eTag) {
        this.eTag = eTag;
    }

    public String getOpenedAt() {
        return openedAt;
    }

    public int getParentId() {
        return parentId;
    }

    @Override
    public String toString() {
        // Lists every field, including the two timestamps that equals ignores.
        return "MapFile{" +
                "fileId=" + fileId +
                ", parentId=" + parentId +
                ", fileCloudId='" + fileCloudId + '\'' +
                ", fileCloudPath='" + fileCloudPath + '\'' +
                ", fileDisplayName='" + fileDisplayName + '\'' +
                ", fileCloudSize=" + fileCloudSize +
                ", fileType=" + fileType +
                ", encrypt=" + encrypt +
                ", eTag='" + eTag + '\'' +
                ", userId=" + userId +
                ", fileLocalPath='" + fileLocalPath + '\'' +
                ", recycleFlag=" + recycleFlag +
                ", recentFlag=" + recentFlag +
                ", delFlag=" + delFlag +
                ", modifyTime=" + modifyTime +
                ", createTime=" + createTime +
                ", updateTime=" + updateTime +
                ", workId=" + workId +
                ", shareId=" + shareId +
                ", openedAt='" + openedAt + '\'' +
                ", dropboxRev='" + dropboxRev + '\'' +
                ", cloudType='" + cloudType + '\'' +
                '}';
    }

    public int getShareId() {
        return shareId;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public int getUserId() {
        return userId;
    }


    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order is the wire format: the Parcel constructor reads values back by
        // position, so adding, removing or reordering a write without the same change there shifts
        // every later field.
        parcel.writeInt(this.fileId);
        parcel.writeInt(this.parentId);
        parcel.writeString(this.fileCloudId);
        parcel.writeString(this.fileCloudPath);
        parcel.writeString(this.fileDisplayName);
        parcel.writeLong(this.fileCloudSize);
        parcel.writeInt(this.fileType);
        parcel.writeInt(this.encrypt);
        parcel.writeString(this.eTag);
        parcel.writeInt(this.userId);
        parcel.writeString(this.fileLocalPath);
        // Booleans travel as ints, 1 for true and 0 for false.
        parcel.writeInt(this.recycleFlag ? 1 : 0);
        parcel.writeInt(this.recentFlag ? 1 : 0);
        parcel.writeInt(this.delFlag ? 1 : 0);
        parcel.writeLong(this.modifyTime);
        parcel.writeLong(this.createTime);
        parcel.writeLong(this.updateTime);
        parcel.writeInt(this.workId);
        parcel.writeInt(this.shareId);
        parcel.writeString(this.openedAt);
        parcel.writeString(this.dropboxRev);
        // Written last and read last, so fields appended after it leave earlier positions
        // unchanged.
        parcel.writeInt(cloudType);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    public int getWorkId() {
        return workId;
    }

    public String getETag() {
        return eTag;
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them.
     */
    public MapFile(Parcel in) {
        this.fileId = in.readInt();
        this.parentId = in.readInt();
        this.fileCloudId = in.readString();
        this.fileCloudPath = in.readString();
        this.fileDisplayName = in.readString();
        this.fileCloudSize = in.readLong();
        this.fileType = in.readInt();
        this.encrypt = in.readInt();
        this.eTag = in.readString();
        this.userId = in.readInt();
        this.fileLocalPath = in.readString();
        // Any value other than 1 becomes false, so the 0 written for false round-trips unchanged.
        this.recycleFlag = in.readInt() == 1;
        this.recentFlag = in.readInt() == 1;
        this.delFlag = in.readInt() == 1;
        this.modifyTime = in.readLong();
        this.createTime = in.readLong();
        this.updateTime = in.readLong();
        this.workId = in.readInt();
        this.shareId = in.readInt();
        this.openedAt = in.readString();
        this.dropboxRev = in.readString();
        this.cloudType = in.readInt();
    }

    /**
     * Required by the Parcelable contract; Android looks up this field by name to rebuild MapFile
     * instances and arrays of them from a Parcel.
     */
    public static final Parcelable.Creator<MapFile> CREATOR = new Parcelable.Creator<MapFile>() {
        @Override
        public MapFile createFromParcel(Parcel source) {
            return new MapFile(source);
        }

        @Override
        public MapFile[] newArray(int size) {
            // Returns an array of nulls for the caller to fill.
            return new MapFile[size];
        }
    };



}
