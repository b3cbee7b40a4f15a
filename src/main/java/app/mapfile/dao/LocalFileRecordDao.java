/*
 * Reads and writes rows of the LocalFileRecord table through Room, mapping each row to a
 * DownloadRecord and back. The constructor builds four reusable statement adapters over the one
 * shared RoomDatabase. Each write method runs one adapter inside a transaction, while the three
 * queries acquire a pooled RoomSQLiteQuery, read it through a Cursor, and release both in finally.
 * The column order in every bind method must match its SQL text, and the read methods map the same
 * ten columns field by field, so a schema change has to touch all of them.
 */
package app.mapfile.dao;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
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

/**
 * 本地文件记录
 */
public final class LocalFileRecordDao implements FileRecordDao {
  /**
   * Shared by all adapters and methods; every public method here calls
   * assertNotSuspendingTransaction on it before touching the database.
   */
  public final RoomDatabase __db;

  /**
   * Inserts with INSERT OR REPLACE, so a row that conflicts on a unique or primary key is replaced
   * instead of making the insert fail.
   */
  public final EntityInsertionAdapter<DownloadRecord> __insertAdapterOfDownloadRecord;

  /**
   * Deletes every row whose file_id equals the IntHolder's value, not a single row by primary key.
   */
  public final EntityDeletionOrUpdateAdapter<IntHolder> __deleteAdapterOfIndexRecord;

  /**
   * Rewrites only the id, file_id and modify_flag columns of the row whose local_file_record_id
   * equals Span.index.
   */
  public final EntityDeletionOrUpdateAdapter<Span> __updateAdapterOfModificationRecord;

  /**
   * Rewrites all ten columns of the row matched by local_file_record_id; UPDATE OR ABORT stops the
   * statement on a constraint violation.
   */
  public final EntityDeletionOrUpdateAdapter<DownloadRecord> __fullUpdateAdapterOfDownloadRecord;

  public LocalFileRecordDao(RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfDownloadRecord = new EntityInsertionAdapter<DownloadRecord>(__db) {
      @Override
      public void bind(SupportSQLiteStatement statement, DownloadRecord value) {
        // Parameter indices follow the column list in createQuery; reordering either side shifts
        // every value into the wrong column.
        statement.bindLong(1, value.downloadId);
        statement.bindLong(2, value.fileId);
        // Nullable strings are bound with bindNull because bindString does not accept null.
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

      @Override
      public String createQuery() {
        // nullif(?, 0) turns a downloadId of 0 into NULL, so an unsaved record never writes 0 into
        // local_file_record_id.
        return "INSERT OR REPLACE INTO `LocalFileRecord` (`local_file_record_id`,`file_id`,`file_local_path`,`file_total_size`,`etag`,`download_state`,`del_flag`,`create_time`,`update_time`,`modify_flag`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }
    };
    this.__deleteAdapterOfIndexRecord = new EntityDeletionOrUpdateAdapter<IntHolder>(__db) {
      @Override
      public void bind(SupportSQLiteStatement statement, IntHolder value) {
        statement.bindLong(1, value.value);
      }

      @Override
      public String createQuery() {
        return "DELETE FROM `LocalFileRecord` WHERE `file_id` = ?";
      }
    };
    this.__updateAdapterOfModificationRecord = new EntityDeletionOrUpdateAdapter<Span>(__db) {
      @Override
      public void bind(SupportSQLiteStatement statement, Span value) {
        // index is bound twice, as the new id and as the WHERE key, so the id itself stays the
        // same; e.g. index 7, start 42, end 0 sets file_id 42 and modify_flag 0 on row 7.
        statement.bindLong(1, value.index);
        statement.bindLong(2, value.start);
        statement.bindLong(3, value.end);
        statement.bindLong(4, value.index);
      }

      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `LocalFileRecord` SET `local_file_record_id` = ?,`file_id` = ?,`modify_flag` = ? WHERE `local_file_record_id` = ?";
      }
    };
    this.__fullUpdateAdapterOfDownloadRecord = new EntityDeletionOrUpdateAdapter<DownloadRecord>(__db) {
      @Override
      public void bind(SupportSQLiteStatement statement, DownloadRecord value) {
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
        // Parameter 11 repeats downloadId for the WHERE clause; an id that matches no row updates
        // nothing and raises no error.
        statement.bindLong(11, value.downloadId);
      }

      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `LocalFileRecord` SET `local_file_record_id` = ?,`file_id` = ?,`file_local_path` = ?,`file_total_size` = ?,`etag` = ?,`download_state` = ?,`del_flag` = ?,`create_time` = ?,`update_time` = ?,`modify_flag` = ? WHERE `local_file_record_id` = ?";
      }
    };
  }

  /**
   * 查询一个文件
   * @param fileId 文件id
   * @return DownloadRecord
   */
  @Override
  public DownloadRecord findByFileId(int fileId) {
    // The argument count 1 sizes the pooled statement and must equal the number of ? placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM LocalFileRecord WHERE file_id =?", 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, fileId);
    // Throws if the current thread is in a suspending Room transaction, before the blocking query
    // runs.
    __db.assertNotSuspendingTransaction();
    // false skips copying the cursor into memory and null means no cancellation signal, so the
    // live cursor has to be closed in finally.
    Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name because SELECT * does not fix their positions in the query text;
      // a missing column throws here, before any row is read.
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
      // Only the first matching row is read. With no match the method returns null, and if several
      // rows share the file_id the rest are ignored.
      if(_cursor.moveToFirst()) {
        _result = new DownloadRecord();
        // The id is read back as int even though it is bound with bindLong.
        _result.downloadId = _cursor.getInt(_cursorIndexOfDownloadId);
        _result.fileId = _cursor.getInt(_cursorIndexOfFileId);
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
      // Runs on success and on exception, closing the cursor and returning the statement to Room's
      // pool, so neither may be used after the method returns.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * 查询修改标记大于0的记录
   * @return 记录列表
   */
  @Override
  public List<DownloadRecord> findModified() {
    // Listing and aliasing every column fixes their positions, which is why the indices below are
    // the constants 0 to 9 instead of name lookups; adding a column here means renumbering them.
    final String _sql = "SELECT `LocalFileRecord`.`local_file_record_id` AS `local_file_record_id`, `LocalFileRecord`.`file_id` AS `file_id`, `LocalFileRecord`.`file_local_path` AS `file_local_path`, `LocalFileRecord`.`file_total_size` AS `file_total_size`, `LocalFileRecord`.`etag` AS `etag`, `LocalFileRecord`.`download_state` AS `download_state`, `LocalFileRecord`.`del_flag` AS `del_flag`, `LocalFileRecord`.`create_time` AS `create_time`, `LocalFileRecord`.`update_time` AS `update_time`, `LocalFileRecord`.`modify_flag` AS `modify_flag` FROM LocalFileRecord WHERE modify_flag > 0";
    // No arguments: the filter modify_flag > 0 is literal, so a row whose flag is cleared to 0
    // drops out of this result.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDownloadId;
      _cursorIndexOfDownloadId = 0;
      final int _cursorIndexOfFileId;
      _cursorIndexOfFileId = 1;
      final int _cursorIndexOfFileLocalPath;
      _cursorIndexOfFileLocalPath = 2;
      final int _cursorIndexOfFileTotalSize;
      _cursorIndexOfFileTotalSize = 3;
      final int _cursorIndexOfETag;
      _cursorIndexOfETag = 4;
      final int _cursorIndexOfDownloadState;
      _cursorIndexOfDownloadState = 5;
      final int _cursorIndexOfDelFlag;
      _cursorIndexOfDelFlag = 6;
      final int _cursorIndexOfCreateTime;
      _cursorIndexOfCreateTime = 7;
      final int _cursorIndexOfUpdateTime;
      _cursorIndexOfUpdateTime = 8;
      final int _cursorIndexOfModifyFlag;
      _cursorIndexOfModifyFlag = 9;
      final List<DownloadRecord> _result;
      // Presized from the row count; no matching rows yields an empty list, never null.
      _result = new ArrayList<DownloadRecord>(_cursor.getCount());
  while(_cursor.moveToNext()) {
        final DownloadRecord _item;
        _item = new DownloadRecord();
        _item.downloadId = _cursor.getInt(_cursorIndexOfDownloadId);
        _item.fileId = _cursor.getInt(_cursorIndexOfFileId);
        if (_cursor.isNull(_cursorIndexOfFileLocalPath)) {
          _item.fileLocalPath = null;
        } else {
          _item.fileLocalPath = _cursor.getString(_cursorIndexOfFileLocalPath);
        }
        _item.fileTotalSize = _cursor.getLong(_cursorIndexOfFileTotalSize);
        if (_cursor.isNull(_cursorIndexOfETag)) {
          _item.eTag = null;
        } else {
          _item.eTag = _cursor.getString(_cursorIndexOfETag);
        }
        _item.downloadState = _cursor.getInt(_cursorIndexOfDownloadState);
        _item.delFlag = _cursor.getInt(_cursorIndexOfDelFlag);
        _item.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _item.modifyFlag = _cursor.getLong(_cursorIndexOfModifyFlag);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * 更新
   * @param downloadRecord DownloadRecord
   */
  @Override
  public void update(DownloadRecord downloadRecord) {
    __db.assertNotSuspendingTransaction();
    // The adapter runs in a transaction that commits only if setTransactionSuccessful is reached;
    // an exception skips that call and endTransaction rolls the change back.
    __db.beginTransaction();
    try {
      __fullUpdateAdapterOfDownloadRecord.handle(downloadRecord);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * 查询多个文件
   * @param array 文件id列表
   * @return 记录列表
   */
  @Override
  public List<DownloadRecord> findByFileIds(List<Integer> array) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Builds one ? per id, e.g. three ids give file_id in (?,?,?), so the SQL text changes with
    // the list size.
    _stringBuilder.append("SELECT * FROM LocalFileRecord WHERE file_id in (");
    final int _inputSize = array.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Integer _item : array) {
      // A null element binds NULL, which never equals a file_id, so it adds no row.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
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
      // Rows come back in the database's order, not the order of the ids, and a repeated id does
      // not repeat a row.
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
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void updateModifyFlag(Span record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Same commit-or-rollback pattern as update, applied to the three-column adapter.
      __updateAdapterOfModificationRecord.handle(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * 插入多个
   * @param array DownloadRecord[]
   */
  @Override
  public void insertAll(DownloadRecord... array) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Every record goes in within one transaction, so a failure on any of them rolls back the
      // whole batch.
      __insertAdapterOfDownloadRecord.insert(array);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * 删除一个
   * @param holder 文件id
   */
  @Override
  public void deleteByFileId(IntHolder holder) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Removes all rows for the held file_id in one transaction; a file_id with no rows is not an
      // error.
      __deleteAdapterOfIndexRecord.handle(holder);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the shared immutable empty list; adding to it throws UnsupportedOperationException.
   */
  public static List<Class<?>> emptyClassList() {
    return Collections.emptyList();
  }
}
