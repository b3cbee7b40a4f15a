/*
 * Declares the download-record persistence calls, keyed by file id, that DownloadRecordManager
 * uses to back its item interface.
 */
package app.mapfile.dao;

import app.download.FileInfo;

public interface DownloadRecordDao {
    FileInfo getDownloadRecord(int fileId);

    void insertDownloadRecord(FileIdPath model);

    void updateDownloadRecords(FileInfo... models);

    void insertDownloadRecords(FileInfo... model);

    void deleteDownloadRecord(FileIdTag model);
}
