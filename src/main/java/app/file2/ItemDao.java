/*
 * Reads and edits FileInfo items by int id; DatabaseManager implements it with
 * DownloadRecordManager.
 */
package app.file2;

import app.download.FileInfo;

public interface ItemDao {
    FileInfo getItem(int id);
    void setItemName(int id, String name);
    void setItemPath(int id, String path);
    void insertItem(FileInfo fileInfo);
    void updateItem(FileInfo fileInfo);
}
