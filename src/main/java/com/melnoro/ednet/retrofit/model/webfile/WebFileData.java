/*
 * Mutable bean for a web file or folder entry, with public fields plus JavaBeans getters and
 * setters that read or write them directly. getDateTime is the one accessor that computes
 * anything: it treats updatedAt as seconds since the epoch and renders it in the default locale
 * and time zone. Time fields mix int and long types, and progress is the only field given a
 * non-default initial value.
 */
package com.melnoro.ednet.retrofit.model.webfile;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WebFileData {

    public int id;

    public int creatorId;

    /**
     * trashedAt and deletedAt are int, while createdAt, updatedAt and modifyAt are long; only
     * updatedAt is used by getDateTime.
     */
    public int trashedAt;

    public int deletedAt;

    public int teamId;

    public long createdAt;

    public long updatedAt;

    public long modifyAt;

    public String fileKey;

    public long size;

    public String role;

    public int parentId;

    public String name;

    public String coverKey;

    public String shareKeyEdit;

    public String shareKeyManager;

    public String shareKeyRead;

    public int shareStatus;

    public String inviteRole;

    public String inviteCode;

    public int inviteStatus;

    public String theme;

    public int folderId;

    public String folderName;

    public int project;

    /**
     * Starts at -1, so getProgress returns -1 until a value is assigned.
     */
    public int progress = -1;

    /**
     * 是否是文件
     */
    public boolean isFile;

    public boolean isSelf;


    public String getCoverKey() {
        return coverKey;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public int getCreatorId() {
        return creatorId;
    }

    /**
     * Formats updatedAt as "yyyy-MM-dd HH:mm"; a new SimpleDateFormat is built on each call, so no
     * formatter instance is shared between threads.
     */
    public String getDateTime() {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
            // updatedAt is read as seconds and multiplied by 1000L into milliseconds, e.g. 90
            // becomes 90000 ms, a minute and a half past the epoch; an unset updatedAt of 0
            // formats as the epoch itself, not as an empty string.
            return simpleDateFormat.format(new Date(updatedAt * 1000L));
        } catch (Exception exception) {
            // Any exception during formatting yields an empty string instead of reaching the
            // caller.
            return "";
        }
    }

    public int getDeletedAt() {
        return deletedAt;
    }

    public String getFileKey() {
        return fileKey;
    }

    public int getFolderId() {
        return folderId;
    }

    public String getFolderName() {
        return folderName;
    }

    public int getId() {
        return id;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public String getInviteRole() {
        return inviteRole;
    }

    public int getInviteStatus() {
        return inviteStatus;
    }

    public long getModifyAt() {
        return modifyAt;
    }

    public String getName() {
        return name;
    }

    public int getParentId() {
        return parentId;
    }

    public int getProgress() {
        return progress;
    }

    public int getProject() {
        return project;
    }

    public String getRole() {
        return role;
    }

    public String getShareKeyEdit() {
        return shareKeyEdit;
    }

    public String getShareKeyManager() {
        return shareKeyManager;
    }

    public String getShareKeyRead() {
        return shareKeyRead;
    }

    public int getShareStatus() {
        return shareStatus;
    }

    public long getSize() {
        return size;
    }

    public int getTeamId() {
        return teamId;
    }

    public String getTheme() {
        return theme;
    }

    public int getTrashedAt() {
        return trashedAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    /**
     * Boolean accessors use the JavaBeans isX form, so the field isFile is exposed through
     * isFile() and setFile().
     */
    public boolean isFile() {
        return isFile;
    }

    public boolean isSelf() {
        return isSelf;
    }

    public void setCoverKey(String coverKey) {
        this.coverKey = coverKey;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setCreatorId(int creatorId) {
        this.creatorId = creatorId;
    }

    public void setDeletedAt(int deletedAt) {
        this.deletedAt = deletedAt;
    }

    /**
     * Named setFile, not setIsFile, pairing with isFile() as a boolean property called file.
     */
    public void setFile(boolean file) {
        isFile = file;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public void setInviteRole(String inviteRole) {
        this.inviteRole = inviteRole;
    }

    public void setInviteStatus(int inviteStatus) {
        this.inviteStatus = inviteStatus;
    }

    public void setModifyAt(long modifyAt) {
        this.modifyAt = modifyAt;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    /**
     * No range check, so any int, including the -1 initial value, can be stored back.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setProject(int project) {
        this.project = project;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setSelf(boolean self) {
        isSelf = self;
    }

    public void setShareKeyEdit(String shareKeyEdit) {
        this.shareKeyEdit = shareKeyEdit;
    }

    public void setShareKeyManager(String shareKeyManager) {
        this.shareKeyManager = shareKeyManager;
    }

    public void setShareKeyRead(String shareKeyRead) {
        this.shareKeyRead = shareKeyRead;
    }

    public void setShareStatus(int shareStatus) {
        this.shareStatus = shareStatus;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setTeamId(int teamId) {
        this.teamId = teamId;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public void setTrashedAt(int trashedAt) {
        this.trashedAt = trashedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }
}
