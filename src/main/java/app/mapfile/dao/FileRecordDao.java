/*
 * Declares the reads and writes on stored download records: lookup by one or many file ids, rows
 * with pending modifications, full-row update, insert, a modify-flag update driven by a span, and
 * delete by file id.
 */
package app.mapfile.dao;

import app.sync.model.IntHolder;
import app.sync.model.Span;
import app.download.DownloadRecord;

import java.util.List;

public interface FileRecordDao {

    DownloadRecord findByFileId(int fileId);

    // modify_flag > 0
    List<DownloadRecord> findModified();

    void update(DownloadRecord record);

    List<DownloadRecord> findByFileIds(List<Integer> fileIds);

    void updateModifyFlag(Span modifyFlagSpan);

    void insertAll(DownloadRecord... downloadRecords);


    void deleteByFileId(IntHolder fileId);



}
