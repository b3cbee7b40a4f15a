/*
 * CRUD contract for DownloadRecord rows keyed by int id, plus a per-row visited flag;
 * DatabaseManager backs it with LocalFileRecordManager.
 */
package app.file2;

import app.download.DownloadRecord;

import java.util.List;

public interface FileStore {
    List<DownloadRecord> getAllFiles();

    DownloadRecord getFile(int id);

    void insertFile(DownloadRecord fileRecord);

    void deleteFile(int id);

    void updateFile(DownloadRecord fileRecord);

    void setFileFlag(int id, boolean visited);

    List<DownloadRecord> getFilesByIds(List<Integer> ids);
}
