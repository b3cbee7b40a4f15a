/*
 * Holds one row of the Recent table, with an auto-increment id, and passes it between Android
 * components as a Parcel. Besides local file and thumbnail data it keeps optional Dropbox path and
 * revision fields and Drive id fields. Drive parent ids are packed into one ';'-separated column
 * by setDriveParentIds and unpacked by getDriveParentIds.
 */
package com.melnoro.edbean.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.util.Arrays;
import java.util.List;

@Table("Recent")
public class RecentView implements Parcelable {

    public static final Creator<RecentView> CREATOR = new Creator<RecentView>() {
        @Override
        public RecentView createFromParcel(Parcel in) {
            return new RecentView(in);
        }

        @Override
        public RecentView[] newArray(int size) {
            return new RecentView[size];
        }
    };
    @Column("recent_thumb")
    public String thumb;
    @Column("recent_name")
    public String name;
    @Column("recent_local_path")
    public String localPath;
    @Column("recent_thumb_width")
    public int thumbWidth;
    @Column("recent_thumb_height")
    public int thumbHeight;
    @Column("recent_modify")
    public long modifyTime;
    @Column("user_id")
    public int userId;

    @Column("dropbox_path")
    public String dropboxPath;

    @Column("dropbox_path_lower")
    public String dropboxPathLower;

    @Column("dropbox_rev")
    public String dropboxRev;

    @Column("drive_file_id")
    public String driveFileId;

    @Column("drive_parent_id")
    public String driveParentId;
    @Column("recent_encrypt")
    public int encrypt;

    /**
     * Assigned by the database on insert, and still parceled, so a copy keeps the row's id.
     */
    @PrimaryKey(AssignType.AUTO_INCREMENT)
    @Column("recent_id")
    public int recentId;

    public RecentView() {
    }

    /**
     * Reads in the same order writeToParcel writes; both must change together.
     */
    public RecentView(Parcel in) {
        thumb = in.readString();
        name = in.readString();
        localPath = in.readString();
        thumbWidth = in.readInt();
        thumbHeight = in.readInt();
        modifyTime = in.readLong();
        userId = in.readInt();
        dropboxPath = in.readString();
        this.dropboxPathLower = in.readString();
        this.dropboxRev = in.readString();
        this.driveFileId = in.readString();
        this.driveParentId = in.readString();
        this.encrypt = in.readInt();
        this.recentId = in.readInt();
    }

    public void setEncrypt(int encrypt) {
        this.encrypt = encrypt;
    }

    public void setDriveFileId(String driveFileId) {
        this.driveFileId = driveFileId;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }


    public void setName(String name) {
        this.name = name;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setThumbHeight(int thumbHeight) {
        this.thumbHeight = thumbHeight;
    }

    public void setThumbWidth(int thumbWidth) {
        this.thumbWidth = thumbWidth;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public List<String> getDriveParentIds() {
        // Splits the stored ';'-joined string, e.g. "a;b" gives [a, b] and "" gives one empty
        // element. Arrays.asList returns a fixed-size list, so add and remove throw.
        return Arrays.asList(driveParentId.split(";"));
    }

    public String getDropboxPath() {
        return dropboxPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDropboxPathLower() {
        return dropboxPathLower;
    }

    public String getDropboxRev() {
        return dropboxRev;
    }

    public int getEncrypt() {
        return encrypt;
    }

    public String getDriveFileId() {
        // Null is reported as ""; hasDriveFileId also treats the literal text "null" as absent.
        return driveFileId == null ? "" : driveFileId;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public String getName() {
        return name;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getThumb() {
        return thumb;
    }

    public int getThumbHeight() {
        return thumbHeight;
    }

    public int getThumbWidth() {
        return thumbWidth;
    }

    public boolean hasDriveFileId() {
        // Null, empty and the literal text "null" all count as missing.
        return !TextUtils.isEmpty(driveFileId) && !driveFileId.equals("null");
    }

    public boolean hasDropboxPath() {
        return !TextUtils.isEmpty(dropboxPath) && !dropboxPath.equals("null");
    }

    public void setDriveParentIds(List<String> parentIdList) {
        StringBuilder builder = new StringBuilder();
        // Puts ';' only between items: [a, b, c] gives "a;b;c" and an empty list gives "". An id
        // containing ';' comes back as two ids on read.
        for (int i = 0; i < parentIdList.size(); i++) {
            builder.append(parentIdList.get(i));
            if (i != parentIdList.size() - 1) {
                builder.append(";");
            }
        }
        this.driveParentId = builder.toString();
    }

    public void setDropboxPath(String dropboxPath) {
        this.dropboxPath = dropboxPath;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(thumb);
        dest.writeString(name);
        dest.writeString(localPath);
        dest.writeInt(thumbWidth);
        dest.writeInt(thumbHeight);
        dest.writeLong(modifyTime);
        dest.writeInt(userId);
        dest.writeString(dropboxPath);
        dest.writeString(this.dropboxPathLower);
        dest.writeString(this.dropboxRev);
        dest.writeString(this.driveFileId);
        dest.writeString(this.driveParentId);
        dest.writeInt(this.encrypt);
        dest.writeInt(this.recentId);
    }

    public void setDropboxPathLower(String dropboxPathLower) {
        this.dropboxPathLower = dropboxPathLower;
    }

    public void setDropboxRev(String dropboxRev) {
        this.dropboxRev = dropboxRev;
    }

    public int getUserId() {
        return userId;
    }
}
