/*
 * Implements the app-level map-file store on top of MapFileDao, mostly by forwarding each call
 * with its arguments. The remaining methods first turn cloud file objects into the DAO's small
 * record types (CountFlag, IntFlag, TimestampFlag, NamedCount), or compute new cloud paths with
 * MapFileUtils.getParentPath, and then pass them on. Path-based removal goes through
 * deleteFilesByPaths, which looks up the rows for each path and hands all collected ids to
 * removeFiles in one call. insertFiles is the only write here that runs asynchronously, on
 * RxJava's io scheduler.
 */
package app.mapfile.dao;

import com.melnoro.eddata2.entity.CloudMapFileVO;
import com.melnoro.eddata2.entity.MapFile;

import app.util.TextUtil;
import app.sync.model.CountFlag;
import app.sync.model.IntFlag;
import app.sync.model.IntHolder;
import app.sync.model.NamedCount;
import app.sync.model.TimedEntry;
import app.sync.model.TimestampFlag;
import app.file2.util.MapFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class MapFileManager implements app.file2.MapFileDao {
  public final MapFileDao mapFileDao;

  public MapFileManager(MapFileDao mapFileDao) {
    this.mapFileDao = mapFileDao;
  }

  /**
   * Declared to throw Throwable so it fits RxJava's Consumer as a method reference in insertFiles.
   */
  private void saveMapFiles(List<IntFlag> mapFiles) throws Throwable {
    mapFileDao.saveFileFlags(mapFiles);
  }

  @Override
  public void saveFiles(List<MapFile> list) {
    mapFileDao.saveFiles(list);
  }

  @Override
  public void saveCloudFiles(List<CloudMapFileVO> list) {
    if (list != null) {
      List<String> folderPathList = new ArrayList<>();
      List<TimestampFlag> fileIds = new ArrayList<>();
      for (CloudMapFileVO mapFile : list) {
        // A folder is queued for removal by its own id. A non-folder entry contributes its cloud
        // path, and deleteFilesByPaths then looks up and removes the rows that match it.
        if (mapFile.isFolder()) {
          fileIds.add(new TimestampFlag(mapFile.fileId, false));
        } else {
          folderPathList.add(mapFile.getFileCloudPath());
        }
      }
      // Folder ids and path matches end up in a single removeFiles call.
      deleteFilesByPaths(folderPathList, fileIds);
    }
  }

  @Override
  public void saveCloudFile(CloudMapFileVO mapFileVO, String name) {
    // Only non-folder entries with a non-blank name and a non-blank cloud path are moved; any
    // other input is ignored.
    if (mapFileVO != null && !mapFileVO.isFolder() && !TextUtil.isBlank(name) && !TextUtil.isBlank(mapFileVO.getFileCloudPath())) {
      // The new root is the parent path plus the name plus a separator; e.g. if getParentPath
      // returns u/a/ for u/a/x, the name b gives u/a/b/.
      String parentPath = MapFileUtils.getParentPath(mapFileVO.getFileCloudPath()) + name + File.separator;
      mapFileDao.moveFile(mapFileVO.getFileCloudPath(), parentPath);
    }
  }

  /**
   * After a confirmed folder move: the folder and every row under its cloud path move under
   * parentPath, keeping the folder's own name, e.g. "u/a/f/" with parent "u/b/" gives "u/b/f/".
   */
  public void moveFolder(CloudMapFileVO folder, String parentPath) {
    String oldPath = folder.getFileCloudPath();
    // A blank source path or a null parent leaves everything unchanged.
    if (TextUtil.isBlank(oldPath) || parentPath == null) {
      return;
    }
    // The folder name is whatever follows the parent prefix, including a trailing separator when
    // the path has one, so none is added before appending.
    String folderName = oldPath.substring(MapFileUtils.getParentPath(oldPath).length());
    mapFileDao.moveFile(oldPath, parentPath + folderName);
  }

  public void deleteFilesByPaths(List<String> mapFileList, List<TimestampFlag> deleteMapFileIds) {
    // A non-null list from the caller is appended to in place, while null starts a fresh list;
    // mapFileList itself must not be null.
    List<TimestampFlag> fileIds = deleteMapFileIds != null ? deleteMapFileIds : new ArrayList<>();
    for (String path : mapFileList) {
      List<MapFile> list = mapFileDao.getMapFilesByPath(path);
      if (list != null) {
        for (MapFile mapFile : list) {
          // Each matched row is queued with the flag false, the same form saveCloudFiles uses for
          // folders.
          fileIds.add(new TimestampFlag(mapFile.getFileId(), false));
        }
      }
    }
    removeFiles(fileIds);
  }

  @Override
  public void updateChanges(List<TimedEntry> list) {
    mapFileDao.updateChanges(list);
  }

  @Override
  public void insertFile(MapFile mapFile) {
    mapFileDao.insertFile(mapFile);
  }

  @Override
  public void removeFiles(List<TimestampFlag> fileIds) {
    mapFileDao.removeFiles(fileIds);
  }

  @Override
  public void setStatus(int status, int fileId) {
    mapFileDao.setStatus(status, fileId);
  }

  @Override
  public void deleteFile(int fileId) {
    mapFileDao.deleteFile(fileId);
  }

  @Override
  public List<MapFile> queryFiles(int parentId, int position) {
    return mapFileDao.queryFiles(position, parentId);
  }

  @Override
  public Single<List<MapFile>> queryFilesAsync(int parentFileId, int browserShowType) {
    return mapFileDao.queryFilesAsync(parentFileId, browserShowType);
  }

  @Override
  public List<MapFile> findFilesByPaths(List<String> paths, List<String> pathLike) {
    return mapFileDao.findFilesByPaths(paths, pathLike);
  }

  @Override
  public void deleteFileByPath(String filePath) {
    // The path's row is deleted first; any rows that getMapFilesByPath still returns for that path
    // are then collected and removed by id.
    mapFileDao.deleteFileByPath(filePath);
    deleteFilesByPaths(Arrays.asList(filePath), null);
  }

  @Override
  public int saveFile(MapFile mapFile) {
    return (int)mapFileDao.getFileSize(mapFile);
  }

  @Override
  public void updateCloudFiles(List<CloudMapFileVO> fileList) {
    if (fileList != null) {
      // Copying into an ArrayList<MapFile> widens the element type for insertMapFiles; a null list
      // skips the write.
      ArrayList<MapFile> list = new ArrayList<>(fileList);
      mapFileDao.insertMapFiles(list);
    }
  }

  @Override
  public void deleteFilesInFolder(int fileId) {
    mapFileDao.deleteFilesInFolder(fileId);
  }

  @Override
  public List<MapFile> queryFilesByIds(List<Integer> fileIds) {
    return mapFileDao.queryFilesByIds(fileIds);
  }

  @Override
  public void setFileFlag(String path, int status) {
    mapFileDao.setFileFlag(path, status);
  }

  @Override
  public Single<List<MapFile>> findFilesAsync(List<String> paths, List<String> pathLike) {
    return mapFileDao.findFilesAsync(paths, pathLike);
  }

  @Override
  public List<MapFile> queryFilesPage(int start, int size) {
    return mapFileDao.queryFilesPage(start, size);
  }

  @Override
  public MapFile findFileByPath(String path) {
    return mapFileDao.findFileByPath(path);
  }

  @Override
  public MapFile findFileById(int fileId) {
    return mapFileDao.findFileById(fileId);
  }

  @Override
  public void setFileLocation(String path, int status) {
    mapFileDao.setFileLocation(path, status);
  }

  @Override
  public int countFiles() {
    return mapFileDao.countFiles();
  }

  @Override
  public void insertCloudFiles(List<CloudMapFileVO> cloudFileList) {
    // Null or empty input writes nothing.
    if (cloudFileList != null && cloudFileList.size() > 0) {
      List<CountFlag> recordList = new ArrayList<>();
      for (MapFile mapFile : cloudFileList) {
        CountFlag fileRecord = new CountFlag(mapFile.fileId, true);
        recordList.add(fileRecord);
      }
      // One CountFlag(fileId, true) per entry is stored before saveCloudFiles runs its removal
      // pass over the same list.
      mapFileDao.insertCloudFiles(recordList);
      saveCloudFiles(cloudFileList);
    }
  }

  @Override
  public Single<List<MapFile>> queryFileAsync(int fileId) {
    return mapFileDao.queryFileAsync(fileId);
  }

  @Override
  public void insertCloudFile(CloudMapFileVO mapFileVO, String name) {
    // Unlike saveCloudFile, this accepts folders only, and it changes the passed object: its path
    // and display name are rewritten before the insert.
    if (mapFileVO != null && mapFileVO.isFolder() && !TextUtil.isBlank(name) && !TextUtil.isBlank(mapFileVO.getFileCloudPath())) {
      // No separator is appended here, so the new path is the parent plus the bare name.
      String fullPath = MapFileUtils.getParentPath(mapFileVO.getFileCloudPath()) + name;
      mapFileVO.setFileCloudPath(fullPath);
      mapFileVO.setFileDisplayName(MapFileUtils.getFileName(fullPath));
      mapFileDao.insertFile(mapFileVO);
    }
  }

  @Override
  public <T extends MapFile> void insertFiles(List<T> mapFiles) {
    if (mapFiles != null) {
      List<IntFlag> fileRecords = new ArrayList<>();
      for (MapFile mapFile : mapFiles) {
        fileRecords.add(new IntFlag(mapFile.fileId, true));
      }
      // The list is emitted and saved on the io scheduler, so this method returns before the flags
      // are written.
      Observable.just(fileRecords).observeOn(Schedulers.io()).subscribe(this::saveMapFiles);
    }
  }

  @Override
  public void deleteFileById(int fileId) {
    // Stores a CountFlag(fileId, true) through insertMapFileRecord; this call itself deletes no
    // row.
    CountFlag fileRecord = new CountFlag(fileId, true);
    mapFileDao.insertMapFileRecord(fileRecord);
  }

  @Override
  public void deleteFolder(int fileId) {
    mapFileDao.deleteFolder(new IntHolder(fileId));
  }
  @Override
  public void updateFileName(CloudMapFileVO file, String path) {
    // The new parent id is read from the passed file, so the file must already hold its new parent
    // before this call.
    NamedCount record = new NamedCount();
    record.id = file.fileId;
    record.count = file.parentId;
    record.name = path;
    mapFileDao.updateFilePath(record);
  }
}
