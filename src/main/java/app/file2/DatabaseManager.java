/*
 * Builds and holds the app's shared persistence objects as static fields. The map file DAO, the
 * record store and the item DAO read either the global database or the file database, depending on
 * DeviceState's isMindMasterGFlag. The cloud map DAO and the Dropbox record store always read
 * DropboxFileDataBase. Every field starts null and each getter returns its field unchanged, so
 * init must run with a Context before the getters are used. updateParentPath casts the map file
 * DAO to reach its folder move.
 */
package app.file2;

import android.content.Context;

import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.eddata2.persistence.DropboxFileDataBase;
import com.melnoro.eddata2.persistence.FileDataBase;
import com.melnoro.eddata2.persistence.GlobalFileDataBase;

import app.mapfile.dao.DownloadRecordManager;
import app.mapfile.dao.LocalFileRecordManager;
import app.mapfile.dao.MapFileManager;
import app.util.DeviceState;

public class DatabaseManager {
    public static MapFileDao mapFileDao;
    public static FileStore fileStore;
    public static ItemDao itemDao;
    public static MapFileDao cloudMapDao;
    public static FileStore dropboxStore;

    public static FileStore getFileStore() {
        return fileStore;
    }

    public static FileStore getDropboxStore() {
        return dropboxStore;
    }

    public static MapFileDao getCloudMapDao() {
        return cloudMapDao;
    }

    public static MapFileDao getMapFileDao() {
        return mapFileDao;
    }

    public static ItemDao getItemDao() {
        return itemDao;
    }

    /**
     * After the server confirmed a folder move: the folder's rows in the map file table move under
     * parentPath. createMapFileDao always makes a MapFileManager.
     */
    public static void updateParentPath(CloudMapFileVO node, String parentPath) {
        ((MapFileManager) getMapFileDao()).moveFolder(node, parentPath);
    }

    /**
     * Fills only the fields that are still null, so a second call keeps the instances already
     * built; calling a create method directly replaces one instead.
     */
    public static void init(Context context) {
        if (mapFileDao == null) {
            mapFileDao = createMapFileDao(context);
        }
        if (fileStore == null) {
            fileStore = createFileStore(context);
        }
        if (itemDao == null) {
            itemDao = createItemDao(context);
        }
        if (cloudMapDao == null) {
            cloudMapDao = createCloudMapDao(context);
        }
        if (dropboxStore == null) {
            dropboxStore = createDropboxStore(context);
        }
    }

    public static FileStore createFileStore(Context context){
        // This uses the same flag test as createMapFileDao and createItemDao, so the three point
        // at one database as long as the flag reads the same across their calls.
        if(DeviceState.getInstance().isMindMasterGFlag()){
            GlobalFileDataBase global_db = GlobalFileDataBase.getInstance(context);
            fileStore = new LocalFileRecordManager(global_db.getLocalFileRecordDao());
        }else {
            FileDataBase file_db = FileDataBase.getInstance(context);
            fileStore = new LocalFileRecordManager(file_db.recordDao());
        }
        return fileStore;
    }

    public static FileStore createDropboxStore(Context context){
        FileStore dropboxStore;
        DropboxFileDataBase dropboxFileDataBase = DropboxFileDataBase.getInstance(context);
        dropboxStore = new LocalFileRecordManager(dropboxFileDataBase.getFileInfoDao());
        // The local variable shadows the field, so this class-qualified assignment is what stores
        // the new store before returning it.
        return DatabaseManager.dropboxStore = dropboxStore;
    }

    public static MapFileDao createCloudMapDao(Context context){
        MapFileDao cloudMapDao;
        DropboxFileDataBase dropboxFileDataBase = DropboxFileDataBase.getInstance(context);
        cloudMapDao = new MapFileManager(dropboxFileDataBase.getFileDao());
        // Works the same way as createDropboxStore: the new DAO is stored in the static field and
        // also returned.
        return DatabaseManager.cloudMapDao  = cloudMapDao;
    }

    public static MapFileDao createMapFileDao(Context context){
        if(DeviceState.getInstance().isMindMasterGFlag()){
            GlobalFileDataBase global_db = GlobalFileDataBase.getInstance(context);
            mapFileDao = new MapFileManager(global_db.getMapFileDao());
        }else {
            FileDataBase file_db = FileDataBase.getInstance(context);
            mapFileDao = new MapFileManager(file_db.fileDao());
        }
        return mapFileDao;
    }

    public static ItemDao createItemDao(Context context){
        // Unlike the other create methods, this one does not assign its field; only init stores
        // the result in itemDao.
        if(DeviceState.getInstance().isMindMasterGFlag()){
            GlobalFileDataBase global_db = GlobalFileDataBase.getInstance(context);
            return new DownloadRecordManager(global_db.getUserDao());
        }else {
            FileDataBase file_db = FileDataBase.getInstance(context);
            return new DownloadRecordManager(file_db.userDao());
        }
    }
}
