/*
 * Turns cloud listing data into CloudMapFileVO view objects, each built through
 * CloudMapFileVO.Builder and seeded from a local MapFile where one is given. The sources are
 * recent files, two server listing shapes, recycle-bin entries and Dropbox metadata. Map files get
 * file type 0, and folders get type 1 with cloud id "-1". For remote files, the server timestamp
 * and encryption are reconciled against the local copy. toCloudFileListWithStatus and markStatus
 * fold DownloadRecord maps into a progress marker, and the cache paths for local copies come from
 * getMapFileRoot for each cloud type.
 */
package app.cloud.file;

import android.text.TextUtils;

import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.eddata2.entity.MapFile;
import com.melnoro.ednet.retrofit.model.cloudfile.AwsCloudFileData;
import com.melnoro.ednet.retrofit.model.cloudfile.CloudFileData;
import com.melnoro.ednet.retrofit.model.cloudfile.RecentFileData;
import com.melnoro.ednet.retrofit.model.cloudfile.RecycleBinFileListData;
import com.melnoro.mindmasterg.R;

import account.password.ui.UserSession;
import app.analytics3.AppController;
import app.download.DownloadRecord;
import app.file2.util.MapFileUtils;
import app.util.FileUtils;
import app.util.PrefsUtils;
import app.util.TextUtil;

import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudFileConverter {

    /**
     * Gives the cache directory under the per-account map file root. Callers here pass 0 for the
     * server-backed listings and 2 for Dropbox, so each account type gets its own cache.
     */
    public static String getCloudCachePath(int cloudType) {
        return getMapFileRoot(cloudType) + MapFileUtils.getCacheDirName() + MapFileUtils.cacheDirSuffix;
    }

    /**
     * With a recent entry, builds a map item (type 0) flagged recent, reading path and size from
     * obj.cloudFileInfoData, which must therefore be non-null. The display name is the last
     * segment of the cloud path. With null, it builds the folder-typed placeholder below from
     * modifyedLocalPath and the session user, and leaves recent unset.
     */
    public static CloudMapFileVO fromRecentFile(int parentId, String modifyedLocalPath, RecentFileData obj) {
        CloudMapFileVO.Builder builder;
        if (obj != null) {
            builder = CloudMapFileVO.builder();
            builder.withParentId(parentId);
            builder.withFileCloudId(obj.fileCloudId);
            builder.withFileCloudPath(obj.cloudFileInfoData.fileCloudPath);
            builder.withFileDisplayName(MapFileUtils.getFileName(obj.cloudFileInfoData.fileCloudPath));
            builder.withFileCloudSize(obj.cloudFileInfoData.fileCloudSize);
            builder.withFileType(0); // 0 Map
            builder.withUserId(obj.userId);
            builder.withRecent(true);
            builder.withRecycled(false);
            builder.withDeleted(false);
            builder.withOpenedAt(obj.openedAt);
            builder.withRecentId(obj.recentId);
        } else {
            // 最近对象无效时，直接用原始文件做一个代理对象。
            builder = CloudMapFileVO.builder();
            builder.withParentId(parentId);
            builder.withFileCloudId("-1");
            builder.withFileCloudPath(modifyedLocalPath);
            builder.withFileDisplayName(MapFileUtils.getFileName(modifyedLocalPath));
            builder.withFileCloudSize(0);
            builder.withFileType(1); // 0 Map 1 Folder
            builder.withEncrypt(0);
            builder.withUserId(UserSession.getInstance().getUserId());
            builder.withRecycled(false);
            builder.withDeleted(false);
        }
        return builder.build();
    }


    /**
     * Prefers fileCloudPath and falls back to prefix, the field the folder branches of this class
     * read as a path. Blank values count as absent, so an item with neither yields an empty name
     * rather than null.
     */
    public static String getAwsFileName(AwsCloudFileData item) {
        if (item == null)
            return "";

        if (!TextUtil.isBlank(item.fileCloudPath)) {
            return MapFileUtils.getFileName(item.fileCloudPath);
        } else if (!TextUtil.isBlank(item.prefix)) {
            return MapFileUtils.getFileName(item.prefix);
        }
        return "";
    }

    /**
     * Uses the same path-then-prefix fallback as getAwsFileName, for the other listing type.
     */
    public static String getCloudFileName(CloudFileData item) {
        if (item == null)
            return "";

        if (!TextUtil.isBlank(item.fileCloudPath)) {
            return MapFileUtils.getFileName(item.fileCloudPath);
        } else if (!TextUtil.isBlank(item.prefix)) {
            return MapFileUtils.getFileName(item.prefix);
        }
        return "";
    }

    /**
     * Cuts at the last dot only: "notes.final.txt" gives "notes.final", "readme" is returned
     * unchanged, and ".hidden" becomes an empty string. Null also yields an empty string.
     */
    public static String stripExtension(String name) {
        if (name == null)
            return "";

        int dot = name.lastIndexOf(".");
        return dot >= 0 ? name.substring(0, dot) : name;
    }

    /**
     * Dropbox data (type 2) is kept under the linked account id stored in preferences, and every
     * other type under the app's user name, so switching either account switches directories.
     */
    public static String getMapFileRoot(int cloudType) {
        String owner = AppController.getApplication().getUsername();
        if (cloudType == 2) {
            owner = (String) PrefsUtils.getDefaultValue(AppController.getApplication(), "dropbox_account_id", "");
        }
        return FileUtils.getUserDir(owner) +
                "mapfile" + File.separator;
    }

    /**
     * Builds a synthetic root folder entry with file id and parent id 0, cloud id "-1" and the
     * localized label, pointing at the given path.
     */
    public static CloudMapFileVO createMineFileItem(String path) {

        CloudMapFileVO.Builder builder = CloudMapFileVO.builder();
        builder.withFileId(0);
        builder.withParentId(0);
        builder.withFileCloudId("-1");
        builder.withFileCloudPath(path);
        builder.withFileDisplayName(AppController.getLocalizedString(R.string.tip_mine_file));
        builder.withFileCloudSize(0);
        builder.withFileType(1); // 0 Map 1 Folder
        builder.withEncrypt(0);
        builder.withUserId(UserSession.getInstance().getUserId());
        builder.withRecycled(false);
        builder.withDeleted(false);
        return builder.build();
    }

    public static CloudMapFileVO toCloudFileVO(MapFile file) {
        return CloudMapFileVO.fromMapFile(file).build();
    }

    /**
     * Passes an empty record map, so every returned item is marked -3.
     */
    public static List<CloudMapFileVO> toCloudFileList(List<MapFile> files) {
        return toCloudFileListWithStatus(files, new HashMap<>());
    }

    /**
     * Derives a progress code for each item from the DownloadRecord keyed by its fileId. It is -2
     * when the record has a nonzero modifyFlag, and -3 when there is no record, the ETag differs
     * ignoring case, or downloadState is not 100; otherwise the progress from fromMapFile stays.
     * Example: a record with ETag "AB" and state 100 against file ETag "ab" keeps the progress,
     * while the same record with state 50 gives -3. downloadRecords must be non-null, and a null
     * files list yields an empty list.
     */
    public static List<CloudMapFileVO> toCloudFileListWithStatus(List<MapFile> files, Map<Integer, DownloadRecord> downloadRecords) {
        List<CloudMapFileVO> filesVO = new ArrayList<>();
        if (files != null) {
            for (MapFile file : files) {
                CloudMapFileVO vo = toCloudFileVO(file);
                DownloadRecord record = downloadRecords.get(vo.fileId);
                if (record != null) {
                    // modifyFlag is checked first, so a locally modified copy shows -2 even when
                    // its ETag is also stale.
                    if (record.modifyFlag != 0) {
                        vo.setProgress(-2);
                    } else if ((file.getETag() != null && !file.getETag().equalsIgnoreCase(record.getETag()))
                            || record.downloadState != 100) {
                        vo.setProgress(-3);
                    }
                } else {
                    vo.setProgress(-3);
                }
                filesVO.add(vo);
            }
        }
        return filesVO;
    }

    /**
     * Maps a Dropbox entry, with file as the stored local row, which may be null. Null metadata
     * yields null, and anything that is not a FileMetadata is handled as a folder. Files take the
     * display path as cloud id, the lower-cased path as cloud path, the name without extension and
     * the content hash as ETag. Both kinds get fileStatus 2.
     */
    public static CloudMapFileVO fromDownloadTask(MapFile file, Metadata task, int parentId) {
        CloudMapFileVO vo;
        if (task == null) {
            return null;
        } else if (task instanceof FileMetadata) {
            FileMetadata ld = (FileMetadata) task;
            CloudMapFileVO.Builder builder = CloudMapFileVO.fromMapFile(file);
            builder.withParentId(parentId);
            builder.withFileCloudId(ld.getPathDisplay());
            builder.withFileCloudPath(ld.getPathLower());
            builder.withFileDisplayName(stripExtension(ld.getName()));
            builder.withFileCloudSize(ld.getSize());
            builder.withFileType(0); // 0 Map
            builder.withETag(ld.getContentHash());
            builder.withUserId(UserSession.getInstance().getUserId());
            // getTime turns the server modification date into epoch milliseconds.
            builder.withModifyTime(ld.getServerModified().getTime());

            // Keeps the row's existing local path; only a missing row or an empty path falls back
            // to the Dropbox cache directory.
            String localCachePath = (file == null || TextUtils.isEmpty(file.getFileLocalPath()))
                    ? getCloudCachePath(2) : file.getFileLocalPath();
            builder.withFileLocalPath(localCachePath);
            builder.withFileStatus(2);
            vo = builder.build();
        } else {
            // Folder names are not passed through stripExtension, so a dot in a folder name is
            // kept.
            FolderMetadata fd = (FolderMetadata) task;
            CloudMapFileVO.Builder builder = CloudMapFileVO.fromMapFile(file);
            builder.withParentId(parentId);
            builder.withFileCloudId("-1");
            builder.withFileCloudPath(fd.getPathLower());
            builder.withFileDisplayName(fd.getName());
            builder.withFileCloudSize(0);
            builder.withFileType(1); // 0 Map 1 Folder
            builder.withUserId(UserSession.getInstance().getUserId());
            builder.withFileStatus(2);
            vo = builder.build();
        }

        return vo;
    }

    /**
     * Builds a file entry when fromRemote is true and a folder entry from prefix otherwise,
     * passing fileStatus through unchanged. It returns null for a null awsFile, and for a remote
     * file without info.
     */
    public static CloudMapFileVO fromAwsFile(MapFile localFile, AwsCloudFileData awsFile, int parentId, boolean fromRemote, int fileStatus) {
        if (awsFile == null) {
            return null;
        }
        CloudMapFileVO.Builder builder;
        if (fromRemote) {
            if (awsFile.info == null) {
                return null;
            }
            // The later timestamp wins. If the local copy was modified after the server's
            // lastModified, its time and encrypt flag are used, and on an exact tie a locally
            // encrypted copy forces encrypt 1. Example: server 1000 and local 1500 give modifyTime
            // 1500 and the local flag, while local 900 keeps 1000 and the server flag.
            long crudTime = MapFileUtils.parseTime(awsFile.lastModified);
            int encrypt = awsFile.info.encrypt;
            if (localFile != null) {
                if (localFile.modifyTime > crudTime) {
                    encrypt = localFile.encrypt;
                    crudTime = localFile.modifyTime;
                } else if (localFile.modifyTime == crudTime && MapFileUtils.isEncrypted(localFile)) {
                    encrypt = 1;
                }
            }

            builder = CloudMapFileVO.fromMapFile(localFile);
            builder.withParentId(parentId);
            builder.withFileCloudId(awsFile.info.getFileId());
            builder.withFileCloudPath(awsFile.fileCloudPath);
            builder.withFileDisplayName(getAwsFileName(awsFile));
            builder.withFileCloudSize(awsFile.getFileCloudSize());
            builder.withFileType(0); // 0 Map
            builder.withEncrypt(encrypt);
            builder.withETag(awsFile.eTag);
            builder.withUserId(awsFile.info.getUserId());
            builder.withRecycled(false);
            builder.withDeleted(false);
            builder.withModifyTime(crudTime);
            // publish may be absent, so status and work id fall back to "" and 0.
            builder.withPublish(awsFile.publish == null ? "" : awsFile.publish.getStatus());
            builder.withWorkId(awsFile.publish == null ? 0 : awsFile.publish.getWorkId());
            builder.withPrice(awsFile.price);

            // Always sets the server cache directory (type 0), overriding any local path taken
            // from localFile.
            builder.withFileLocalPath(getCloudCachePath(0));

            builder.withFileStatus(fileStatus);
        } else {
            // The folder branch never reads info, so a missing info block does not stop it; the
            // path comes from prefix and the owner from the session.
            builder = CloudMapFileVO.fromMapFile(localFile);
            builder.withParentId(parentId);
            builder.withFileCloudId("-1");
            builder.withFileCloudPath(awsFile.prefix);
            builder.withFileDisplayName(getAwsFileName(awsFile));
            builder.withFileCloudSize(0);
            builder.withFileType(1); // 0 Map 1 Folder
            builder.withEncrypt(0);
            builder.withUserId(UserSession.getInstance().getUserId());
            builder.withRecycled(false);
            builder.withDeleted(false);
            builder.withFileStatus(fileStatus);
        }
        return builder.build();
    }

    /**
     * Applies the same file/folder split and timestamp reconciliation as fromAwsFile to
     * CloudFileData, whose publish status and work_id are read straight from its fields.
     */
    public static CloudMapFileVO fromCloudFile(MapFile localFile, CloudFileData cloudFile, int parentId, boolean fromRemote, int fileStatus) {
        if (cloudFile == null) {
            return null;
        }
        CloudMapFileVO.Builder builder;
        if (fromRemote) {
            if (cloudFile.info == null) {
                return null;
            }
            // Uses the same rule as fromAwsFile: the later of local and server time wins, together
            // with its encrypt flag.
            long crudTime = MapFileUtils.parseTime(cloudFile.lastModified);
            int encrypt = cloudFile.info.encrypt;
            if (localFile != null) {
                if (localFile.modifyTime > crudTime) {
                    encrypt = localFile.encrypt;
                    crudTime = localFile.modifyTime;
                } else if (localFile.modifyTime == crudTime && MapFileUtils.isEncrypted(localFile)) {
                    encrypt = 1;
                }
            }

            builder = CloudMapFileVO.fromMapFile(localFile);
            builder.withParentId(parentId);
            builder.withFileCloudId(cloudFile.info.fileCloudId);
            builder.withFileCloudPath(cloudFile.fileCloudPath);
            builder.withFileDisplayName(getCloudFileName(cloudFile));
            builder.withFileCloudSize(cloudFile.fileCloudSize);
            builder.withFileType(0); // 0 Map
            builder.withEncrypt(encrypt);
            builder.withETag(cloudFile.eTag);
            builder.withUserId(cloudFile.info.userId);
            builder.withRecycled(false);
            builder.withDeleted(false);
            builder.withModifyTime(crudTime);
            builder.withPublish(cloudFile.publish);
            builder.withWorkId(cloudFile.work_id);
            builder.withPrice(cloudFile.price);

            builder.withFileLocalPath(getCloudCachePath(0));

            builder.withFileStatus(fileStatus);
        } else {
            builder = CloudMapFileVO.fromMapFile(localFile);
            builder.withParentId(parentId);
            builder.withFileCloudId("-1");
            builder.withFileCloudPath(cloudFile.prefix);
            builder.withFileDisplayName(getCloudFileName(cloudFile));
            builder.withFileCloudSize(0);
            builder.withFileType(1); // 0 Map 1 Folder
            builder.withEncrypt(0);
            builder.withUserId(UserSession.getInstance().getUserId());
            builder.withRecycled(false);
            builder.withDeleted(false);
            builder.withFileStatus(fileStatus);
        }
        return builder.build();
    }


    /**
     * Null yields null. Both kinds are marked recycled and keep recycleId and deleteAt, and no
     * parent id is set. Files use the numeric info.fileCloudId as a string and take the owner from
     * the item; folders get cloud id "-1" and the session user.
     */
    public static CloudMapFileVO fromRecycleBinItem(RecycleBinFileListData.RecycleBinFileData item, int fileStatus) {
        if (item == null) {
            return null;
        }
        CloudMapFileVO.Builder builder;
        if (item.isFile()) {
            builder = CloudMapFileVO.builder();
            builder.withFileCloudId(String.valueOf(item.info.fileCloudId));
            builder.withFileCloudPath(item.fileCloudPath);
            builder.withFileDisplayName(MapFileUtils.getFileName(item.fileCloudPath));
            builder.withFileCloudSize(item.fileCloudSize);
            builder.withFileType(0); // 0 Map
            builder.withETag(item.eTag);
            builder.withUserId(item.userId);
            builder.withRecycled(true);
            builder.withDeleted(false);
            builder.withModifyTime(MapFileUtils.parseTime(item.lastModified));
            builder.withRecycleId(item.recycleId);
            builder.withDeleteAt(item.deletedAt);
            builder.withFileStatus(fileStatus);
        } else {
            builder = CloudMapFileVO.builder();
            builder.withFileCloudId("-1");
            builder.withFileCloudPath(item.fileCloudPath);
            builder.withFileDisplayName(MapFileUtils.getFileName(item.fileCloudPath));
            builder.withFileCloudSize(0);
            builder.withFileType(1); // 0 Map 1 Folder
            builder.withEncrypt(0);
            builder.withUserId(UserSession.getInstance().getUserId());
            builder.withRecycled(true);
            builder.withDeleted(false);
            builder.withRecycleId(item.recycleId);
            builder.withDeleteAt(item.deletedAt);
            builder.withFileStatus(fileStatus);
        }
        return builder.build();
    }

    /**
     * Never returns null: null, empty or all-null input gives an empty list. Entries that are
     * neither folder nor file are dropped, so a null result from fromRecycleBinItem is never
     * added.
     */
    public static List<CloudMapFileVO> fromRecycleBinList(List<RecycleBinFileListData.RecycleBinFileData> items, int fileStatus) {
        List<CloudMapFileVO> items1 = new ArrayList<>();
        if (items != null && !items.isEmpty()) {
            for (RecycleBinFileListData.RecycleBinFileData item : items) {
                if (item == null) {
                    continue;
                }
                if (item.isFolder() || item.isFile()) {
                    items1.add(fromRecycleBinItem(item, fileStatus));
                }
            }
        }
        return items1;
    }

    /**
     * Applies the same progress codes as toCloudFileListWithStatus to existing items in place,
     * comparing against each item's own ETag. downloadRecords must be non-null, and items whose
     * record matches and reached state 100 keep their progress.
     */
    public static void markStatus(List<CloudMapFileVO> files, Map<Integer, DownloadRecord> downloadRecords) {
        if (files != null) {
            for (CloudMapFileVO vo : files) {
                DownloadRecord record = downloadRecords.get(vo.fileId);
                if (record != null) {
                    if (record.modifyFlag != 0) {
                        vo.setProgress(-2);
                    } else if ((vo.getETag() != null && !vo.getETag().equalsIgnoreCase(record.getETag()))
                            || record.downloadState != 100) {
                        vo.setProgress(-3);
                    }
                } else {
                    vo.setProgress(-3);
                }
            }
        }
    }


    /**
     * Works as the in-place counterpart of fromDownloadTask: it writes Dropbox metadata into file
     * and tags it cloudType 2. file must be non-null whenever task is, and a null task leaves file
     * untouched.
     */
    public static void fillMapFile(MapFile file, Metadata task) {
        if (task == null) {
            return;
        } else if (task instanceof FileMetadata) {
            FileMetadata ld = (FileMetadata) task;
            file.setFileCloudId(ld.getPathDisplay());
            file.setFileCloudPath(ld.getPathLower());
            file.setFileDisplayName(stripExtension(ld.getName()));
            file.setFileCloudSize(ld.getSize());
            file.setFileType(0); // 0 Map
            file.setETag(ld.getContentHash());
            file.setUserId(UserSession.getInstance().getUserId());
            file.setModifyTime(ld.getServerModified().getTime());
            // Only an empty local path is replaced, so an existing download location survives a
            // refresh.
            if (TextUtils.isEmpty(file.getFileLocalPath())) {
                file.setFileLocalPath(getCloudCachePath(2));
            }
            file.setCloudType(2);
        } else {
            FolderMetadata fd = (FolderMetadata) task;
            file.setFileCloudId("-1");
            file.setFileCloudPath(fd.getPathLower());
            file.setFileDisplayName(fd.getName());
            file.setFileCloudSize(0);
            file.setFileType(1); // 0 Map 1 Folder
            file.setUserId(UserSession.getInstance().getUserId());
            file.setCloudType(2);
        }
    }
}
