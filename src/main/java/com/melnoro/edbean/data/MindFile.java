/*
 * Models one synced document as a database row keyed by its local path, plus in-memory fields kept
 * out of the table, and passes it between Android components as a Parcel. Every on-disk location
 * is derived from cloudPath. Its first segment picks a root through FileUtils, later folder
 * segments and the base name are appended, and storageMode picks which root resolver is used.
 * Password handling stores an RSA-encrypted password file inside the content directory.
 * encryptFiles uses the recovered password to AES-encrypt page, media and thumbnail files in
 * place. Several getters change state: they can set the encryption flag, delete a broken package
 * or rename a directory.
 */
package com.melnoro.edbean.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.litesuits.orm.db.annotation.NotNull;
import com.melnoro.edbean.R.string;
import app.util.FileUtils;
import app.util.TextUtil;
import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import com.melnoro.util.OpenSSlUtil;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@Table("SyncFile")
public class MindFile implements Cloneable, Parcelable {
    /**
     * Rebuilds instances through the Parcel constructor, so it depends on the field order shared
     * with writeToParcel.
     */
    public static final Creator<MindFile> CREATOR = new Creator<MindFile>() {
        @Override
        public MindFile createFromParcel(Parcel in) {
            return new MindFile(in);
        }

        @Override
        public MindFile[] newArray(int size) {
            return new MindFile[size];
        }
    };
    /**
     * 文件名
     */
    @Column("file_name")
    public String fileName = "";
    /**
     * 云路径
     */
    @Column("cloud_path")
    public String cloudPath = "";
    /**
     * 同步价格
     */
    @Column("sync_price")
    public String syncPrice = "";
    /**
     * 公开状态：pass / visible / pending
     */
    @Column("sync_public")
    public String syncPublic = "";
    /**
     * 更新时间
     */
    @Column("last_modify")
    public String lastModify = "";
    /**
     * 同步标记
     */
    @Column("sync_tag")
    public String syncTag = "";
    /**
     * 本地路径
     */
    @Column("local_path")
    @NotNull
    @PrimaryKey(AssignType.BY_MYSELF)
    public String localPath = "";
    /**
     * 文件目录
     */
    @Column("parent_path")
    public String parentPath = "";
    /**
     * 自定义路径
     */
    @Ignore
    public String customPath = "";
    /**
     * 文件ID
     */
    @Column("work_id")
    public int workId;
    /**
     * 分享ID
     */
    @Column("share_id")
    public int shareId;
    /**
     * 同步状态
     */
    @Column("sync_state")
    public int syncState;
    /**
     * 文件类型
     */
    @Column("file_type")
    public int fileType;
    /**
     * 文件大小
     */
    @Column("file_size")
    public long fileSize;
    /**
     * 用户ID
     */
    @Column("user_id")
    public int userId;
    /**
     * 页数
     */
    @Ignore
    public int pageCount = -1;

    /**
     * 文件存储模式
     * Normal = 0,
     * LocalFile = 1,
     * Versioned = 2
     */
    @Ignore
    public int storageMode;
    /**
     * 版本号
     */
    @Ignore
    public String versionTag;
    /**
     * secretTag
     */
    @Ignore
    public String secretTag;
    /**
     * 预览图
     */
    @Ignore
    public String previewPath;
    /**
     * 缩略图
     */
    @Ignore
    public String thumbPath;
    /**
     * 指定标记
     */
    @Ignore
    public List<String> tags;
    /**
     * 分享状态
     */
    @Ignore
    public int shareState;

    /**
     * Plain-text password held only in memory and in the Parcel; on disk it exists only as the
     * RSA-encrypted file at getPasswordFilePath, and getPassword fills this field lazily from that
     * file.
     */
    @Ignore
    public String password = "";

    /**
     * 1 marks the document as encrypted; hasEncryptedContent, savePassword and
     * verifyAndClearPassword change it, and getEffectiveEncryption also reports 1 when only the
     * in-memory password is set.
     */
    @Column("sync_encryption")
    public int syncEncryption;


    /**
     * Only this constructor creates the tags list; the Parcel constructor takes whatever list was
     * written, which is null if null was written.
     */
    public MindFile() {
        tags = new ArrayList<>();
    }


    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or moving a field needs
     * the same change in both places.
     */
    public MindFile(Parcel in) {
        fileName = in.readString();
        cloudPath = in.readString();
        syncPrice = in.readString();
        syncPublic = in.readString();
        lastModify = in.readString();
        syncTag = in.readString();
        localPath = in.readString();
        parentPath = in.readString();
        customPath = in.readString();
        workId = in.readInt();
        shareId = in.readInt();
        fileType = in.readInt();
        syncState = in.readInt();
        userId = in.readInt();
        pageCount = in.readInt();
        fileSize = in.readLong();
        storageMode = in.readInt();
        tags = in.createStringArrayList();
        versionTag = in.readString();
        secretTag = in.readString();
        previewPath = in.readString();
        thumbPath = in.readString();
        shareState = in.readInt();
        password = in.readString();
        syncEncryption = in.readInt();
    }

    public int getShareState() {
        return shareState;
    }

    public void setShareId(int shareId) {
        this.shareId = shareId;
    }

    public String getLastModify() {
        return lastModify;
    }

    public void setSyncTag(String syncTag) {
        this.syncTag = syncTag;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setWorkId(int workId) {
        this.workId = workId;
    }

    /**
     * 获取文件名
     */
    public String getFileName() {
        if (cloudPath == null || cloudPath.isEmpty()) {
            return "";
        }
        // Takes the last '/' segment of cloudPath, e.g. "A/B/doc.note" gives "doc.note"; split
        // drops trailing empty segments, so "A/B/" gives "B".
        String[] split = cloudPath.split("[/]");
        return split[split.length - 1];
    }

    /**
     * 获取名称
     * 文件类型为 0 时返回完整名称，否则去掉后缀
     */
    public String getBaseName() {
        if (cloudPath == null || cloudPath.isEmpty()) {
            return "";
        }
        String name;
        String[] split = cloudPath.split("[/]");
        name = split[split.length - 1];

        int fileType = this.fileType;
        // fileType 0, which setFolder(false) assigns, keeps the whole name; any other type,
        // including folders (1), is cut at the last dot.
        if (fileType == 0) {
            return name;
        }
        // 获取没有后缀的名称
        int pos = name.lastIndexOf(".");
        // Example: "notes.v2.pkg" gives "notes.v2"; a name without a dot is returned unchanged.
        return pos >= 0 ? name.substring(0, pos) : name;
    }

    public List<String> getTags() {
        return tags;
    }

    /**
     * 获取所在目录
     */
    public String getParentPath() {
        return parentPath;
    }

    public String getCloudPath() {
        return cloudPath;
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getShareId() {
        return shareId;
    }

    public String getKind() {
        return "Standard";
    }

    public String getSyncTag() {
        return syncTag;
    }

    /**
     * 返回云端文件在本地的路径目录
     */
    public String getStoragePath(Context context) {
        if (TextUtils.isEmpty(localPath) || TextUtils.isEmpty(cloudPath)) {
            return "";
        }

        String[] cloudDirs = cloudPath.split("[/]");
        // folderName is everything before the first separator and selects the root through
        // FileUtils.resolveStorageRoot.
        int pos = cloudPath.indexOf(File.separator);
        if (pos < 0) {
            return "";
        }

        String folderName = cloudPath.substring(0, pos);
        StringBuilder builder = new StringBuilder();
        String root = FileUtils.resolveStorageRoot(context, folderName);
        builder.append(root);
        // Segments 0 and 1 are skipped and the last is replaced by the base name:
        // "A/B/c/d/notes.pkg" with a non-zero fileType gives root + "c/d/notes", appended directly
        // after root with no separator added.
        for (int i = 2; i < cloudDirs.length - 1; i++) {
            builder.append(cloudDirs[i]).append(File.separator);
        }

        builder.append(TextUtil.replaceIllegalFileChars(getBaseName()));
        // Returns "" when the canonical form of the built path leaves root, for example through a
        // ".." segment, so callers must handle an empty result.
        if (!isWithinRoot(root, builder.toString())) {
            return "";
        }
        return builder.toString();
    }

    /**
     * 判断路径是否位于根目录之内
     */
    private static boolean isWithinRoot(String root, String path) {
        try {
            // Compares canonical paths, so "..", "." and symbolic links are resolved before the
            // prefix check; if canonicalization throws, the path counts as outside.
            String base = new File(String.valueOf(root)).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Adding the separator to the prefix stops root "/data/a" from accepting the sibling
            // "/data/ab".
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 获取最后修改的UTC时间
     */
    public long getLastModifyTime(Locale locale) {
        // An empty lastModify is treated as modified now, not as an error.
        if (TextUtils.isEmpty(lastModify)) {
            return System.currentTimeMillis();
        }
        SimpleDateFormat simpleDateFormat;
        // Expects the form setLastModifyTime writes, with milliseconds and a literal Z, read as
        // UTC.
        if (lastModify.contains("T") && lastModify.contains("Z")) {
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
            simpleDateFormat1.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                // Formatting to whole seconds and parsing again drops the milliseconds, so
                // ":30.750Z" and ":30.000Z" give the same result.
                return simpleDateFormat1.parse(simpleDateFormat1.format(simpleDateFormat.parse(lastModify))).getTime();

            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else if (lastModify.contains("T") && lastModify.contains("+")) {
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            // The zone comes from the text after the last '+', e.g. "+08:00" gives GMT+08:00;
            // parse ignores that trailing text because the pattern stops at seconds. Offsets
            // written with '-' contain no '+' and fall through to 0.
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT" + lastModify.substring(lastModify.lastIndexOf('+'))));

            SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
            simpleDateFormat1.setTimeZone(TimeZone.getTimeZone("UTC"));

            try {
                return simpleDateFormat1.parse(simpleDateFormat1.format(simpleDateFormat.parse(lastModify))).getTime();

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Unrecognised forms and parse failures both return 0, unlike the empty case above.
        return 0;
    }

    public int getWorkId() {
        return workId;
    }

    /**
     * Can only raise the flag to 1, never reset it; hasEncryptedContent already sets it when it
     * finds the password file.
     */
    public void refreshEncryption(Context context) {
        boolean hasPassword = hasEncryptedContent(context);
        if (hasPassword) {
            this.syncEncryption = 1;
        }
    }

    /**
     * 加密标志已设置，或存在非空的加密密码文件时返回 true
     */
    public boolean hasEncryptedContent(Context context) {
        if (syncEncryption == 1) {
            return true;
        }
        // When the flag is not set, an existing non-empty password file counts as encryption and
        // sets the flag, so this check writes state.
        String passwordFilePath = getPasswordFilePath(context);
        File fileTemp = new File(passwordFilePath);
        boolean hasPassword = fileTemp.exists() && FileUtils.getFileSize(fileTemp) > 0;
        if (hasPassword) {
            this.syncEncryption = 1;
        }
        return hasPassword;
    }

    /**
     * 检查图文包内包含的文件是否正常 例如page rels xml
     */
    public boolean hasValidContent(Context context) {
        // All three parts must exist: a non-empty page folder, rels/page_rels.xml and
        // document.xml.
        String pageFolder = getContentPath(context) + "/page/";
        String pageRels = getContentPath(context) + "/rels/page_rels.xml";
        String documentXml = getContentPath(context) + "/document.xml";
        boolean hasContent, hasRels, hasDocument;
        File contentFile = new File(pageFolder);
        File[] contents = contentFile.listFiles();
        hasContent = contentFile.exists() && contents != null && contents.length > 0;
        hasRels = new File(pageRels).exists();
        hasDocument = new File(documentXml).exists();
        boolean legalFile = hasContent && hasRels && hasDocument;
        // A failed check deletes the whole content directory, password file included, so call this
        // only once the package is fully written.
        if (!legalFile) {
            FileUtils.deleteFile(getContentPath(context));
        }
        return legalFile;
    }

    /**
     * 判断是否是文件夹类型
     */
    public boolean isFolder() {
        return fileType == 1;
    }

    /**
     * syncPublic is compared case-sensitively; any other value matches none of these three checks.
     */
    public boolean isSyncPassed() {
        return "pass".equals(syncPublic);
    }

    public boolean isSyncVisible() {
        return "visible".equals(syncPublic);
    }


    public boolean isSyncPending() {
        return "pending".equals(syncPublic);
    }


    public boolean savePassword(Context context, String pwd) {
        // Passwords shorter than 4 characters are rejected before any state changes.
        if (pwd.length() < 4) {
            return false;
        }
        // The in-memory password and the flag are set before the file is written, so they stay set
        // even when the write fails and false is returned.
        setPassword(pwd);
        setSyncEncryption(1);
        String passwordFilePath = getPasswordFilePath(context);
        File save = new File(passwordFilePath);
        try {
            // Encrypts with the public key from OpenSSlUtil; getPassword reverses this with the
            // matching private key. Any Throwable, not only IOException, yields false.
            java.security.PublicKey key = OpenSSlUtil.loadPublicKey(OpenSSlUtil.pubKey());
            FileUtils.writeBytes(save, OpenSSlUtil.encryptRsa(pwd.getBytes(), key));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * 是否分享
     */
    public boolean isShared() {
        // Only a positive shareId counts as shared; 0 and negative values do not.
        return shareId > 0;
    }

    public String getPassword(Context context) {
        // A cached password wins. Otherwise the file is decrypted and the result is cached in the
        // field. On failure "" is returned without caching, so the next call reads the file again.
        if (!TextUtils.isEmpty(password)) {
            return password;
        }
        String passwordFilePath = getPasswordFilePath(context);
        File encryptedPasswordFile = new File(passwordFilePath);
        try {
            password = TextUtil.toText(OpenSSlUtil.decryptRsa(FileUtils.readBytes(encryptedPasswordFile), OpenSSlUtil.loadPrivateKey(OpenSSlUtil.priKey())));
            return password;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

    }

    public boolean verifyAndClearPassword(Context context, String pwd) {
        // Same 4-character minimum as savePassword.
        if (pwd.length() < 4) {
            return false;
        }
        String passwordFilePath = getPasswordFilePath(context);
        File save = new File(passwordFilePath);
        // A match against the cached password clears it, resets the flag to 0 and deletes the
        // password file. Otherwise the password is recovered through getPassword and compared the
        // same way.
        if (!TextUtils.isEmpty(password) && password.equals(pwd)) {
            setPassword("");
            setSyncEncryption(0);
            save.delete();
            return true;
        }
        try {
            if (getPassword(context).equals(pwd)) {
                setPassword("");
                setSyncEncryption(0);
                save.delete();
                return true;
            }
        } catch (Throwable e) {

        }
        // Any exception while recovering the password counts as a mismatch.
        return false;

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 复制另一个MindFile
     */
    public void copyFrom(MindFile other) {
        // A null source leaves this object unchanged; customPath and pageCount are not copied.
        if (other == null) {
            return;
        }
        this.fileName = other.fileName;
        this.cloudPath = other.cloudPath;
        this.syncPrice = other.syncPrice;
        this.syncPublic = other.syncPublic;
        this.lastModify = other.lastModify;
        this.syncTag = other.syncTag;
        this.localPath = other.localPath;
        this.workId = other.workId;
        this.shareId = other.shareId;
        this.fileType = other.fileType;
        this.fileSize = other.fileSize;
        this.parentPath = other.parentPath;
        this.userId = other.userId;
        this.syncState = other.syncState;
        this.storageMode = other.storageMode;
        this.versionTag = other.versionTag;
        this.secretTag = other.secretTag;
        this.previewPath = other.previewPath;
        this.thumbPath = other.thumbPath;
        // Tags get a new list, so later edits to one object's tags do not affect the other; a null
        // source list becomes empty.
        this.tags = other.tags == null ? new ArrayList<>() : new ArrayList<>(other.tags);
        this.shareState = other.shareState;
        this.password = other.password;
        this.syncEncryption = other.syncEncryption;
    }

    /**
     * 设置版本号
     */
    public void setVersionTag(String versionTag) {
        this.versionTag = versionTag;
    }

    @Override
    public MindFile clone() {
        // Builds a new object instead of calling super.clone; as in copyFrom, customPath stays ""
        // and pageCount stays -1.
        MindFile other = new MindFile();

        other.fileName = this.fileName;
        other.cloudPath = this.cloudPath;
        other.syncPrice = this.syncPrice;
        other.syncPublic = this.syncPublic;
        other.lastModify = this.lastModify;
        other.syncTag = this.syncTag;
        other.localPath = this.localPath;
        other.workId = this.workId;
        other.shareId = this.shareId;
        other.fileType = this.fileType;
        other.fileSize = this.fileSize;
        other.parentPath = this.parentPath;
        other.userId = this.userId;
        other.syncState = this.syncState;
        other.storageMode = this.storageMode;
        other.versionTag = this.versionTag;
        other.secretTag = this.secretTag;
        other.previewPath = this.previewPath;
        other.thumbPath = this.thumbPath;
        // Adds the elements to the fresh list from the constructor instead of sharing this.tags.
        other.tags.addAll(this.tags);
        other.shareState = shareState;
        other.password = this.password;
        other.syncEncryption = this.syncEncryption;
        return other;
    }

    public void setSecretTag(String secretTag) {
        this.secretTag = secretTag;
    }

    public void encryptFiles(Context context) {
        // Does nothing unless the document is marked or found encrypted; the check itself may set
        // the flag.
        if (!hasEncryptedContent(context)) {
            return;
        }
        // This local variable shadows the field, so the padding below never changes the stored
        // password.
        String password = getPassword(context);
        // 密钥不足16位时用 x 补齐
        while (password.length() < 16) {
            // Example: "abcd" becomes "abcd" plus twelve 'x', 16 characters; a password of 16 or
            // more characters is used as is.
            password += 'x';
        }
        try {
            byte[] encryptBytes;
            String contentFolder = getContentPath(context);
            File pageFolder = new File(contentFolder + File.separator + "page");
            File[] files = pageFolder.listFiles();
            if (files != null) {
                for (int index = 0; index < files.length; index++) {
                    // Page files are encrypted whole and overwritten in place; a null result
                    // leaves that file unchanged.
                    byte[] file = FileUtils.readBytes(files[index]);
                    encryptBytes = OpenSSlUtil.encryptAes(password, file);
                    if (encryptBytes != null) {
                        FileUtils.writeBytes(files[index], encryptBytes);
                    }
                }
            }
            File mediaFolder = new File(contentFolder + File.separator + "media");
            File[] mediaFiles = mediaFolder.listFiles();
            if (mediaFiles != null) {
                for (int index = 0; index < mediaFiles.length; index++) {
                    byte[] file = FileUtils.readBytes(mediaFiles[index]);
                    // Media over 800 bytes go to encryptAesRange with the range 0 to 800; 800
                    // bytes or fewer are encrypted whole.
                    if (file.length > 800) {
                        encryptBytes = OpenSSlUtil.encryptAesRange(password, file, 0, 800);
                    } else {
                        encryptBytes = OpenSSlUtil.encryptAes(password, file);
                    }
                    if (encryptBytes != null) {
                        FileUtils.writeBytes(mediaFiles[index], encryptBytes);
                    }
                }
            }

            // The thumbnail name comes from the thumbnail_png string resource, and the file
            // follows the same 800-byte rule as media.
            File thumbFile = new File(contentFolder + File.separator + context.getString(string.thumbnail_png));
            if (thumbFile.exists()) {
                byte[] bytes = FileUtils.readBytes(thumbFile);
                if (bytes.length > 800) {
                    encryptBytes = OpenSSlUtil.encryptAesRange(password, bytes, 0, 800);
                } else {
                    encryptBytes = OpenSSlUtil.encryptAes(password, bytes);
                }
                if (encryptBytes != null) {
                    FileUtils.writeBytes(thumbFile, encryptBytes);
                }

            }
        } catch (Exception ignored) {
            // Any exception stops the pass, and files already rewritten stay encrypted. Nothing
            // marks files as done, so a second run encrypts them again.
            ignored.printStackTrace();
        }
    }

    /**
     * 设置预览图路径
     */
    public void setPreviewPath(String previewPath) {
        this.previewPath = previewPath;
    }

    /**
     * 文档内容路径
     */
    public String getContentPath(Context context) {
        // storageMode 1 and 2 go to their own builders, which also honour customPath; for other
        // modes a non-empty customPath overrides the computed path.
        if (storageMode == 1) {
            return getLocalRootPath(context);
        } else if (storageMode == 2) {
            return getVersionedPath(context);
        }
        if (!TextUtils.isEmpty(customPath)) {
            return customPath;
        }
        if (TextUtils.isEmpty(localPath) || TextUtils.isEmpty(cloudPath)) {
            return "";
        }

        String[] cloudDirs = cloudPath.split("[/]");
        int pos = cloudPath.indexOf(File.separator);
        if (pos < 0) {
            return "";
        }

        String folderName = cloudPath.substring(0, pos);
        StringBuilder builder = new StringBuilder();
        // Same construction as getStoragePath but under FileUtils.resolveContentRoot, e.g.
        // "A/B/c/notes.pkg" gives root + "c/notes" for a non-zero fileType.
        String root = FileUtils.resolveContentRoot(context, folderName);
        builder.append(root);
        for (int i = 2; i < cloudDirs.length - 1; i++) {
            builder.append(cloudDirs[i]).append(File.separator);
        }

        builder.append(TextUtil.replaceIllegalFileChars(getBaseName()));
        if (!isWithinRoot(root, builder.toString())) {
            return "";
        }
        return builder.toString();
    }

    /**
     * 设置缩略图路径
     */
    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    /**
     * 人类可读的最后修改时间，格式 yyyy/MM/dd HH:mm
     */
    public String getFormattedLastModify(Locale locale) {
        // Accepts the same two input forms as getLastModifyTime. The output is in minutes and in
        // the device's default time zone, since the output formatter has no zone set; anything
        // else gives "".
        if (TextUtils.isEmpty(lastModify)) {
            return "";
        }
        SimpleDateFormat simpleDateFormat;
        if (lastModify.contains("T") && lastModify.contains("Z")) {
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
            try {
                return simpleDateFormat1.format(simpleDateFormat.parse(lastModify));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else if (lastModify.contains("T") && lastModify.contains("+")) {
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT" + lastModify.substring(lastModify.lastIndexOf('+'))));

            SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
            try {
                return simpleDateFormat1.format(simpleDateFormat.parse(lastModify));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * 获取带版本号的路径
     */
    public String getVersionedPath(Context context) {
        // customPath overrides the computed path, as in getContentPath.
        if (!TextUtils.isEmpty(customPath)) {
            return customPath;
        }
        StringBuilder builder;
        String folderName;
        int pos;
        String[] cloudDirs;
        if (TextUtils.isEmpty(localPath) || TextUtils.isEmpty(cloudPath)) {
            return "";
        }
        cloudDirs = cloudPath.split("[/]");
        pos = cloudPath.indexOf(File.separator);
        if (pos < 0) {
            return "";
        }
        folderName = cloudPath.substring(0, pos);
        builder = new StringBuilder();
        String root = FileUtils.resolveVersionedRoot(context, folderName);
        builder.append(root);
        for (int i = 2; i < cloudDirs.length - 1; i++) {
            builder.append(cloudDirs[i]).append(File.separator);
        }
        // Unlike the other path builders, the base name is appended without
        // replaceIllegalFileChars.
        builder.append(getBaseName());
        if (!isWithinRoot(root, builder.toString())) {
            return "";
        }
        // With a versionTag the path becomes e.g. ".../notes_3". An existing ".../notes" is
        // renamed to it, so calling this getter can move files on disk.
        if (!TextUtils.isEmpty(versionTag)) {
            File temp = new File(builder.toString());
            builder.append("_").append(versionTag);
            if (!isWithinRoot(root, builder.toString())) {
                return "";
            }
            if (temp.exists()) {
                temp.renameTo(new File(builder.toString()));
            }
        }
        return builder.toString();
    }

    public void setSyncEncryption(int syncEncryption) {
        this.syncEncryption = syncEncryption;
    }

    public void setFolder(boolean folder) {
        // Any non-folder becomes 0, which also makes getBaseName keep the extension.
        this.fileType = folder ? 1 : 0;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setSyncState(int syncState) {
        this.syncState = syncState;
    }

    public String getVersionTag() {
        return versionTag;
    }

    public void setStorageMode(int storageMode) {
        this.storageMode = storageMode;
    }

    /**
     * 返回本地文件路径
     */
    public String getLocalRootPath(Context context) {
        // Same construction as the default branch of getContentPath, rooted at
        // FileUtils.resolveLocalRoot.
        if (!TextUtils.isEmpty(customPath)) {
            return customPath;
        }
        StringBuilder builder;
        String folderName;
        int pos;
        String[] cloudDirs;
        if (TextUtils.isEmpty(localPath) || TextUtils.isEmpty(cloudPath)) {
            return "";
        }
        cloudDirs = cloudPath.split("[/]");
        pos = cloudPath.indexOf(File.separator);
        if (pos < 0) {
            return "";
        }
        folderName = cloudPath.substring(0, pos);
        builder = new StringBuilder();
        String root = FileUtils.resolveLocalRoot(context, folderName);
        builder.append(root);

        for (int i = 2; i < cloudDirs.length - 1; i++) {
            builder.append(cloudDirs[i]).append(File.separator);
        }
        builder.append(TextUtil.replaceIllegalFileChars(getBaseName()));
        if (!isWithinRoot(root, builder.toString())) {
            return "";
        }
        return builder.toString();
    }

    public void setShareState(int shareState) {
        this.shareState = shareState;
    }

    public String getSecretTag() {
        return secretTag;
    }

    public void setLastModifyTime(long time) {
        // The pattern yields e.g. "...T10:15:30.250 +0000". The text from the space on is replaced
        // by "Z", giving "...T10:15:30.250Z", the form that the first branch of getLastModifyTime
        // parses.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS Z", Locale.getDefault());
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        lastModify = simpleDateFormat.format(new Date(time));
        int pos = lastModify.indexOf(" ");
        if (pos > 0) {
            lastModify = lastModify.substring(0, pos) + "Z";
        }
    }

    /**
     * 设置文件最后更改utc时间
     */
    public void setLastModifyTimeUtc(long time, Locale locale) {
        // The literal 'Z' is part of this pattern and the output has no space, so the cut below
        // does not apply; the result has the same form as setLastModifyTime's.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        lastModify = simpleDateFormat.format(new Date(time));
        int pos = lastModify.indexOf(" ");
        if (pos > 0) {
            lastModify = lastModify.substring(0, pos) + "Z";
        }
    }


    public String getPreviewPath() {
        return previewPath;
    }

    public void setLastModify(String lastModify) {
        this.lastModify = lastModify;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setLocalPath(Context context, String localPath) {
        this.localPath = localPath;
        // Only the side effect of getContentPath matters here; the returned path is discarded.
        // With storageMode 2 and a versionTag, that call can rename the unversioned directory.
        getContentPath(context);

    }

    public String getPasswordFilePath(Context context) {
        // The password file sits inside the content directory, so deleting that directory removes
        // it too.
        return getContentPath(context) + File.separator + "encryptedPassword";
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public int getEffectiveEncryption() {
        // Reports 1 when a password is held in memory while the stored flag is still 0; otherwise
        // returns the stored flag.
        if (syncEncryption == 0 && !TextUtils.isEmpty(password)) {
            return 1;
        } else {
            return syncEncryption;
        }
    }

    public void setParentPath(String parentPath) {
        if (parentPath != null) {
            // Ensures a trailing separator, e.g. "docs" becomes "docs/"; null is ignored and the
            // previous value is kept.
            if (!parentPath.endsWith(File.separator)) {
                parentPath += File.separator;
            }
            this.parentPath = parentPath;
        }
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setCloudPath(String cloudPath) {
        this.cloudPath = cloudPath;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        dest.writeString(cloudPath);
        dest.writeString(syncPrice);
        dest.writeString(syncPublic);
        dest.writeString(lastModify);
        dest.writeString(syncTag);
        dest.writeString(localPath);
        dest.writeString(parentPath);
        dest.writeString(customPath);
        dest.writeInt(workId);
        dest.writeInt(shareId);
        dest.writeInt(fileType);
        dest.writeInt(syncState);
        dest.writeInt(userId);
        dest.writeInt(pageCount);
        dest.writeLong(fileSize);
        dest.writeInt(storageMode);
        dest.writeStringList(tags);
        dest.writeString(versionTag);
        dest.writeString(secretTag);
        dest.writeString(previewPath);
        dest.writeString(thumbPath);
        dest.writeInt(shareState);
        dest.writeString(password);
        dest.writeInt(syncEncryption);
    }

    public int getSyncState() {
        return syncState;
    }

    public void setSyncPrice(String syncPrice) {
        this.syncPrice = syncPrice;
    }

    public int getStorageMode() {
        return storageMode;
    }


    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setSyncPublic(String syncPublic) {
        this.syncPublic = syncPublic;
    }

    public int getUserId() {
        return userId;
    }

    public int getFileType() {
        return fileType;
    }
}
