/*
 * Carries one download's state: file id, local path, total size, eTag, state, delete flag,
 * timestamps and a modify flag. It can be filled directly through its public fields and setters,
 * or through the nested Builder. Builder collects values in its own public fields. `build()`
 * passes itself to the Builder-taking constructor, which reads each value through Builder's static
 * getters and applies it with this class's setters. Builder has chained setters for only some
 * fields. The others, such as downloadId, delFlag, createTime and updateTime, keep their Java
 * defaults (0 or null) unless assigned directly on the Builder.
 */
package app.download;

public class DownloadRecord {

    public int downloadId;

    public int fileId;

    public String fileLocalPath;

    public long fileTotalSize;

    public String eTag;


    public int downloadState;

    public int delFlag;

    public long createTime;

    public long updateTime;


    public long modifyFlag;

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getDownloadId() {
        return downloadId;
    }

    public int getFileId() {
        return fileId;
    }

    public long getModifyFlag() {
        return modifyFlag;
    }

    public String getETag() {
        return eTag;
    }

    /**
     * Only a strictly positive flag counts as modified. For example, 3 gives true, while 0 or a
     * negative value gives false.
     */
    public boolean isModified() {
        return this.getModifyFlag() > 0;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDelFlag(int delFlag) {
        this.delFlag = delFlag;
    }

    public void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public void setFileLocalPath(String fileLocalPath) {
        this.fileLocalPath = fileLocalPath;
    }

    public void setFileTotalSize(long fileTotalSize) {
        this.fileTotalSize = fileTotalSize;
    }

    public void setModifyFlag(long modifyFlag) {
        this.modifyFlag = modifyFlag;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setETag(String eTag) {
        this.eTag = eTag;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, so a null eTag prints as `eTag='null'`.
        return "DownloadRecord{" +
                "downloadId=" + downloadId +
                ", fileId=" + fileId +
                ", fileLocalPath='" + fileLocalPath + '\'' +
                ", fileTotalSize=" + fileTotalSize +
                ", eTag='" + eTag + '\'' +
                ", downloadState=" + downloadState +
                ", delFlag=" + delFlag +
                ", createTime=" + createTime +
                ", updateTime=" + updateTime +
                ", modifyFlag=" + modifyFlag +
                '}';
    }

    public DownloadRecord() {
    }

    /**
     * Copies all ten Builder fields one by one. A field added to both classes must also be added
     * here, or it stays at its default after `build()`.
     */
    public DownloadRecord(Builder builder) {
        setDownloadId(Builder.getDownloadId(builder));
        setFileId(Builder.getFileId(builder));
        setFileLocalPath(Builder.getFileLocalPath(builder));
        setFileTotalSize(Builder.getFileTotalSize(builder));
        setETag(Builder.getETag(builder));
        setDownloadState(Builder.getDownloadState(builder));
        setDelFlag(Builder.getDelFlag(builder));
        setCreateTime(Builder.getCreateTime(builder));
        setUpdateTime(Builder.getUpdateTime(builder));
        setModifyFlag(Builder.getModifyFlag(builder));
    }

    /**
     * Accumulates values for a DownloadRecord. Each setter returns this so calls can be chained
     * before `build()`.
     */
    public static final class Builder {
        public int downloadId;
        public int fileId;
        public String fileLocalPath;
        public long fileTotalSize;
        public String eTag;
        public int downloadState;
        public int delFlag;
        public long createTime;
        public long updateTime;
        public long modifyFlag;

        public Builder() {
        }


        /**
         * The static getters take the builder as an argument rather than reading this. The outer
         * constructor uses them to read every field.
         */
        public static int getDownloadId(Builder builder) {
            return builder.downloadId;
        }

        public static int getFileId(Builder builder) {
            return builder.fileId;
        }

        public static String getFileLocalPath(Builder builder) {
            return builder.fileLocalPath;
        }

        public static long getFileTotalSize(Builder builder) {
            return builder.fileTotalSize;
        }

        public static String getETag(Builder builder) {
            return builder.eTag;
        }

        public static int getDownloadState(Builder builder) {
            return builder.downloadState;
        }

        public static int getDelFlag(Builder builder) {
            return builder.delFlag;
        }

        public static long getCreateTime(Builder builder) {
            return builder.createTime;
        }

        public static long getUpdateTime(Builder builder) {
            return builder.updateTime;
        }

        public static long getModifyFlag(Builder builder) {
            return builder.modifyFlag;
        }

        /**
         * Each call makes a new record from the builder's current values. Later changes to the
         * builder do not affect records already built.
         */
        public DownloadRecord build() {
            return new DownloadRecord(this);
        }

        public Builder setDownloadState(int downloadState) {
            this.downloadState = downloadState;
            return this;
        }

        public Builder setFileId(int fileId) {
            this.fileId = fileId;
            return this;
        }

        public Builder setFileLocalPath(String fileLocalPath) {
            this.fileLocalPath = fileLocalPath;
            return this;
        }

        public Builder setFileTotalSize(long fileTotalSize) {
            this.fileTotalSize = fileTotalSize;
            return this;
        }

        public Builder setModifyFlag(long modifyFlag) {
            this.modifyFlag = modifyFlag;
            return this;
        }

        public Builder setETag(String eTag) {
            this.eTag = eTag;
            return this;
        }

    }
}
