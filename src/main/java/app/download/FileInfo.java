/*
 * Holds one file entry's metadata as public String, int and long fields, mostly reached through
 * plain getters and setters. The presence checks (hasMimeType, hasCursor, hasTag, hasPreviewUrl)
 * each treat a field as set only when it is non-blank and not the literal text "null". hasContent,
 * isSyncNeeded and isOrphan combine those checks with TextUtil.isValidPhone on shareLink and tag.
 * isSyncNeeded also consults the DeviceState singleton. setStatus is the one setter with a side
 * effect: a status of 0 clears cursor, which feeds isPinned.
 */
package app.download;

import android.text.TextUtils;

import app.util.TextUtil;
import app.util.DeviceState;

public class FileInfo {
    public String path;
    public String secret;
    public String previewUrl;
    public String displayName;
    public String mimeType;
    public String token;
    public String extra;
    public String coverUrl;
    public int level;
    public String localPath;
    public String shareLink;
    public String parentPath;
    public String parentId;
    public String tag;
    public String openedAt;
    public String hash;
    public int status;
    public String title;
    public String cloudPath;
    public long updateTime;
    public String etag;
    public int type;
    public String remark;
    public int deleteFlag;
    public long createTime;
    public String cursor;
    public String cacheKey;
    public String nameKey;
    public int modifyFlag;

    public String getPath() {
        return path;
    }

    public boolean hasMimeType() {
        // Tests parentPath, not mimeType. It is true for "a/b", and false for null, blank text, or
        // the four-character string "null".
        return !TextUtil.isBlank(getParentPath()) && !"null".equals(getParentPath());
    }

    public boolean hasCursor() {
        // Tests cloudPath with the same rules: non-blank and not the text "null".
        return !TextUtil.isBlank(getCloudPath()) && !"null".equals(getCloudPath());
    }

    public boolean hasTag() {
        // Tests openedAt with the same non-blank, not-"null" rules.
        return !TextUtil.isBlank(getOpenedAt()) && !"null".equals(getOpenedAt());
    }

    public boolean hasPreviewUrl() {
        return !TextUtil.isBlank(getPreviewUrl()) && !"null".equals(getPreviewUrl());
    }

    public boolean hasContent() {
        // True when either shareLink or tag passes TextUtil.isValidPhone. shareLink is checked
        // first, and the `||` skips the tag check when it passes.
        return (TextUtil.isValidPhone(getShareLink())) || (TextUtil.isValidPhone(getTag()));
    }

    public boolean isSyncNeeded() {
        // The DeviceState flag overrides every per-file check, so when it is set, every entry
        // reports that it needs a sync.
        if (DeviceState.getInstance().isMindMasterGFlag()) {
            return true;
        }
        if (TextUtil.isValidPhone(getShareLink())) {
            return true;
        }

        if (TextUtil.isValidPhone(getTag())) {
            return true;
        }

        // Reached only when the device flag is off and neither shareLink nor tag passes the phone
        // check. The result then depends on cloudPath, openedAt or parentPath being present;
        // previewUrl plays no part here.
        return this.hasCursor() || this.hasTag() || this.hasMimeType();
    }

    public boolean isPinned() {
        // Either a positive status or a non-empty cursor pins the entry. A status of 0 with a null
        // or empty cursor gives false.
        return this.status > 0 || !TextUtils.isEmpty(this.cursor);
    }

    public boolean isOrphan() {
        // Requires a valid shareLink with previewUrl, cloudPath, openedAt and parentPath all
        // absent. Such an entry still makes isSyncNeeded return true, through its shareLink.
        return TextUtil.isValidPhone(getShareLink()) &&
                !hasPreviewUrl() &&
                !hasCursor() &&
                !hasTag() &&
                !hasMimeType();
    }


    public void setModifyFlag(int modifyFlag) {
        this.modifyFlag = modifyFlag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    /**
     * Setting status to 0 also empties cursor, so isPinned becomes false right after. For example,
     * setStatus(0) gives status 0 and cursor "", so isPinned is false. setStatus(2) leaves cursor
     * unchanged.
     */
    public void setStatus(int status) {
        this.status = status;
        if (status == 0)
            this.cursor = "";
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setNameKey(String nameKey) {
        this.nameKey = nameKey;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getModifyFlag() {
        return modifyFlag;
    }

    public void setCursor(String cursor) {
        this.cursor = cursor;
    }

    public String getEtag() {
        return etag;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    public String getTitle() {
        return title;
    }

    public void setDeleteFlag(int deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    public String getToken() {
        return token;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getHash() {
        return hash;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getRemark() {
        return remark;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public int getStatus() {
        return status;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getType() {
        return type;
    }

    public void setCloudPath(String cloudPath) {
        this.cloudPath = cloudPath;
    }

    public String getNameKey() {
        return nameKey;
    }

    public void setOpenedAt(String openedAt) {
        this.openedAt = openedAt;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getShareLink() {
        return shareLink;
    }

    public String getParentId() {
        return parentId;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getParentPath() {
        return parentPath;
    }

    public int getDeleteFlag() {
        return deleteFlag;
    }

    public String getSecret() {
        return secret;
    }

    public String getTag() {
        return tag;
    }

    public String getExtra() {
        return extra;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getMimeType() {
        return mimeType;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getCloudPath() {
        return cloudPath;
    }

    public String getOpenedAt() {
        return openedAt;
    }

    /**
     * The user's own right to share: sharing needs a bound mobile number, which the session keeps
     * in shareLink (see UserSession).
     */
    public boolean hasShareRight() {
        return app.util.TextUtil.isValidPhone(shareLink);
    }
}
