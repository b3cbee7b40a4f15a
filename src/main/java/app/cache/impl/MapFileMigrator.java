/*
 * Moves records from an older database into the map-file, download and item stores, guarded by a
 * persisted attempt counter and a read-write lock. migrateOnce takes the write lock and runs
 * runMigration. It deletes the old database file only on success, and it bumps the counter however
 * the run ends. runMigration converts old files with toMapFile, repacks edited content, links
 * children to parent folders, then saves files, download records and converted user records in
 * that order.
 */
package app.cache.impl;

import android.content.Context;
import android.text.TextUtils;

import com.melnoro.eddata2.entity.MapFile;
import com.melnoro.edbean.data.MindFile;
import com.melnoro.edbean.data.RecentView;

import app.file2.DatabaseManager;
import app.file2.ItemDao;
import app.file2.MapFileDao;
import app.download.DownloadRecord;
import app.download.FileInfo;
import app.file2.util.MapFileUtils;
import app.util.AppLogger;
import app.util.FileUtils;
import app.util.PrefsUtils;
import app.util.ZipArchiver;
import app.db.migrate.DatabaseHelper;
import app.db.reader.MindFileReader;
import app.db.reader.UserReader;
import app.recent.global.GlobalRecentLoader;
import app.cache.model.MapFileRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class MapFileMigrator {
    /**
     * migrateOnce holds the write lock for a whole migration, so any code taking readLock waits
     * until the run ends.
     */
    public final ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();
    public final Lock readLock = rwl.readLock();

    /**
     * The JVM creates INSTANCE when the holder is first touched, giving one lazily built instance
     * without explicit locking.
     */
    public static class SingletonHolder {
        public static final MapFileMigrator INSTANCE = new MapFileMigrator();

        public static MapFileMigrator getInstance() {
            return SingletonHolder.INSTANCE;
        }
    }

    public static MapFileMigrator getInstance() {
        return MapFileMigrator.SingletonHolder.getInstance();
    }

    public void closeDatabase(Context context) {
        if (DatabaseHelper.getOrInitDatabase(context) != null) {
            DatabaseHelper.getOrInitDatabase(context).close();
        }
    }

    /**
     * Builds a FileInfo from a user record field by field; getters and setters are paired as
     * written here, not by matching names, so change both sides together.
     */
    public FileInfo toCacheEntry(MapFileRecord model) {
        FileInfo record = new FileInfo();
        record.setModifyFlag(model.getFileFlag());
        record.setEtag(model.getFileName());
        record.setTitle(model.getFilePath());
        record.setToken(model.getThumbPath());
        record.setRemark(model.getExtension());
        record.setPreviewUrl(model.getTitle());
        record.setCoverUrl(model.getSource());
        record.setHash(model.getFolderName());
        record.setNameKey(model.getRecordKey());
        record.setShareLink(model.getLocation2());
        record.setExtra(model.getAlias());
        record.setLevel(model.getSyncState());
        record.setType(model.getFileType());
        record.setCreateTime(model.getLocation());
        record.setUpdateTime(model.getModifiedTime());
        record.setParentId(model.getFileName2());
        record.setLocalPath(model.getFilePath2());
        record.setParentPath(model.getOwner());
        record.setDisplayName(model.getThumbPath2());
        record.setOpenedAt(model.getPreviewPath());
        record.setCloudPath(model.getCoverPath());
        record.setDeleteFlag(model.getStatus());
        return record;
    }

    /**
     * Migrates only while the old database file exists and the stored counter is at most 2;
     * otherwise it returns true without touching anything.
     */
    public boolean migrateOnce(Context context, String userId) {
        boolean result = false;
        int times = (int) PrefsUtils.getDefaultValue(context, "migrate_database_count", 0);
        String oldDbPath = DatabaseHelper.getFallbackDbPath(context);
        File oldDbFile = new File(oldDbPath);
        // The counter reads 0, 1 and 2 on the first three calls, and each of those calls may run;
        // from the fourth call it reads 3, so the method returns true at once.
        if (oldDbFile.exists() && times <= 2) {
            rwl.writeLock().lock();
            try {
                // The old file is removed only when runMigration returns true, so a false result
                // or an exception leaves it for another attempt.
                result = runMigration(context, userId);
                if (result) {
                    FileUtils.deleteFile(oldDbPath);
                }
            } catch (Exception e) {
                AppLogger.logWarn(e.getMessage());
                closeDatabase(context);
            } finally {
                // Counting in finally makes every attempt, successful or not, move toward the
                // limit; the lock is released last.
                PrefsUtils.putDefaultValue(context, "migrate_database_count", times + 1);
                rwl.writeLock().unlock();
            }
            return result;
        }
        return true;
    }

    /**
     * Returns null when the cloud path is empty, and the caller then drops the entry. Folders get
     * fileType 1 and all else 0; creation, modification and update times all come from the same
     * last-modify time.
     */
    public MapFile toMapFile(MindFile file) {
        MapFile model = new MapFile();
        model.setFileCloudId(String.valueOf(file.getWorkId()));
        model.setFileType(file.isFolder() ? 1 : 0);
        model.setUpdateTime(file.getLastModifyTime(Locale.getDefault()));
        String cloudPath = file.getCloudPath();
        if (TextUtils.isEmpty(cloudPath)) {
            return null;
        }
        model.setFileCloudPath(cloudPath);
        model.setEncrypt(file.getEffectiveEncryption());
        model.setFileDisplayName(file.getBaseName());
        String localPath = file.getLocalPath();
        model.setFileLocalPath(localPath);
        model.setCreateTime(file.getLastModifyTime(Locale.getDefault()));
        model.setModifyTime(file.getLastModifyTime(Locale.getDefault()));
        model.setETag(file.getSyncTag());
        model.setUserId(file.getUserId());
        model.setWorkId(file.getWorkId());
        model.setShareId(file.getShareId());
        model.setEncrypt(file.getEffectiveEncryption());
        model.setCloudType(1);
        return model;
    }

    /**
     * Returns true when it finishes and also when the is_migrate_database flag or the attempt
     * counter says to skip, so true does not by itself mean rows were written.
     */
    public boolean runMigration(Context context, String userId) {
        // DatabaseHelper is initialized before any reader or DAO below is used.
        DatabaseHelper.setInitialized(true);
        DatabaseHelper.initDatabase(context);
        int isMigrate = (int) PrefsUtils.getDefaultValue(context, "is_migrate_database", 0);
        if (isMigrate > 0) return true;
        int mgcount = (int) PrefsUtils.getDefaultValue(context, "migrate_database_count", 0);
        if (mgcount > 2) return true;

        MindFileReader fileReader = new MindFileReader();
        GlobalRecentLoader recentReader = new GlobalRecentLoader();

        List<MindFile> oldFiles = fileReader.loadMindFiles(context);
        List<RecentView> recents = recentReader.loadRecentViews();

        MapFileDao dao = DatabaseManager.createMapFileDao(context);
        // New ids follow the stored rows: with 5 files stored, start is 6 and the entry at index i
        // gets 6 + i, so skipped entries leave gaps in the ids.
        int start = dao.countFiles() + 1;
        // Keyed by cloud path, so a later file with the same path replaces the earlier download
        // record.
        Map<String, DownloadRecord> fileBeanSparseArray = new HashMap<>();
        List<MapFile> mapFiles = new ArrayList<>();
        List<MapFile> childList = new ArrayList<>();
        List<String> parentPathList = new ArrayList<>();
        for (int i = 0; i < oldFiles.size(); i++) {
            MindFile oldFile = oldFiles.get(i);
            // Entries with work id 0, no sync tag and sync state 0 are kept only if their local
            // file has a positive size.
            if (oldFile.getWorkId() == 0 && TextUtils.isEmpty(oldFile.getSyncTag()) && oldFile.getSyncState() == 0) {
                if (FileUtils.getFileSize(new File(oldFile.getLocalPath())) <= 0)
                    continue;
            }
            MapFile mapFile = toMapFile(oldFile);
            if (mapFile == null) continue;
            String filePath = MapFileUtils.formatPath(mapFile.getFileCloudPath(), 1);
            mapFile.setFileId(start + i);
            if (mapFile.getFileType() == 0) {
                // Recent entries of other users are skipped.
                for (int p = 0; p < recents.size(); p++) {
                    RecentView mr = recents.get(p);
                    // Both user ids are compared as text via String.valueOf, so ids of differing
                    // types with the same text still match.
                    if (!String.valueOf(mapFile.getUserId()).equals(String.valueOf(mr.getUserId()))) {
                        continue;
                    }
                    // The first recent view with the same local path marks the file recent and
                    // ends the search.
                    if (mapFile.getFileLocalPath().equals(mr.getLocalPath())) {
                        mapFile.setRecentFlag(true);
                        break;
                    }
                }

                if (oldFile.getSyncState() != 1) {
                    File oldFolder = new File(oldFile.getContentPath(context));
                    if (oldFolder.exists()) {
                        File documentFile = new File(oldFolder, "document.xml");
                        File oldLocalFile = new File(oldFile.getLocalPath());
                        // 文档比本地文件新时，重新打包到 mapfile 目录
                        if (documentFile.exists() && oldLocalFile.exists() && documentFile.lastModified() > oldLocalFile.lastModified()) {
                            String displayName = MapFileUtils.generateUniqueName();
                            String cloudPath = MapFileUtils.getParentPath(mapFile.getFileCloudPath()) + displayName + MapFileUtils.EMMX_SUFFIX;
                            // Zips the content folder and copies it under a fresh unique name.
                            // The cloud path keeps its directory and takes the new name.
                            String srcDir = oldFolder.getPath();
                            String zipFile = srcDir + ".zip";
                            String localFile = userId + "mapfile/" + displayName + MapFileUtils.EMMX_SUFFIX;
                            // The zip is written beside the content folder, then copied to the new
                            // local path that replaces the entry's local path.
                            ZipArchiver.zipFile(srcDir, zipFile);
                            FileUtils.copyFile(zipFile, localFile);
                            mapFile.setFileDisplayName(displayName);
                            mapFile.setFileCloudPath(cloudPath);
                            mapFile.setFileLocalPath(localFile);
                        }
                    }
                }
                DownloadRecord entity = new DownloadRecord();
                // Sync state 1 gives modify flag 0; any other state puts the file's modify time in
                // the flag.
                entity.setModifyFlag(oldFile.getSyncState() == 1 ? 0 : mapFile.getModifyTime());
                entity.setFileLocalPath(mapFile.getFileLocalPath());
                entity.setETag(mapFile.getETag());
                entity.setFileId(mapFile.getFileId());
                entity.setFileTotalSize(mapFile.getFileCloudSize());
                entity.setDownloadState(100);
                fileBeanSparseArray.put(mapFile.fileCloudPath, entity);
                // 判断父路径
                if (filePath.contains("/")) {
                    // A map whose path contains a slash gets its parent path recorded, paired with
                    // the map at the same index of childList.
                    parentPathList.add(MapFileUtils.getParentPath(filePath));
                    childList.add(mapFile);
                }
            } else {
                // A folder needs two distinct slash positions to get a parent: for "a/b/" the
                // first slash is at 1 and the last at 3, giving "a/", while "a/" has one slash and
                // gets none.
                int start1 = filePath.indexOf("/");
                int start2 = filePath.lastIndexOf("/");
                if (start1 != start2 && start1 > -1) {
                    parentPathList.add(filePath.substring(0, start2 + 1));
                    childList.add(mapFile);
                }
            }
            mapFiles.add(mapFile);
        }

        // The first folder entry whose folder path equals the child's parent path supplies the
        // parent id. MapFile.isFolder() is true for fileType 0, which toMapFile gives to maps, so
        // skipping isFolder() entries leaves the folders (fileType 1).
        for (int i = 0; i < childList.size(); i++) {
            // Both lists grow together, so entry i of parentPathList belongs to entry i of
            // childList; a child whose parent path matches no folder gets no parent id here.
            for (int j = 0; j < mapFiles.size(); j++) {
                if (mapFiles.get(j).isFolder()) continue;
                String filePath = MapFileUtils.formatPath(mapFiles.get(j).getFileCloudPath(), 1);
                if (parentPathList.get(i).equals(filePath)) {
                    childList.get(i).setParentId(mapFiles.get(j).getFileId());
                    break;
                }
            }
        }
        for (int i = 0; i < mapFiles.size(); i++) {
            MapFile mapFile = mapFiles.get(i);
            // A row already stored under the same cloud path lends its id to the file and its
            // download record, replacing the id assigned above.
            MapFile cacheEntry = dao.findFileByPath(mapFile.getFileCloudPath());
            if (cacheEntry != null) {
                mapFile.setFileId(cacheEntry.getFileId());
                DownloadRecord entity = fileBeanSparseArray.get(mapFile.getFileCloudPath());
                if (entity != null) {
                    entity.setFileId(cacheEntry.getFileId());
                }
            }
            dao.saveFile(mapFile);
        }
        // Download records are written after the files, so each carries the id settled in the loop
        // above.
        List<DownloadRecord> records = new ArrayList<>(fileBeanSparseArray.values());
        for (int i = 0; i < records.size(); i++) {
            DatabaseManager.getFileStore().insertFile(records.get(i));
        }
        ItemDao itemDao = DatabaseManager.createItemDao(context);
        UserReader userReader = new UserReader();
        // A null user list counts as empty; each user record passes through toCacheEntry into the
        // item store.
        List<MapFileRecord> models = userReader.loadUsers();
        List<FileInfo> records2 = new ArrayList<>();
        if (models != null) {
            for (int i = 0; i < models.size(); i++) {
                records2.add(toCacheEntry(models.get(i)));
            }
        }
        for (int j = 0; j < records2.size(); j++) {
            itemDao.insertItem(records2.get(j));
        }
        closeDatabase(context);
        return true;
    }

}
