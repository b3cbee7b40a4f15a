package app.mapfile.dao;

import com.melnoro.eddata2.entity.MapFile;

import app.sync.model.CountFlag;
import app.sync.model.IntFlag;
import app.sync.model.IntHolder;
import app.sync.model.NamedCount;
import app.sync.model.TimedEntry;
import app.sync.model.TimestampFlag;

import java.util.List;

import io.reactivex.rxjava3.core.Single;

public interface MapFileDao {
  /**
   * MapFileManager.deleteFileById calls this with the file id and a true flag.
   */
  void insertMapFileRecord(CountFlag fileRecord);

  /**
   * 根据文件路径查询
   * @param path 文件路径
   * @return 文件列表
   */
  List<MapFile> getMapFilesByPath(String path);

  void updateChanges(List<TimedEntry> filter);

  /**
   * 插入文件
   * @param mapFile MapFile
   */
  void insertFile(MapFile mapFile);

  /**
   * 删除文件
   * @param fileIds 需要删除的文件id
   */
  void removeFiles(List<TimestampFlag> fileIds);

  void setStatus(int status, int fileId);

  /**
   * 删除一个文件
   * @param fileId 文件id
   */
  void deleteFile(int fileId);

  /**
   * MapFileManager passes (position, parentId) here.
   */
  List<MapFile> queryFiles(int category, int position);

  Single<List<MapFile>> queryFilesAsync(int category, int position);

  List<MapFile> findFilesByPaths(List<String> category, List<String> position);

  /**
   * 删除文件
   * @param path 文件路径
   */
  void deleteFileByPath(String path);

  /**
   * 获取文件大小
   * @param mapFile 文件
   * @return 文件大小
   */
  long getFileSize(MapFile mapFile);

  /**
   * 插入文件
   * @param mapFiles 文件列表
   */
  void insertMapFiles(List<MapFile> mapFiles);

  void deleteFilesInFolder(int fileId);

  /**
   * 查询多个文件
   * @param fileIds 文件id列表
   * @return 文件列表
   */
  List<MapFile> queryFilesByIds(List<Integer> fileIds);

  /**
   * 设置文件状态
   * @param path 文件路径
   * @param fileFlag 文件状态
   */
  void setFileFlag(String path, int fileFlag);

  Single<List<MapFile>> findFilesAsync(List<String> paths, List<String> folderPathList);

  /**
   * MapFileManager passes its start and size straight through.
   */
  List<MapFile> queryFilesPage(int page, int pageSize);

  /**
   * 根据路径查询
   * @param path 文件路径
   * @return 文件
   */
  MapFile findFileByPath(String path);

  /**
   * 根据文件id查询文件
   */
  MapFile findFileById(int fileId);

  /**
   * 设置文件存储位置
   * @param path 文件路径
   * @param location 存储位置
   */
  void setFileLocation(String path, int location);

  /**
   * 查询文件个数
   * @return 个数
   */
  int countFiles();

  /**
   * 插入文件记录
   * @param fileRecords 文件记录列表
   */
  void insertCloudFiles(List<CountFlag> fileRecords);

  /**
   * 异步查询文件
   * @param fileId 文件id
   */
  Single<List<MapFile>> queryFileAsync(int fileId);

  /**
   * 保存文件标识
   * @param fileRecords 文件id和状态
   */
  void saveFileFlags(List<IntFlag> fileRecords);

  /**
   * 移动文件
   * @param sourcePath 源路径
   * @param targetRoot 目标文件夹路径
   */
  void moveFile(String sourcePath, String targetRoot);

  /**
   * 删除文件夹
   * @param holder 文件id
   */
  void deleteFolder(IntHolder holder);

  /**
   * 保存文件
   * @param fileList 文件列表
   */
  void saveFiles(List<MapFile> fileList);

  /**
   * 移动或重命名后更新文件
   * @param record id为文件id，count为新的父文件夹id，name为新的云端路径
   */
  void updateFilePath(NamedCount record);
}
