package app.file2;

import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.eddata2.entity.MapFile;

import app.sync.model.TimedEntry;
import app.sync.model.TimestampFlag;

import java.util.List;

import io.reactivex.rxjava3.core.Single;

/**
 * DatabaseManager backs this with MapFileManager, either over the flag-selected database or over
 * DropboxFileDataBase.
 */
public interface MapFileDao {
    void insertFile(MapFile file);
    /**
     * Cloud variants take CloudMapFileVO plus a path or user id instead of MapFile.
     */
    void insertCloudFile(CloudMapFileVO cloudFile, String path);
    void deleteFile(int id);
    void deleteFileByPath(String path);
    void deleteFileById(int id);
    void deleteFolder(int folderId);
    MapFile findFileById(int id);
    MapFile findFileByPath(String path);
    void deleteFilesInFolder(int parentId);
    void setFileLocation(String path, int location);

    void saveFiles(List<MapFile> files);
    void saveCloudFiles(List<CloudMapFileVO> cloudFiles);
    <T extends MapFile> void insertFiles(List<T> files);
    void insertCloudFiles(List<CloudMapFileVO> cloudFiles);
    void saveCloudFile(CloudMapFileVO cloudFile, String userId);
    void updateCloudFiles(List<CloudMapFileVO> cloudFiles);
    void removeFiles(List<TimestampFlag> files);
    void updateChanges(List<TimedEntry> files);

    int countFiles();
    int saveFile(MapFile file);
    List<MapFile> queryFiles(int folderId, int page);
    /**
     * The async queries return n_2 wrappers and otherwise mirror their synchronous counterparts.
     */
    Single<List<MapFile>> queryFilesAsync(int folderId, int page);
    List<MapFile> queryFilesPage(int folderId, int page);
    void setFileFlag(String path, int flag);
    List<MapFile> findFilesByPaths(List<String> paths, List<String> keys);
    Single<List<MapFile>> findFilesAsync(List<String> paths, List<String> keys);
    List<MapFile> queryFilesByIds(List<Integer> ids);
    Single<List<MapFile>> queryFileAsync(int id);
    void setStatus(int status, int id);
    /**
     * After a move: stores file's parent id and its new cloud path.
     */
    void updateFileName(CloudMapFileVO file, String path);

    /** Writes every column of the row with the file's id (the Room update behind insertFile). */
    default void update(MapFile file) {
        insertFile(file);
    }

    /** Inserts the row, or replaces the one with the same id. */
    default void save(MapFile file) {
        saveFile(file);
    }

    default MapFile findByPath(String path) {
        return findFileByPath(path);
    }

    default void deleteByPath(String path) {
        deleteFileByPath(path);
    }

    /** Takes the files off the recent list: recent_flag 0 for each file id (removeFiles). */
    default void deleteRecent(List<CloudMapFileVO> files) {
        List<TimestampFlag> flags = new java.util.ArrayList<>();
        for (CloudMapFileVO file : files) {
            flags.add(new TimestampFlag(file.getFileId(), false));
        }
        removeFiles(flags);
    }


    /** Marks each file's row deleted (deleteFileById), so the delete is synced later. */
    default void deleteAll(List<CloudMapFileVO> files) {
        for (CloudMapFileVO file : files) {
            deleteFileById(file.getFileId());
        }
    }
}
