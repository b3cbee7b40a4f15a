/*
 * Stores and loads download records in a Room table named LocalFileRecord, with one column for
 * each DownloadRecord field. Four statement adapters are built once in the constructor, and each
 * write method runs exactly one of them inside a transaction opened and closed on __db. Each read
 * acquires a pooled RoomSQLiteQuery, binds its arguments, runs it through DBUtil.query and copies
 * every cursor row into a new DownloadRecord. It then closes the cursor and releases the query in
 * a finally block. Every method is blocking and first calls assertNotSuspendingTransaction.
 */
package app.mapfile.dao;

import androidx.room.util.StringUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.CursorUtil;
import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import app.sync.model.IntHolder;
import app.sync.model.Span;
import app.download.DownloadRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FileRecordDaoAltImpl implements FileRecordDao {
  // Database shared by every adapter and query here; each write method begins and ends its
  // transaction on it.
  public final RoomDatabase __db;

  // Insert-or-replace statement taking all ten columns of a record; insertAll feeds it the whole
  // array.
  public final EntityInsertionAdapter<DownloadRecord> __insertionAdapterOfDownloadRecord;

  // Delete statement driven only by the int inside an IntHolder, so no full record is needed to
  // remove rows.
  public final EntityDeletionOrUpdateAdapter<IntHolder> __deletionAdapterOfIntHolder;

  // Three-column rewrite of one row keyed by Span.index; only updateModifyFlag uses it.
  public final EntityDeletionOrUpdateAdapter<Span> __updateAdapterOfSpan;

  // Full-row update keyed by the record's downloadId; only update uses it.
  public final EntityDeletionOrUpdateAdapter<DownloadRecord> __updateAdapterOfDownloadRecord;

  // Builds the four adapters once for the given database; none of them runs SQL until a write
  // method hands it a value.
  public FileRecordDaoAltImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDownloadRecord = new EntityInsertionAdapter<DownloadRecord>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a row that clashes on a key or unique constraint get deleted and
        // rewritten instead of failing the insert. nullif(?, 0) sends a downloadId of 0 as NULL,
        // so an unsaved record never writes 0 into the key column.
        return "INSERT OR REPLACE INTO `LocalFileRecord` (`local_file_record_id`,`file_id`,`file_local_path`,`file_total_size`,`etag`,`download_state`,`del_flag`,`create_time`,`update_time`,`modify_flag`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement statement, DownloadRecord value) {
        // Parameter numbers follow the column list above, 1 for the key through 10 for
        // modify_flag; the path and etag bind SQL NULL when their fields are null.
        statement.bindLong(1, value.downloadId);
        statement.bindLong(2, value.fileId);
        if (value.fileLocalPath == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.fileLocalPath);
        }
        statement.bindLong(4, value.fileTotalSize);
        if (value.eTag == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.eTag);
        }
        statement.bindLong(6, value.downloadState);
        statement.bindLong(7, value.delFlag);
        statement.bindLong(8, value.createTime);
        statement.bindLong(9, value.updateTime);
        statement.bindLong(10, value.modifyFlag);
      }
    };
    this.__deletionAdapterOfIntHolder = new EntityDeletionOrUpdateAdapter<IntHolder>(__db) {
      @Override
      public String createQuery() {
        // Matches on file_id rather than the key, so every row sharing that file id is removed by
        // one call.
        return "DELETE FROM `LocalFileRecord` WHERE `file_id` = ?";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement statement, IntHolder value) {
        // The held value is the only argument; the deleted-row count from handle is not passed
        // back by deleteByFileId.
        statement.bindLong(1, value.value);
      }
    };
    this.__updateAdapterOfSpan = new EntityDeletionOrUpdateAdapter<Span>(__db) {
      @Override
      public String createQuery() {
        // The key is set to the same value it is matched on, so in effect only file_id and
        // modify_flag change; a key with no row updates nothing and raises nothing, while a
        // constraint clash aborts with an exception.
        return "UPDATE OR ABORT `LocalFileRecord` SET `local_file_record_id` = ?,`file_id` = ?,`modify_flag` = ? WHERE `local_file_record_id` = ?";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement statement, Span value) {
        // index goes to parameters 1 and 4, start to file_id and end to modify_flag; a span with
        // index 7, start 42 and end 0 leaves row 7 with file_id 42 and modify_flag 0.
        statement.bindLong(1, value.index);
        statement.bindLong(2, value.start);
        statement.bindLong(3, value.end);
        statement.bindLong(4, value.index);
      }
    };
    this.__updateAdapterOfDownloadRecord = new EntityDeletionOrUpdateAdapter<DownloadRecord>(__db) {
      @Override
      public String createQuery() {
        // Overwrites all ten columns, the key with its own value, on the row chosen by the
        // eleventh parameter; a downloadId that matches no row changes nothing.
        return "UPDATE OR ABORT `LocalFileRecord` SET `local_file_record_id` = ?,`file_id` = ?,`file_local_path` = ?,`file_total_size` = ?,`etag` = ?,`download_state` = ?,`del_flag` = ?,`create_time` = ?,`update_time` = ?,`modify_flag` = ? WHERE `local_file_record_id` = ?";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement statement, DownloadRecord value) {
        // Parameters 1 to 10 use the same layout as the insert; downloadId is bound twice, as the
        // new key value and again as the WHERE match.
        statement.bindLong(1, value.downloadId);
        statement.bindLong(2, value.fileId);
        if (value.fileLocalPath == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.fileLocalPath);
        }
        statement.bindLong(4, value.fileTotalSize);
        if (value.eTag == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.eTag);
        }
        statement.bindLong(6, value.downloadState);
        statement.bindLong(7, value.delFlag);
        statement.bindLong(8, value.createTime);
        statement.bindLong(9, value.updateTime);
        statement.bindLong(10, value.modifyFlag);
        // Left unbound, this parameter would be NULL in SQLite, and key = NULL matches no row, so
        // the update would silently do nothing.
        statement.bindLong(11, value.downloadId);
      }
    };
  }

  // Returns the first row with this file id, or null when there is none; the query has no ORDER
  // BY, so with several matching rows SQLite decides which one comes first.
  @Override
  public DownloadRecord findByFileId(final int fileId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM LocalFileRecord WHERE file_id =?", 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, fileId);
    // Room check that this blocking call is not made inside a suspending transaction; it throws if
    // it is.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // SELECT * gives no fixed column order, so each position is looked up by name, and a missing
      // column throws here before any row is read.
      final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_file_record_id");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "file_id");
      final int _cursorIndexOfFileLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_local_path");
      final int _cursorIndexOfFileTotalSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_total_size");
      final int _cursorIndexOfETag = CursorUtil.getColumnIndexOrThrow(_cursor, "etag");
      final int _cursorIndexOfDownloadState = CursorUtil.getColumnIndexOrThrow(_cursor, "download_state");
      final int _cursorIndexOfDelFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "del_flag");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfModifyFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "modify_flag");
      final DownloadRecord _result;
      // moveToFirst is false on an empty result, which is the only path that gives null; any
      // further rows are ignored.
      if (_cursor.moveToFirst()) {
        _result = new DownloadRecord();
        _result.downloadId = _cursor.getInt(_cursorIndexOfDownloadId);
        _result.fileId = _cursor.getInt(_cursorIndexOfFileId);
        // Only the two text columns are tested for NULL, so they can come back as Java null
        // instead of a string.
        if (_cursor.isNull(_cursorIndexOfFileLocalPath)) {
          _result.fileLocalPath = null;
        } else {
          _result.fileLocalPath = _cursor.getString(_cursorIndexOfFileLocalPath);
        }
        _result.fileTotalSize = _cursor.getLong(_cursorIndexOfFileTotalSize);
        if (_cursor.isNull(_cursorIndexOfETag)) {
          _result.eTag = null;
        } else {
          _result.eTag = _cursor.getString(_cursorIndexOfETag);
        }
        _result.downloadState = _cursor.getInt(_cursorIndexOfDownloadState);
        _result.delFlag = _cursor.getInt(_cursorIndexOfDelFlag);
        _result.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _result.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _result.modifyFlag = _cursor.getLong(_cursorIndexOfModifyFlag);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Runs on a normal return, on a null result and on any exception; the cursor is closed
      // before the query goes back to Room's pool, and the released query must not be used again.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every row whose modify_flag is above zero, in the order SQLite yields them, or an
  // empty list when there are none.
  @Override
  public List<DownloadRecord> findModified() {
    // The ten columns are listed in a fixed order, so the loop below reads them by position 0 to
    // 9; reordering this list without changing those positions would fill the wrong fields.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT `LocalFileRecord`.`local_file_record_id` AS `local_file_record_id`, `LocalFileRecord`.`file_id` AS `file_id`, `LocalFileRecord`.`file_local_path` AS `file_local_path`, `LocalFileRecord`.`file_total_size` AS `file_total_size`, `LocalFileRecord`.`etag` AS `etag`, `LocalFileRecord`.`download_state` AS `download_state`, `LocalFileRecord`.`del_flag` AS `del_flag`, `LocalFileRecord`.`create_time` AS `create_time`, `LocalFileRecord`.`update_time` AS `update_time`, `LocalFileRecord`.`modify_flag` AS `modify_flag` FROM LocalFileRecord WHERE modify_flag > 0", 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // getCount is known before iteration, so the list is sized once to the number of rows.
      final List<DownloadRecord> _result = new ArrayList<DownloadRecord>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DownloadRecord _item;
        _item = new DownloadRecord();
        _item.downloadId = _cursor.getInt(0);
        _item.fileId = _cursor.getInt(1);
        if (_cursor.isNull(2)) {
          _item.fileLocalPath = null;
        } else {
          _item.fileLocalPath = _cursor.getString(2);
        }
        _item.fileTotalSize = _cursor.getLong(3);
        if (_cursor.isNull(4)) {
          _item.eTag = null;
        } else {
          _item.eTag = _cursor.getString(4);
        }
        _item.downloadState = _cursor.getInt(5);
        _item.delFlag = _cursor.getInt(6);
        _item.createTime = _cursor.getLong(7);
        _item.updateTime = _cursor.getLong(8);
        _item.modifyFlag = _cursor.getLong(9);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Replaces every column of the row whose key equals record.downloadId.
  @Override
  public void update(final DownloadRecord record) {
    __db.assertNotSuspendingTransaction();
    // __db.setTransactionSuccessful() is reached only when the write returns without throwing, and __db.endTransaction() runs in every
    // case.
    __db.beginTransaction();
    try {
      __updateAdapterOfDownloadRecord.handle(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns every row whose file id appears in the list, in no set order; an id repeated in the
  // list still matches each row once, and a null list throws a NullPointerException at size().
  @Override
  public List<DownloadRecord> findByFileIds(final List<Integer> fileIds) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM LocalFileRecord WHERE file_id in (");
    final int _inputSize = fileIds.size();
    // Appends one placeholder per element, so the list [3, 5] yields "SELECT * FROM
    // LocalFileRecord WHERE file_id in (?,?)" with 3 bound at 1 and 5 at 2.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    // No other parameter precedes the list, so the argument count is the list size and binding
    // starts at 1.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_stringBuilder.toString(), _argCount);
    int _argIndex = 1;
    for (Integer _item : fileIds) {
      if (_item == null) {
        // A null element binds SQL NULL, and file_id IN (NULL) is never true, so that element
        // matches no row.
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Positions are looked up by name because SELECT * fixes no order; getColumnIndexOrThrow
      // throws if the table lacks a column.
      final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_file_record_id");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "file_id");
      final int _cursorIndexOfFileLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_local_path");
      final int _cursorIndexOfFileTotalSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_total_size");
      final int _cursorIndexOfETag = CursorUtil.getColumnIndexOrThrow(_cursor, "etag");
      final int _cursorIndexOfDownloadState = CursorUtil.getColumnIndexOrThrow(_cursor, "download_state");
      final int _cursorIndexOfDelFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "del_flag");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfModifyFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "modify_flag");
      final List<DownloadRecord> _result = new ArrayList<DownloadRecord>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DownloadRecord _item_1;
        _item_1 = new DownloadRecord();
        _item_1.downloadId = _cursor.getInt(_cursorIndexOfDownloadId);
        _item_1.fileId = _cursor.getInt(_cursorIndexOfFileId);
        if (_cursor.isNull(_cursorIndexOfFileLocalPath)) {
          _item_1.fileLocalPath = null;
        } else {
          _item_1.fileLocalPath = _cursor.getString(_cursorIndexOfFileLocalPath);
        }
        _item_1.fileTotalSize = _cursor.getLong(_cursorIndexOfFileTotalSize);
        if (_cursor.isNull(_cursorIndexOfETag)) {
          _item_1.eTag = null;
        } else {
          _item_1.eTag = _cursor.getString(_cursorIndexOfETag);
        }
        _item_1.downloadState = _cursor.getInt(_cursorIndexOfDownloadState);
        _item_1.delFlag = _cursor.getInt(_cursorIndexOfDelFlag);
        _item_1.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item_1.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _item_1.modifyFlag = _cursor.getLong(_cursorIndexOfModifyFlag);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Runs the span update in its own transaction; the changed-row count is discarded, so a span
  // whose index names no row passes without error.
  @Override
  public void updateModifyFlag(final Span modifyFlagSpan) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfSpan.handle(modifyFlagSpan);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Inserts or replaces the records in array order within one transaction; an empty array writes
  // nothing.
  @Override
  public void insertAll(final DownloadRecord... downloadRecords) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // __db.setTransactionSuccessful() is reached only if the call on the whole array returns normally, so one failure
      // skips it for every record.
      __insertionAdapterOfDownloadRecord.insert(downloadRecords);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Removes all rows carrying the held file id in one transaction; an id with no rows is not an
  // error.
  @Override
  public void deleteByFileId(final IntHolder fileId) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfIntHolder.handle(fileId);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // No type converters are required, since every column is bound and read as a number or a string.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
