/*
 * Exposes the FileStore operations over a FileRecordDao, turning plain file ids and flags into the
 * DAO's holder and span arguments. Writes are keyed by fileId. updateFile, which insertFile also
 * uses, looks the file up first and then either updates the existing row under its stored id or
 * inserts a new one. Reads pass straight through, except that getAllFiles returns only records
 * whose modify flag is above zero.
 */
package app.mapfile.dao;

import app.file2.FileStore;
import app.sync.model.IntHolder;
import app.sync.model.Span;
import app.download.DownloadRecord;

import java.util.List;

public class LocalFileRecordManager implements FileStore {
  public final FileRecordDao localFileRecordDao;

  public LocalFileRecordManager(FileRecordDao localFileRecordDao) {
    this.localFileRecordDao = localFileRecordDao;
  }

  @Override
  public DownloadRecord getFile(int fileId) {
    return localFileRecordDao.findByFileId(fileId);
  }

  @Override
  public List<DownloadRecord> getAllFiles() {
    // Only rows with modify_flag > 0 are returned, not the whole table.
    return localFileRecordDao.findModified();
  }

  @Override
  public void insertFile(DownloadRecord file) {
    updateFile(file);
  }

  @Override
  public List<DownloadRecord> getFilesByIds(List<Integer> array) {
    return localFileRecordDao.findByFileIds(array);
  }

  @Override
  public void deleteFile(int fileId) {
    localFileRecordDao.deleteByFileId(new IntHolder(fileId));
  }

  /**
   * 更新已有记录的修改标记
   * @param fileId 文件id
   * @param delFlag 为true时标记为当前时间，否则清零
   */
  @Override
  public void setFileFlag(int fileId, boolean delFlag) {
    // The stored record is needed for its id, because the span update matches rows on
    // local_file_record_id rather than file_id; if there is no record, nothing is written.
    DownloadRecord fileRecord = localFileRecordDao.findByFileId(fileId);
    if (fileRecord != null) {
      Span modifyRecord = new Span(fileRecord.getDownloadId(), fileId, delFlag ? System.currentTimeMillis() : 0);
      localFileRecordDao.updateModifyFlag(modifyRecord);
    }
  }

  @Override
  public void updateFile(DownloadRecord file) {
    DownloadRecord record = getFile(file.getFileId());
    if (record != null) {
      // Copies the stored id onto the caller's object, changing it in place, so the full update's
      // WHERE clause finds the existing row.
      file.setDownloadId(record.downloadId);
      localFileRecordDao.update(file);
    } else {
      // A new row keeps the caller's downloadId, and a value of 0 is stored as NULL by the insert
      // statement.
      localFileRecordDao.insertAll(file);
    }
  }
}
