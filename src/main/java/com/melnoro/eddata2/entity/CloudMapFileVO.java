/*
 * Value object for a map file that adds list, publishing and transfer fields to MapFile. Instances
 * come from Builder, either filled with with-methods or seeded from a MapFile by fromMapFile. The
 * Builder constructor copies the builder's fields across and passes its file status into
 * cloudType. clone copies fields directly, including some the builder does not carry. The
 * Parcelable methods write the base fields through MapFile and then this class's fields in one
 * fixed order, which the Parcel constructor reads back. Publish state is kept as a string that the
 * isPublish checks compare.
 */
package com.melnoro.eddata2.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CloudMapFileVO extends MapFile implements Cloneable, Parcelable {

    /**
     * These are public, static and not final, so any code can reassign them; the OPEN_TYPE
     * constants keep the values copied at class initialization.
     */
    public static int STATE_UNSET = 0;
    public static int STATE_LOCAL = 1;
    public static int STATE_CLOUD = 2;
    public static int STATE_SYNCING = 3;
    public static int STATE_SYNCED = 4;
    public static int STATE_FAILED = 5;

    /**
     * Compared against pass, visible and pending by the isPublish checks; null or empty matches
     * none of them.
     */
    public String publish;
    /**
     * Stays -1 until setProgress is called; the Builder constructor does not touch it, so built
     * instances start at -1.
     */
    public int progress = -1;
    /**
     * Stays 0 until setOpenType is called; neither the builder nor fromMapFile sets it, though
     * clone and the parcel keep it.
     */
    public int openType;
    /**
     * The Builder constructor overwrites this empty default with the builder's price, which is
     * null unless withPrice was called.
     */
    public String price = "";
    public int recentId;
    public int recycleId;
    public boolean shouldRename;
    /**
     * getDeleteAtMillis expects this in yyyy-MM-dd HH:mm:ss form.
     */
    public String deleteAt;
    public String importFilePath;

    public CloudMapFileVO() {
    }

    /**
     * A null MapFile yields an empty builder. Otherwise each base field is copied through the
     * static setters, and publish, price, recentId, recycleId, deleteAt and importFilePath stay
     * unset.
     */
    public static Builder fromMapFile(MapFile mapFile) {
        Builder builder = builder();
        if (mapFile == null) return builder;
        Builder.setFileId(builder, mapFile.getFileId());
        Builder.setParentId(builder, mapFile.getParentId());
        Builder.setFileCloudId(builder, mapFile.getFileCloudId());
        Builder.setFileCloudPath(builder, mapFile.getFileCloudPath());
        Builder.setFileDisplayName(builder, mapFile.getFileDisplayName());
        Builder.setFileCloudSize(builder, mapFile.getFileCloudSize());
        Builder.setFileType(builder, mapFile.getFileType());
        Builder.setEncrypt(builder, mapFile.getEncrypt());
        Builder.setETag(builder, mapFile.getETag());
        Builder.setUserId(builder, mapFile.getUserId());
        Builder.setFileLocalPath(builder, mapFile.getFileLocalPath());
        Builder.setRecycled(builder, mapFile.isRecycleFlag());
        Builder.setRecent(builder, mapFile.isRecentFlag());
        Builder.setDeleted(builder, mapFile.isDelFlag());
        Builder.setModifyTime(builder, mapFile.getModifyTime());
        Builder.setCreateTime(builder, mapFile.getCreateTime());
        Builder.setUpdateTime(builder, mapFile.getUpdateTime());
        Builder.setWorkId(builder, mapFile.getWorkId());
        Builder.setShareId(builder, mapFile.getShareId());
        Builder.setOpenedAt(builder, mapFile.getOpenedAt());
        // getCloudType is stored as file status, and the Builder constructor turns it back into
        // cloudType, so the value round-trips.
        Builder.setFileStatus(builder, mapFile.getCloudType());
        return builder;
    }

    public static CloudMapFileVO.Builder builder() {
        return new CloudMapFileVO.Builder();
    }

    /**
     * Copies each builder field through the setters. openType, progress, shouldRename, openFrom,
     * publishState and version have no builder field and keep their defaults.
     */
    public CloudMapFileVO(CloudMapFileVO.Builder builder) {
        setFileId(CloudMapFileVO.Builder.getFileId(builder));
        setParentId(CloudMapFileVO.Builder.getParentId(builder));
        setFileCloudId(CloudMapFileVO.Builder.getFileCloudId(builder));
        setFileCloudPath(CloudMapFileVO.Builder.getFileCloudPath(builder));
        setFileDisplayName(CloudMapFileVO.Builder.getFileDisplayName(builder));
        setFileCloudSize(CloudMapFileVO.Builder.getFileCloudSize(builder));
        setFileType(CloudMapFileVO.Builder.getFileType(builder));
        setEncrypt(CloudMapFileVO.Builder.getEncrypt(builder));
        setETag(CloudMapFileVO.Builder.getETag(builder));
        setUserId(CloudMapFileVO.Builder.getUserId(builder));
        setFileLocalPath(CloudMapFileVO.Builder.getFileLocalPath(builder));
        setRecycleFlag(CloudMapFileVO.Builder.isRecycled(builder));
        setRecentFlag(CloudMapFileVO.Builder.isRecent(builder));
        setDelFlag(CloudMapFileVO.Builder.isDeleted(builder));
        setModifyTime(CloudMapFileVO.Builder.getModifyTime(builder));
        setCreateTime(CloudMapFileVO.Builder.getCreateTime(builder));
        setUpdateTime(CloudMapFileVO.Builder.getUpdateTime(builder));
        setWorkId(CloudMapFileVO.Builder.getWorkId(builder));
        setShareId(CloudMapFileVO.Builder.getShareId(builder));
        setOpenedAt(CloudMapFileVO.Builder.getOpenedAt(builder));
        // These come only from with-methods, so a builder from fromMapFile leaves them null or 0;
        // for example, price becomes null.
        setPublish(CloudMapFileVO.Builder.getPublish(builder));
        setPrice(CloudMapFileVO.Builder.getPrice(builder));
        setRecentId(CloudMapFileVO.Builder.getRecentId(builder));
        setRecycleId(CloudMapFileVO.Builder.getRecycleId(builder));
        setDeleteAt(CloudMapFileVO.Builder.getDeleteAt(builder));
        setImportFilePath(CloudMapFileVO.Builder.getImportFilePath(builder));
        // The builder's file status becomes the cloud type, matching the mapping in fromMapFile.
        setCloudType(CloudMapFileVO.Builder.getFileStatus(builder));
    }

    public int getOpenType() {
        return openType;
    }

    public int getProgress() {
        return progress;
    }

    public int getRecentId() {
        return recentId;
    }

    public int getRecycleId() {
        return recycleId;
    }

    public boolean isEncrypted() {
        // Only exactly 1 counts as encrypted; 0, 2 or negative values do not.
        return encrypt == 1;
    }

    public boolean isPublishPass() {
        // The constant-first equals makes a null publish give false instead of throwing; the two
        // checks below work the same way.
        return "pass".equals(publish);
    }

    public boolean isPublishVisible() {
        return "visible".equals(publish);
    }

    public boolean isPublishPending() {
        return "pending".equals(publish);
    }

    public boolean isShared() {
        // Any positive share id counts as shared; 0 or a negative id does not.
        return shareId > 0;
    }

    public boolean isShouldRename() {
        return shouldRename;
    }

    public void setDeleteAt(String deleteAt) {
        this.deleteAt = deleteAt;
    }

    public void setImportFilePath(String importFilePath) {
        this.importFilePath = importFilePath;
    }

    public void setOpenType(int openType) {
        this.openType = openType;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * Overwrites the -1 default; nothing here limits the range.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setPublish(String publish) {
        this.publish = publish;
    }

    public void clearPublish() {
        // After this empty string, none of the three isPublish checks match.
        this.publish = "";
    }

    public void markPublishPending() {
        // Makes isPublishPending true and the other two publish checks false.
        this.publish = "pending";
    }

    public void setRecentId(int recentId) {
        this.recentId = recentId;
    }

    public void setRecycleId(int recycleId) {
        this.recycleId = recycleId;
    }

    /**
     * Parceled as 1 or 0; clone copies it, while the builder has no matching field.
     */
    public void setShouldRename(boolean shouldRename) {
        this.shouldRename = shouldRename;
    }

    @Override
    public CloudMapFileVO clone() {

        // A built instance serves only as a shell, and each field is then assigned directly.
        // Builder rules such as withFileLocalPath's keep-existing check therefore do not apply,
        // and object fields are shared with the source.
        CloudMapFileVO vo = CloudMapFileVO.builder().build();
        vo.fileId = this.fileId;
        vo.parentId = this.parentId;
        vo.fileCloudId = this.fileCloudId;
        vo.fileCloudPath = this.fileCloudPath;
        vo.fileDisplayName = this.fileDisplayName;
        vo.fileCloudSize = this.fileCloudSize;
        vo.fileType = this.fileType;
        vo.encrypt = this.encrypt;
        vo.eTag = this.eTag;
        vo.userId = this.userId;
        vo.fileLocalPath = this.fileLocalPath;
        vo.recycleFlag = this.recycleFlag;
        vo.recentFlag = this.recentFlag;
        vo.delFlag = this.delFlag;
        vo.modifyTime = this.modifyTime;
        vo.createTime = this.createTime;
        vo.updateTime = this.updateTime;
        vo.workId = this.workId;
        vo.shareId = this.shareId;
        vo.openedAt = this.openedAt;

        vo.publish = this.publish;
        vo.progress = this.progress;
        vo.openType = this.openType;

        vo.shouldRename = this.shouldRename;
        vo.price = this.price;

        vo.recentId = this.recentId;
        vo.recycleId = this.recycleId;
        vo.deleteAt = this.deleteAt;
        vo.importFilePath = this.importFilePath;
        // cloudType, openFrom, publishState and version are copied here even though the builder
        // does not carry the last three.
        vo.cloudType = this.cloudType;
        vo.openFrom = this.openFrom;
        vo.publishState = this.publishState;
        vo.version = this.version;
        return vo;
    }

    @Override
    public String toString() {
        // openFrom, publishState and version are left out of the string.
        return "CloudMapFileVO{" +
                "publish='" + publish + '\'' +
                ", progress=" + progress +
                ", openType=" + openType +
                ", price='" + price + '\'' +
                ", recentId=" + recentId +
                ", recycleId=" + recycleId +
                ", shouldRename=" + shouldRename +
                ", deleteAt=" + deleteAt +
                ", importFilePath=" + importFilePath +
                ", fileId=" + fileId +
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
                ", cloudType='" + cloudType + '\'' +
                '}';
    }

    public String formatModifyTime(Locale locale) {
        try {
            // modifyTime is read as epoch milliseconds and formatted to the minute in the default
            // time zone with the given locale; any exception yields an empty string.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", locale)
                    .format(new Date(modifyTime));
        } catch (Exception e) {
            return "";
        }
    }

    public String getDeleteAt() {
        return deleteAt;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Base fields go first, then these in exactly the order the Parcel constructor reads them.
        // A field added here must be read at the same position there, or every later value shifts.
        super.writeToParcel(parcel, i);
        parcel.writeString(publish);
        parcel.writeInt(progress);
        parcel.writeInt(openType);
        parcel.writeString(price);
        parcel.writeInt(recentId);
        parcel.writeInt(recycleId);
        // Booleans are written as 1 or 0 and read back as true only for 1.
        parcel.writeInt(shouldRename ? 1 : 0);
        parcel.writeString(deleteAt);
        parcel.writeString(importFilePath);
        parcel.writeInt(openFrom);
        parcel.writeInt(publishState);
        // version is written as a long, so the reader must use readLong.
        parcel.writeLong(version);
    }

    public long getDeleteAtMillis(Locale locale) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale);
            // Parsed in the default time zone. When parsing fails or yields null, the current time
            // is returned instead.
            Date date = format.parse(deleteAt);
            return date != null ? date.getTime() : System.currentTimeMillis();
        } catch (Exception e) {
            return System.currentTimeMillis();
        }
    }


    public String getImportFilePath() {
        return importFilePath;
    }

    public CloudMapFileVO(Parcel parcel) {
        // The base constructor must consume MapFile's fields first so that these reads line up
        // with writeToParcel.
        super(parcel);
        this.publish = parcel.readString();
        this.progress = parcel.readInt();
        this.openType = parcel.readInt();
        this.price = parcel.readString();
        this.recentId = parcel.readInt();
        this.recycleId = parcel.readInt();
        // Any value other than 1 reads as false.
        this.shouldRename = parcel.readInt() == 1;
        this.deleteAt = parcel.readString();
        this.importFilePath = parcel.readString();
        this.openFrom = parcel.readInt();
        this.publishState = parcel.readInt();
        this.version = parcel.readLong();
    }

    /**
     * Rebuilds instances through the Parcel constructor, as Parcelable requires.
     */
    public static final Parcelable.Creator<CloudMapFileVO> CREATOR = new Parcelable.Creator<CloudMapFileVO>() {
        @Override
        public CloudMapFileVO createFromParcel(Parcel parcel) {
            return new CloudMapFileVO(parcel);
        }

        @Override
        public CloudMapFileVO[] newArray(int size) {
            // Array factory required by Parcelable; its entries start null.
            return new CloudMapFileVO[size];
        }
    };

    /**
     * Collects constructor inputs. The with-methods chain by returning the builder, while the
     * static get/set pairs read and write fields directly. createTime, updateTime and shareId can
     * only be set through those static setters.
     */
    public static final class Builder {
        public String publish;
        public String price;
        public int recentId;
        public int recycleId;
        public String deleteAt;
        public String importFilePath;
        /**
         * Holds the value that withFileStatus and setFileStatus store and that the constructor
         * passes to setCloudType.
         */
        public int recentFlagCode;
        public int fileId;
        public int parentId;
        public String fileCloudId;
        public String fileCloudPath;
        public String fileDisplayName;
        public long fileCloudSize;
        public int fileType;
        public int encrypt;
        public String eTag;
        public int userId;
        public String fileLocalPath;
        public boolean recycled;
        public boolean recent;
        public boolean deleted;
        public long modifyTime;
        public long createTime;
        public long updateTime;
        public int workId;
        public int shareId;
        public String openedAt;

        public Builder() {
        }

        public Builder withPublish(String publish) {
            this.publish = publish;
            return this;
        }

        public Builder withPrice(String price) {
            this.price = price;
            return this;
        }

        public Builder withRecentId(int recentId) {
            this.recentId = recentId;
            return this;
        }

        public Builder withRecycleId(int recycleId) {
            this.recycleId = recycleId;
            return this;
        }

        public Builder withDeleteAt(String deleteAt) {
            this.deleteAt = deleteAt;
            return this;
        }

        public Builder withFileStatus(int fileStatus) {
            // There is no separate status field; withFileStatus writes recentFlagCode.
            this.recentFlagCode = fileStatus;
            return this;
        }

        public Builder withFileId(int fileId) {
            this.fileId = fileId;
            return this;
        }

        public Builder withParentId(int parentId) {
            this.parentId = parentId;
            return this;
        }

        public Builder withFileCloudId(String fileCloudId) {
            this.fileCloudId = fileCloudId;
            return this;
        }

        public Builder withFileCloudPath(String fileCloudPath) {
            this.fileCloudPath = fileCloudPath;
            return this;
        }

        public Builder withFileDisplayName(String fileDisplayName) {
            this.fileDisplayName = fileDisplayName;
            return this;
        }

        public Builder withFileCloudSize(long fileCloudSize) {
            this.fileCloudSize = fileCloudSize;
            return this;
        }

        public Builder withFileType(int fileType) {
            this.fileType = fileType;
            return this;
        }

        public Builder withEncrypt(int encrypt) {
            this.encrypt = encrypt;
            return this;
        }

        public Builder withETag(String eTag) {
            this.eTag = eTag;
            return this;
        }

        public Builder withUserId(int userId) {
            this.userId = userId;
            return this;
        }

        // Keeps an already set local path
        public Builder withFileLocalPath(String fileLocalPath) {
            // Only a null or empty path is replaced, so the first non-empty value wins across
            // repeated calls; the static setFileLocalPath overwrites unconditionally.
            if (TextUtils.isEmpty(this.fileLocalPath)) {
                this.fileLocalPath = fileLocalPath;
            }
            return this;
        }

        public Builder withRecycled(boolean recycled) {
            this.recycled = recycled;
            return this;
        }

        public Builder withRecent(boolean recent) {
            this.recent = recent;
            return this;
        }

        public Builder withDeleted(boolean deleted) {
            this.deleted = deleted;
            return this;
        }

        public Builder withModifyTime(long modifyTime) {
            this.modifyTime = modifyTime;
            return this;
        }

        public Builder withWorkId(int workId) {
            this.workId = workId;
            return this;
        }

        public Builder withOpenedAt(String openedAt) {
            this.openedAt = openedAt;
            return this;
        }

        public CloudMapFileVO build() {
            // Each call makes a new instance from the builder's current values, so one builder can
            // produce several.
            return new CloudMapFileVO(this);
        }

        /**
         * The static setters return the value they stored, unlike the with-methods, which return
         * the builder.
         */
        public static String setFileCloudId(CloudMapFileVO.Builder builder, String str) {
            builder.fileCloudId = str;
            return str;
        }

        public static String getPrice(CloudMapFileVO.Builder builder) {
            return builder.price;
        }

        public static int getRecentId(CloudMapFileVO.Builder builder) {
            return builder.recentId;
        }

        public static int getRecycleId(CloudMapFileVO.Builder builder) {
            return builder.recycleId;
        }

        public static String getDeleteAt(CloudMapFileVO.Builder builder) {
            return builder.deleteAt;
        }

        public static String getImportFilePath(CloudMapFileVO.Builder builder) {
            return builder.importFilePath;
        }

        public static int getFileStatus(CloudMapFileVO.Builder builder) {
            return builder.recentFlagCode;
        }

        public static int setFileStatus(CloudMapFileVO.Builder builder, int i) {
            builder.recentFlagCode = i;
            return i;
        }

        public static String getFileCloudPath(CloudMapFileVO.Builder builder) {
            return builder.fileCloudPath;
        }

        public static String setFileCloudPath(CloudMapFileVO.Builder builder, String s) {
            builder.fileCloudPath = s;
            return s;
        }

        public static String getFileDisplayName(CloudMapFileVO.Builder builder) {
            return builder.fileDisplayName;
        }

        public static String setFileDisplayName(CloudMapFileVO.Builder builder, String s) {
            builder.fileDisplayName = s;
            return s;
        }

        public static long getFileCloudSize(CloudMapFileVO.Builder builder) {
            return builder.fileCloudSize;
        }

        public static long setFileCloudSize(CloudMapFileVO.Builder builder, long j) {
            builder.fileCloudSize = j;
            return j;
        }

        public static int getFileType(CloudMapFileVO.Builder builder) {
            return builder.fileType;
        }

        public static int setFileType(CloudMapFileVO.Builder builder, int i) {
            builder.fileType = i;
            return i;
        }

        public static int getEncrypt(CloudMapFileVO.Builder builder) {
            return builder.encrypt;
        }

        public static int setEncrypt(CloudMapFileVO.Builder builder, int i) {
            builder.encrypt = i;
            return i;
        }

        public static String getETag(CloudMapFileVO.Builder builder) {
            return builder.eTag;
        }

        public static String setETag(CloudMapFileVO.Builder builder, String s) {
            builder.eTag = s;
            return s;
        }

        public static int getUserId(CloudMapFileVO.Builder builder) {
            return builder.userId;
        }

        public static int setUserId(CloudMapFileVO.Builder builder, int i) {
            builder.userId = i;
            return i;
        }

        public static int getFileId(CloudMapFileVO.Builder builder) {
            return builder.fileId;
        }

        public static int setFileId(CloudMapFileVO.Builder builder, int i) {
            builder.fileId = i;
            return i;
        }

        public static int getParentId(CloudMapFileVO.Builder builder) {
            return builder.parentId;
        }

        public static String getFileLocalPath(CloudMapFileVO.Builder builder) {
            return builder.fileLocalPath;
        }

        public static String setFileLocalPath(CloudMapFileVO.Builder builder, String s) {
            builder.fileLocalPath = s;
            return s;
        }

        public static int setParentId(CloudMapFileVO.Builder builder, int i) {
            builder.parentId = i;
            return i;
        }

        public static boolean isRecycled(CloudMapFileVO.Builder builder) {
            return builder.recycled;
        }

        public static boolean setRecycled(CloudMapFileVO.Builder builder, boolean z) {
            builder.recycled = z;
            return z;
        }

        public static boolean isRecent(CloudMapFileVO.Builder builder) {
            return builder.recent;
        }

        public static boolean setRecent(CloudMapFileVO.Builder builder, boolean z) {
            builder.recent = z;
            return z;
        }

        public static boolean isDeleted(CloudMapFileVO.Builder builder) {
            return builder.deleted;
        }

        public static boolean setDeleted(CloudMapFileVO.Builder builder, boolean z) {
            builder.deleted = z;
            return z;
        }

        public static long getModifyTime(CloudMapFileVO.Builder builder) {
            return builder.modifyTime;
        }

        public static long setModifyTime(CloudMapFileVO.Builder builder, long j) {
            builder.modifyTime = j;
            return j;
        }

        public static long getCreateTime(CloudMapFileVO.Builder builder) {
            return builder.createTime;
        }

        public static long setCreateTime(CloudMapFileVO.Builder builder, long j) {
            builder.createTime = j;
            return j;
        }

        public static long getUpdateTime(CloudMapFileVO.Builder builder) {
            return builder.updateTime;
        }

        public static long setUpdateTime(CloudMapFileVO.Builder builder, long j) {
            builder.updateTime = j;
            return j;
        }

        public static int getWorkId(CloudMapFileVO.Builder builder) {
            return builder.workId;
        }

        public static int setWorkId(CloudMapFileVO.Builder builder, int i) {
            builder.workId = i;
            return i;
        }

        public static int getShareId(CloudMapFileVO.Builder builder) {
            return builder.shareId;
        }

        public static int setShareId(CloudMapFileVO.Builder builder, int i) {
            builder.shareId = i;
            return i;
        }

        public static String getOpenedAt(CloudMapFileVO.Builder builder) {
            return builder.openedAt;
        }

        public static String setOpenedAt(CloudMapFileVO.Builder builder, String str) {
            builder.openedAt = str;
            return str;
        }

        public static String getFileCloudId(CloudMapFileVO.Builder builder) {
            return builder.fileCloudId;
        }

        public static String getPublish(CloudMapFileVO.Builder builder) {
            return builder.publish;
        }
    }

    /**
     * Open types for a file that is opened without a local archive: the two imports that build
     * the map in the editor, an .xmind file (STATE_SYNCED, as MapImporter sets it) and a Mubu
     * outline (STATE_FAILED).
     */
    public static int OPEN_TYPE_ONLINE = STATE_SYNCED;
    /**
     * Like OPEN_TYPE_ONLINE, this is initialized in textual order, so the two take 4 and 5 from
     * the STATE constants declared above. Reassigning a STATE field later does not change them.
     */
    public static int OPEN_TYPE_PREVIEW = STATE_FAILED;

    /** Where an open started; OPEN_FROM_LIST is a tap in a cloud file list. */
    public static int OPEN_FROM_LIST = 1;
    /**
     * Not carried by the builder; clone and the parcel copy it.
     */
    public int openFrom;

    public void setOpenFrom(int openFrom) {
        this.openFrom = openFrom;
    }

    /** 0 is not published; the list sets it when a work is taken off the community. */
    public int publishState;

    /**
     * Like openFrom, kept by clone and the parcel but not by the builder or toString.
     */
    public void setPublishState(int publishState) {
        this.publishState = publishState;
    }

    /** Raised by one each time the stored record of the file is corrected. */
    public long version;

    /**
     * version is the last value written to and read from the parcel.
     */
    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }
}
