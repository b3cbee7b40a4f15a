/*
 * Adapts ItemDao calls onto a DownloadRecordDao. FileInfo objects are passed straight through, and
 * id/string pairs are wrapped into FileIdTag or FileIdPath values before the delegated call.
 */
package app.mapfile.dao;

import app.file2.ItemDao;
import app.download.FileInfo;

public class DownloadRecordManager implements ItemDao {
  /**
   * Public and non-final, so the DAO can be swapped after construction.
   */
  public DownloadRecordDao downloadRecordDao;

  public DownloadRecordManager(DownloadRecordDao downloadRecordDao) {
    this.downloadRecordDao = downloadRecordDao;
  }

  @Override
  public FileInfo getItem(int itemId) {
    return downloadRecordDao.getDownloadRecord(itemId);
  }

  @Override
  public void insertItem(FileInfo item) {
    FileInfo record = getItem(item.getType());
    // Inserts when the lookup returns null; otherwise the whole item is written as an update of
    // the existing record.
    if (record == null) {
      downloadRecordDao.insertDownloadRecords(item);
    } else {
      downloadRecordDao.updateDownloadRecords(item);
    }
  }

  @Override
  public void updateItem(FileInfo item) {
    downloadRecordDao.updateDownloadRecords(item);
  }

  @Override
  public void setItemName(int itemId, String value) {
    FileIdTag fileIdTag = new FileIdTag(itemId, value);
    downloadRecordDao.deleteDownloadRecord(fileIdTag);
  }

  @Override
  public void setItemPath(int itemId, String value) {
    downloadRecordDao.insertDownloadRecord(new FileIdPath(itemId, value));
  }
}
