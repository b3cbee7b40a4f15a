/*
 * Moves records out of the LiteOrm database into newer stores: sync-file rows become MapFile
 * entries with download records, and user rows become FileInfo items. migrate is the entry point.
 * It checks a preferences attempt counter and the file's existence, holds the write lock, and runs
 * doMigrate. doMigrate opens the database through DatabaseHelper, reads it with the reader
 * classes, writes through MapFileDao, the file store and ItemDao, and then closes it. On success,
 * migrate deletes the database file.
 */
package app.db.migrate;

import android.content.Context;
import android.text.TextUtils;

import com.melnoro.eddata2.entity.MapFile;
import com.melnoro.edbean.data.MindFile;
import com.melnoro.edbean.data.RecentView;

import app.download.DownloadRecord;
import app.download.FileInfo;
import app.file2.DatabaseManager;
import app.file2.ItemDao;
import app.file2.MapFileDao;
import app.file2.util.MapFileUtils;
import app.cache.model.MapFileRecord;
import app.db.reader.MindFileReader;
import app.db.reader.RecentViewReader;
import app.db.reader.UserReader;
import app.livedata.LiveDataBus;
import app.util.FileUtils;
import app.util.PrefsUtils;
import app.util.ZipArchiver;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class DatabaseMigrator {
    public final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    public final Lock readLock = lock.readLock();
    /**
     * INSTANCE is built when Holder is first loaded, which class initialization does exactly once,
     * on the first getInstance call.
     */
    public static class Holder {
        public static final DatabaseMigrator INSTANCE = new DatabaseMigrator();
        public static DatabaseMigrator getInstance(){
            return INSTANCE;
        }
    }
    public static DatabaseMigrator getInstance(){
        return Holder.getInstance();
    }
    /**
     * getOrInitDatabase may open the database first, when the helper is flagged initialized but
     * holds no instance, so this can open the database only to close it.
     */
    public void closeDatabase(Context context){
        if (DatabaseHelper.getOrInitDatabase(context)!=null) {
            DatabaseHelper.getOrInitDatabase(context).close();
        }
    }
    /**
     * Copies 22 fields from a MapFileRecord into a new FileInfo. The getter and setter names do
     * not correspond, so check each pairing against both classes whenever either class changes.
     */
    public FileInfo toUserRecord(MapFileRecord record){
        FileInfo info = new FileInfo();
        info.setModifyFlag(record.getFileFlag());
        info.setEtag(record.getFileName());
        info.setTitle(record.getFilePath());
        info.setToken(record.getThumbPath());
        info.setRemark(record.getExtension());
        info.setPreviewUrl(record.getTitle());
        info.setCoverUrl(record.getSource());
        info.setHash(record.getFolderName());
        info.setNameKey(record.getRecordKey());
        info.setShareLink(record.getLocation2());
        info.setExtra(record.getAlias());
        info.setLevel(record.getSyncState());
        info.setType(record.getFileType());
        info.setCreateTime(record.getLocation());
        info.setUpdateTime(record.getModifiedTime());
        info.setParentId(record.getFileName2());
        info.setLocalPath(record.getFilePath2());
        info.setParentPath(record.getOwner());
        info.setDisplayName(record.getThumbPath2());
        info.setOpenedAt(record.getPreviewPath());
        info.setCloudPath(record.getCoverPath());
        info.setDeleteFlag(record.getStatus());
        return info;
    }
    /**
     * Returns true without migrating when no file exists at the preferred path or the counter
     * already exceeds 2; otherwise it returns doMigrate's result, or false if doMigrate threw. The
     * counter rises in finally on success or failure, so attempts run at counts 0, 1 and 2, and
     * from 3 onward every call returns true at once.
     */
    public boolean migrate(Context context,String localRoot){
        int migrateCount = (int) PrefsUtils.getDefaultValue(
                context,"migrate_database_count",0);
        String dbPath = DatabaseHelper.getPreferredDbPath(context);
        File file = new File(dbPath);
        if (!file.exists()||migrateCount>2){
            return true;
        }
        // The write lock is held for the whole attempt and released in finally, so two callers
        // never migrate at once.
        lock.writeLock().lock();
        boolean migrated = false;
        try {
            migrated = doMigrate(context,localRoot);
            if (migrated){
                // Only a successful run removes the file, which also makes later calls return
                // early at the exists check.
                FileUtils.deleteFile(dbPath);
            }
        }catch (Exception e){
            LiveDataBus.getInstance().getOrCreateChannel("bus_key_exception", Exception.class).post(e);
            e.printStackTrace();
            // After a failure the file stays in place, so another attempt can run while the
            // counter allows it.
            closeDatabase(context);
        } finally {
            PrefsUtils.putDefaultValue(context,
                    "migrate_database_count", migrateCount + 1);
            lock.writeLock().unlock();
        }
        return migrated;
    }
    /**
     * Returns null when the sync file has no cloud path, and doMigrate skips those entries.
     * Folders get fileType 1 and everything else 0; the create and modify times both take the last
     * modify time.
     */
    public MapFile toMapFile(MindFile mindFile){
        MapFile mapFile = new MapFile();
        mapFile.setFileCloudId(String.valueOf(mindFile.getWorkId()));
        mapFile.setFileType(mindFile.isFolder()?1:0);
        mapFile.setCloudType(0);

        String cloudPath = mindFile.getCloudPath();
        if (TextUtils.isEmpty(cloudPath)){
            return null;
        }
        mapFile.setFileCloudPath(cloudPath);
        mapFile.setEncrypt(mindFile.getEffectiveEncryption());
        mapFile.setFileDisplayName(mindFile.getBaseName());
        mapFile.setFileLocalPath(mindFile.getLocalPath());
        mapFile.setCreateTime(mindFile.getLastModifyTime(Locale.getDefault()));
        mapFile.setModifyTime(mindFile.getLastModifyTime(Locale.getDefault()));
        mapFile.setETag(mindFile.getSyncTag());
        mapFile.setUserId(mindFile.getUserId());
        mapFile.setWorkId(mindFile.getWorkId());
        mapFile.setShareId(mindFile.getShareId());
        mapFile.setEncrypt(mindFile.getEffectiveEncryption());
        return mapFile;
    }
    /**
     * Flags the helper initialized and opens the database before any reads, because the readers
     * return nothing until hasTable succeeds. Returns true early when is_migrate_database is
     * positive or the counter exceeds 2. Exceptions from the readers, DAOs or zipping propagate to
     * migrate.
     */
    public boolean doMigrate(Context context,String localRoot){
        DatabaseHelper.setInitialized(true);
        DatabaseHelper.initDatabase(context);
        int is_migrate = (int) PrefsUtils.getDefaultValue(context,
                "is_migrate_database",0);
        if (is_migrate>0){
            return true;
        }
        int dbMigrateCount = (int) PrefsUtils.getDefaultValue(context,
                "migrate_database_count",0);
        if (dbMigrateCount>2){
            return true;
        }
        MindFileReader mindFileReader = new MindFileReader();
        RecentViewReader recentViewReader = new RecentViewReader();

        List<MindFile> mindFileList = mindFileReader.loadMindFiles(context);
        List<RecentView> recentList = recentViewReader.loadRecentViews();
        MapFileDao fileDao = DatabaseManager.createMapFileDao(context);
		// Each entry's id is beginId + i, where i is its index in mindFileList, so skipped entries
		// leave gaps. With 5 existing rows, beginId is 6 and the third sync file (i = 2) gets id
		// 8.
		int beginId = fileDao.countFiles()+1;
		Map<String, DownloadRecord> recordMap = new HashMap<>();
		List<MapFile> fileList = new ArrayList<>();
		List<MapFile> folderedFileList = new ArrayList<>();
		List<String> dirPathList = new ArrayList<>();

		// 同步文件和下载文件
        for (int i = 0; i < mindFileList.size(); i++) {
            MindFile mindFile = mindFileList.get(i);
            
            // Skips entries that were never synced (no work id, no sync tag, sync state 0) and
            // whose local file size is not positive.
            if (mindFile.getWorkId()==0&&TextUtils.isEmpty(mindFile.getSyncTag())
                    &&mindFile.getSyncState()==0&&
                    FileUtils.getFileSize(new File(mindFile.getLocalPath()))<=0){
                continue;
            }
            MapFile mapFile = toMapFile(mindFile);
            if (mapFile==null) continue;
            String parentPath = MapFileUtils.formatPath(mapFile.getFileCloudPath(),0);
            mapFile.setFileId(beginId+i);
            if (mapFile.getFileType()==0){
                //匹配最近
                for (int j = 0; j < recentList.size(); j++) {
                	RecentView recentView =recentList.get(j);
                	// Takes the first recent entry with the same user, compared as strings, and
                	// the same local path. This runs before repacking, so it matches on the
                	// original path.
                	if (!String.valueOf(mapFile.getUserId()).equals(String.valueOf(recentView.getUserId()))){
                		continue;
					}
					if (mapFile.getFileLocalPath().equals(recentView.getLocalPath())){
                		mapFile.setRecentFlag(true);
                		break;
					}
                }
                // 重新打包已解压的文件
                if (mindFile.getSyncState() != 1) {
                    File decompressDir = new File(mindFile.getContentPath(context));
                    if (decompressDir.exists()) {
                        File xmlFilePath = new File(decompressDir, "document.xml");
                        File localFilePath = new File(mindFile.getLocalPath());
                        if (xmlFilePath.exists() && localFilePath.exists() &&
                                xmlFilePath.lastModified()>localFilePath.lastModified()) {
                            
                            String newName = MapFileUtils.generateUniqueName();
                            String newCloudPath = MapFileUtils.getParentPath(mapFile.getFileCloudPath()) + newName + MapFileUtils.EMMX_SUFFIX;
                            
                            String folderCopy = decompressDir.getPath();
                            String localNewFilePath = localRoot + "mapfile/" + newName + MapFileUtils.EMMX_SUFFIX;
                            ZipArchiver.zipFile(folderCopy,folderCopy + ".zip");
                            FileUtils.copyFile(folderCopy + ".zip", localNewFilePath);
                            
                            mapFile.setFileDisplayName(newName);
                            mapFile.setFileCloudPath(newCloudPath);
                            mapFile.setFileLocalPath(localNewFilePath);
                        }
                    }
                }
                // 保存已下载文件
                DownloadRecord downloadRecord = new DownloadRecord();
                // A sync state of 1 gives modify flag 0; any other state takes the map file's
                // modify time.
                downloadRecord.setModifyFlag(mindFile.getSyncState()==1?0:mapFile.getModifyTime());
                downloadRecord.setFileLocalPath(mapFile.getFileLocalPath());
                downloadRecord.setETag(mapFile.getETag());
                downloadRecord.setFileId(mapFile.getFileId());
                downloadRecord.setFileTotalSize(mapFile.getFileCloudSize());
                downloadRecord.setDownloadState(100);
                // The key is the final cloud path, so a later entry with the same path replaces
                // the earlier record.
                recordMap.put(mapFile.fileCloudPath,downloadRecord);
                // Only maps whose formatted parent path contains a slash are queued for parent
                // linking.
                if (parentPath.contains("/")){
                	String folderPath = MapFileUtils.getParentPath(parentPath);
                    dirPathList.add(folderPath);
					folderedFileList.add(mapFile);
				}
            } else {
                int firstStr = parentPath.indexOf("/");
                int endStr = parentPath.lastIndexOf("/");
                // A folder is queued only when the path has at least two slashes. For "x/y/z" the
                // first slash is at 1 and the last at 3, so dirPath becomes "x/y/".
                if (firstStr!=endStr&&firstStr>-1){
                	String dirPath = parentPath.substring(0,endStr+1);
                    dirPathList.add(dirPath);
                    folderedFileList.add(mapFile);
                }
            }
            fileList.add(mapFile);
        }
		// dirPathList and folderedFileList are always appended together, so index i in both refers
		// to the same entry. The first matching folder entry supplies the parent id.
		// MapFile.isFolder() is true for fileType 0, which toMapFile gives to maps, so skipping
		// isFolder() entries leaves the folders (fileType 1).
		for (int i=0; i < folderedFileList.size(); i++) {
			// 关联父目录id
            for (int x = 0; x < fileList.size(); x++) {
                if (fileList.get(x).isFolder()) continue;
				String parentPath = MapFileUtils.formatPath(fileList.get(x).getFileCloudPath(),0);
				// The nested scan costs foldered entries times all entries; an entry whose
				// directory matches nothing keeps its parent id unchanged.
				if (dirPathList.get(i).equals(parentPath)){
                    folderedFileList.get(i).setParentId(fileList.get(x).getFileId());
					break;
                }
            }
		}
		// 保存同步记录
		for (int i = 0; i < fileList.size(); i++) {
            MapFile mapFile = fileList.get(i);
            MapFile dbFile = fileDao.findFileByPath(mapFile.getFileCloudPath());
            // A file already stored under the same cloud path takes the stored id, and its
            // download record gets that id too, so both refer to the existing row instead of the
            // newly assigned id.
            if (dbFile!=null){
                mapFile.setFileId(dbFile.getFileId());
                DownloadRecord downloadRecord = recordMap.get(mapFile.getFileCloudPath());
                if (downloadRecord!=null){
                    downloadRecord.setFileId(dbFile.getFileId());
                }
            }
            fileDao.saveFile(mapFile);
        }
        // Records are inserted in HashMap iteration order, which is unspecified.
        List<DownloadRecord> recordList = new ArrayList<>(recordMap.values());
		for (int i = 0; i < recordList.size(); i++) {
            DatabaseManager.getFileStore().insertFile(recordList.get(i));
        }

        ItemDao itemDao = DatabaseManager.createItemDao(context);

        UserReader userReader = new UserReader();
        // loadUsers returns null when the User table is absent, and then no items are inserted.
        List<MapFileRecord> records = userReader.loadUsers();
        List<FileInfo> info = new ArrayList<>();
        if (records != null) {
            for (int i = 0; i < records.size(); i++) {
                MapFileRecord record = records.get(i);
                info.add(toUserRecord(record));
            }
        }
        for (int i=0;i<info.size();i++){
            itemDao.insertItem(info.get(i));
        }
        // Only this full path closes the database; the early returns above leave it open.
        closeDatabase(context);
        return true;
    }
}
