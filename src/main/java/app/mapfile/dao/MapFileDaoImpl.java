/*
 * Reads and writes rows of the MapFile table in a Room database on Android SQLite, turning each
 * row into a MapFile object and back. The constructor builds one adapter or shared statement per
 * kind of write, all tied to the same database. Each write method runs one of them inside a begin,
 * mark-successful and end transaction, so a failure rolls the whole call back. Each read method
 * builds a SELECT, copies every column of each row into a new MapFile and then closes the cursor
 * and releases the query. Several writes take small holder types whose fields are bound to file_id
 * and one or two other columns, so those fields decide which row is changed. The Single-returning
 * reads bind their arguments when called but query only when subscribed.
 */
package app.mapfile.dao;

import io.reactivex.rxjava3.core.Single;
import androidx.room.rxjava3.RxRoom;
import androidx.room.util.StringUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.CursorUtil;
import android.database.Cursor;

import com.melnoro.eddata2.entity.MapFile;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import app.sync.model.CountFlag;
import app.sync.model.IntFlag;
import app.sync.model.IntHolder;
import app.sync.model.NamedCount;
import app.sync.model.TimedEntry;
import app.sync.model.TimestampFlag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The only state is the set of final objects built in the constructor, and every call on an
 * instance shares them. The shared statements hand their cached compiled statement to one caller
 * at a time and build a fresh one for a concurrent caller, so methods may be called from several
 * threads without extra locking here.
 */
public final class MapFileDaoImpl implements MapFileDao {
  /**
   * Every adapter, shared statement and query runs against this database, so a transaction begun
   * on it covers the statements those objects execute.
   */
  public final RoomDatabase __db;

  /**
   * Performs INSERT OR REPLACE of full MapFile rows. getFileSize uses it for one row and
   * insertMapFiles for a list.
   */
  public final EntityInsertionAdapter<MapFile> __insertionAdapterOfMapFile;

  /**
   * Deletes a single row by file_id, taking the key from an IntHolder. Only deleteFolder uses it.
   */
  public final EntityDeletionOrUpdateAdapter<IntHolder> __deletionAdapterOfIntHolder;

  /**
   * Changes recent_flag on the row whose file_id equals the holder's timestamp. Used by
   * removeFiles.
   */
  public final EntityDeletionOrUpdateAdapter<TimestampFlag> __updateAdapterOfTimestampFlag;

  /**
   * Rewrites recent_flag, recycle_flag, del_flag and opened_at on one row keyed by the entry's
   * timestamp. Used by updateChanges.
   */
  public final EntityDeletionOrUpdateAdapter<TimedEntry> __updateAdapterOfTimedEntry;

  /**
   * Changes recycle_flag on the row keyed by the holder's count. Used by insertMapFileRecord and
   * insertCloudFiles.
   */
  public final EntityDeletionOrUpdateAdapter<CountFlag> __updateAdapterOfCountFlag;

  /**
   * Rewrites all 22 columns of an existing row found by fileId. Used by insertFile and saveFiles.
   */
  public final EntityDeletionOrUpdateAdapter<MapFile> __updateAdapterOfMapFile;

  /**
   * Changes del_flag on the row keyed by the holder's count. Used by saveFileFlags.
   */
  public final EntityDeletionOrUpdateAdapter<IntFlag> __updateAdapterOfIntFlag;

  /**
   * Changes parent_id and file_cloud_path on the row keyed by id. Used by updateFilePath.
   */
  public final EntityDeletionOrUpdateAdapter<NamedCount> __updateAdapterOfNamedCount;

  /**
   * Resets recent_flag on every row of one user. Used by deleteFilesInFolder.
   */
  public final SharedSQLiteStatement __preparedStmtOfClearRecentFlags;

  /**
   * Sets recycle_flag on rows at one exact cloud path. Used by deleteFileByPath.
   */
  public final SharedSQLiteStatement __preparedStmtOfRecycleByPath;

  /**
   * Rewrites the cloud-path prefix of a row and of every row beneath it in a single UPDATE. Used
   * by moveFile.
   */
  public final SharedSQLiteStatement __preparedStmtOfMoveFile;

  /**
   * Moves every row from one share_id value to another. Used by setStatus.
   */
  public final SharedSQLiteStatement __preparedStmtOfUpdateShareId;

  /**
   * Sets share_id on rows at one exact cloud path. Used by setFileLocation.
   */
  public final SharedSQLiteStatement __preparedStmtOfUpdateShareIdByPath;

  /**
   * Sets work_id on rows at one exact cloud path. Used by setFileFlag.
   */
  public final SharedSQLiteStatement __preparedStmtOfUpdateWorkId;

  /**
   * Resets work_id to 0 on rows that hold a given work id. Used by deleteFile.
   */
  public final SharedSQLiteStatement __preparedStmtOfClearWorkId;

  /**
   * Only builds objects. Each SQL string is compiled the first time its adapter or shared
   * statement is acquired, so the constructor runs no statement against the database.
   */
  public MapFileDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // Built once and reused. Each insert call acquires the compiled INSERT, binds one MapFile
    // through bind and executes it, so binding must fully overwrite the previous row's values.
    this.__insertionAdapterOfMapFile = new EntityInsertionAdapter<MapFile>(__db) {
      @Override
      public String createQuery() {
        // Binding is by position, so the 22 column names and 22 placeholders here must stay in the
        // same order as the bind calls below. nullif(?, 0) turns a fileId of 0 into NULL for
        // file_id rather than storing 0. OR REPLACE means that when a row already holds the bound
        // key, or breaks another uniqueness rule, it is removed and the new row is written in its
        // place.
        return "INSERT OR REPLACE INTO `MapFile` (`file_id`,`parent_id`,`file_cloud_id`,`file_cloud_path`,`file_display_name`,`file_cloud_size`,`file_type`,`encrypt`,`etag`,`user_id`,`file_local_path`,`recycle_flag`,`recent_flag`,`del_flag`,`modify_time`,`create_time`,`update_time`,`work_id`,`share_id`,`opened_at`,`dropbox_rev`,`cloud_type`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MapFile value) {
        // Positions 1 to 22 follow the column list above. String fields are bound as SQL NULL when
        // they are null, and primitive fields are always bound as numbers.
        stmt.bindLong(1, value.fileId);
        stmt.bindLong(2, value.parentId);
        if (value.fileCloudId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.fileCloudId);
        }
        if (value.fileCloudPath == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.fileCloudPath);
        }
        if (value.fileDisplayName == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.fileDisplayName);
        }
        // Size, type and encrypt are primitives with no null case, so these columns always get a
        // value, even when it is 0.
        stmt.bindLong(6, value.fileCloudSize);
        stmt.bindLong(7, value.fileType);
        stmt.bindLong(8, value.encrypt);
        if (value.eTag == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.eTag);
        }
        stmt.bindLong(10, value.userId);
        if (value.fileLocalPath == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.fileLocalPath);
        }
        // Booleans are stored as 1 or 0. The readers below turn any non-zero value back into true,
        // so a stored 2 would read as true.
        final int _tmp;
        _tmp = value.recycleFlag ? 1 : 0;
        stmt.bindLong(12, _tmp);
        final int _tmp_1;
        _tmp_1 = value.recentFlag ? 1 : 0;
        stmt.bindLong(13, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.delFlag ? 1 : 0;
        stmt.bindLong(14, _tmp_2);
        // The time fields, work id and share id are written as they are, so a 0 here is stored as
        // 0. Only fileId gets the nullif treatment.
        stmt.bindLong(15, value.modifyTime);
        stmt.bindLong(16, value.createTime);
        stmt.bindLong(17, value.updateTime);
        stmt.bindLong(18, value.workId);
        stmt.bindLong(19, value.shareId);
        if (value.openedAt == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.openedAt);
        }
        if (value.dropboxRev == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.dropboxRev);
        }
        stmt.bindLong(22, value.cloudType);
      }
    };
    // handle binds one IntHolder and runs the DELETE, returning the number of rows removed.
    // deleteFolder ignores that count.
    this.__deletionAdapterOfIntHolder = new EntityDeletionOrUpdateAdapter<IntHolder>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `MapFile` WHERE `file_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, IntHolder value) {
        // The holder's value is the file_id of the row to delete, and it is the only value bound.
        stmt.bindLong(1, value.value);
      }
    };
    // file_id is set to the same value it is matched on, so the key never changes and only
    // recent_flag really changes. With UPDATE OR ABORT, a constraint failure stops the statement
    // and throws, and that rolls back the surrounding transaction because it is never marked
    // successful.
    this.__updateAdapterOfTimestampFlag = new EntityDeletionOrUpdateAdapter<TimestampFlag>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `MapFile` SET `file_id` = ?,`recent_flag` = ? WHERE `file_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TimestampFlag value) {
        // timestamp is bound at both the first and third positions. The two must carry the same
        // value, or the row's key would be rewritten.
        stmt.bindLong(1, value.timestamp);
        final int _tmp;
        _tmp = value.synced ? 1 : 0;
        stmt.bindLong(2, _tmp);
        stmt.bindLong(3, value.timestamp);
      }
    };
    // Maps the TimedEntry fields onto MapFile columns: dirty to recent_flag, pinned to
    // recycle_flag, hidden to del_flag and label to opened_at. timestamp serves as both the new
    // and the matched file_id.
    this.__updateAdapterOfTimedEntry = new EntityDeletionOrUpdateAdapter<TimedEntry>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `MapFile` SET `file_id` = ?,`recent_flag` = ?,`recycle_flag` = ?,`del_flag` = ?,`opened_at` = ? WHERE `file_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TimedEntry value) {
        // timestamp fills file_id at position 1 and the WHERE clause at position 6.
        stmt.bindLong(1, value.timestamp);
        final int _tmp;
        _tmp = value.dirty ? 1 : 0;
        stmt.bindLong(2, _tmp);
        final int _tmp_1;
        _tmp_1 = value.pinned ? 1 : 0;
        stmt.bindLong(3, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.hidden ? 1 : 0;
        stmt.bindLong(4, _tmp_2);
        // A null label sets opened_at to NULL. SQLite orders NULL below every other value, so
        // under queryFileAsync's ORDER BY opened_at DESC such rows come last.
        if (value.label == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.label);
        }
        stmt.bindLong(6, value.timestamp);
      }
    };
    // Writes active into recycle_flag on the row whose file_id equals count. With count 7 and
    // active true, the statement becomes SET file_id = 7, recycle_flag = 1 WHERE file_id = 7.
    this.__updateAdapterOfCountFlag = new EntityDeletionOrUpdateAdapter<CountFlag>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `MapFile` SET `file_id` = ?,`recycle_flag` = ? WHERE `file_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CountFlag value) {
        stmt.bindLong(1, value.count);
        final int _tmp;
        _tmp = value.active ? 1 : 0;
        stmt.bindLong(2, _tmp);
        stmt.bindLong(3, value.count);
      }
    };
    // Unlike the insertion adapter, this one only changes a row that already exists. When no row
    // has file_id equal to fileId, the UPDATE matches nothing and raises no error.
    this.__updateAdapterOfMapFile = new EntityDeletionOrUpdateAdapter<MapFile>(__db) {
      @Override
      public String createQuery() {
        // There are 23 placeholders: the 22 columns in the same order as the insert, then fileId
        // again for the WHERE clause.
        return "UPDATE OR ABORT `MapFile` SET `file_id` = ?,`parent_id` = ?,`file_cloud_id` = ?,`file_cloud_path` = ?,`file_display_name` = ?,`file_cloud_size` = ?,`file_type` = ?,`encrypt` = ?,`etag` = ?,`user_id` = ?,`file_local_path` = ?,`recycle_flag` = ?,`recent_flag` = ?,`del_flag` = ?,`modify_time` = ?,`create_time` = ?,`update_time` = ?,`work_id` = ?,`share_id` = ?,`opened_at` = ?,`dropbox_rev` = ?,`cloud_type` = ? WHERE `file_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MapFile value) {
        // Unlike the insert, fileId is bound as it is here, so a fileId of 0 targets a row whose
        // file_id is 0.
        stmt.bindLong(1, value.fileId);
        stmt.bindLong(2, value.parentId);
        if (value.fileCloudId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.fileCloudId);
        }
        if (value.fileCloudPath == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.fileCloudPath);
        }
        if (value.fileDisplayName == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.fileDisplayName);
        }
        stmt.bindLong(6, value.fileCloudSize);
        stmt.bindLong(7, value.fileType);
        stmt.bindLong(8, value.encrypt);
        if (value.eTag == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.eTag);
        }
        stmt.bindLong(10, value.userId);
        if (value.fileLocalPath == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.fileLocalPath);
        }
        final int _tmp;
        _tmp = value.recycleFlag ? 1 : 0;
        stmt.bindLong(12, _tmp);
        final int _tmp_1;
        _tmp_1 = value.recentFlag ? 1 : 0;
        stmt.bindLong(13, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.delFlag ? 1 : 0;
        stmt.bindLong(14, _tmp_2);
        stmt.bindLong(15, value.modifyTime);
        stmt.bindLong(16, value.createTime);
        stmt.bindLong(17, value.updateTime);
        stmt.bindLong(18, value.workId);
        stmt.bindLong(19, value.shareId);
        if (value.openedAt == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.openedAt);
        }
        if (value.dropboxRev == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.dropboxRev);
        }
        stmt.bindLong(22, value.cloudType);
        // Position 23 feeds the WHERE clause. Because position 1 carries the same fileId, the row
        // keeps its key.
        stmt.bindLong(23, value.fileId);
      }
    };
    // Writes enabled into del_flag on the row whose file_id equals count. For count 3 and enabled
    // false, the row with file_id 3 gets del_flag 0.
    this.__updateAdapterOfIntFlag = new EntityDeletionOrUpdateAdapter<IntFlag>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `MapFile` SET `file_id` = ?,`del_flag` = ? WHERE `file_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, IntFlag value) {
        stmt.bindLong(1, value.count);
        final int _tmp;
        _tmp = value.enabled ? 1 : 0;
        stmt.bindLong(2, _tmp);
        stmt.bindLong(3, value.count);
      }
    };
    // Only three columns change: id is bound as both the new and the matched file_id, count goes
    // to parent_id and name to file_cloud_path. The paths of rows beneath the old path are left
    // alone, whereas moveFile rewrites them.
    this.__updateAdapterOfNamedCount = new EntityDeletionOrUpdateAdapter<NamedCount>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `MapFile` SET `file_id` = ?,`parent_id` = ?,`file_cloud_path` = ? WHERE `file_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NamedCount value) {
        // id fills both the SET and the WHERE file_id slots, at positions 1 and 4.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.count);
        // A null name sets file_cloud_path to NULL. After that, exact-path lookups such as
        // findFileByPath can no longer reach the row by path.
        if (value.name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.name);
        }
        stmt.bindLong(4, value.id);
      }
    };
    this.__preparedStmtOfClearRecentFlags = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The table name is written MAPFILE. SQLite matches table names without regard to case, so
        // this updates the MapFile table.
        final String _query = "UPDATE MAPFILE SET recent_flag = 0 WHERE user_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfRecycleByPath = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only recycle_flag changes and the row stays. Queries that require recycle_flag=0, such
        // as queryFilesPage, queryFilesAsync and queryFileAsync, then stop returning it. The path
        // match is exact, so rows beneath a folder path are not flagged.
        final String _query = "UPDATE MapFile SET recycle_flag = 1 where file_cloud_path = ?";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update LocalFileRecord set modify_flag = ?  WHERE file_id = ? or file_local_path = ?";
        return _query;
      }
    };
    this.__preparedStmtOfMoveFile = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches the row at the path and the rows under it ("path/..."), and rewrites only the
        // leading part of each path.
        final String _query = "UPDATE MapFile SET file_cloud_path = ?2 || substr(file_cloud_path, length(?1) + 1) WHERE substr(file_cloud_path, 1, length(?3)) = ?3 AND (length(file_cloud_path) = length(?3) OR substr(?3, -1) = '/' OR substr(file_cloud_path, length(?3) + 1, 1) = '/')";
        // Worked case for oldPath "/a": a row "/ab" passes the prefix test, but its length is 3
        // rather than 2, "/a" does not end in '/', and its third character is 'b', so it is left
        // alone. "/a/x" passes because its third character is '/', and it becomes newPath followed
        // by "/x".
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE MapFile SET file_cloud_path = ? WHERE file_id = ?";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update MapFile set file_cloud_size = ?, modify_time = ? where file_local_path = ?";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update MapFile set etag = ? , file_cloud_size = ?, modify_time = ? where file_local_path = ?";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update MapFile set etag = ? where file_local_path = ? and user_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateShareId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholder 1 is the new share id and placeholder 2 is the one to match, so a caller
        // must bind the target before the source.
        final String _query = "update MapFile set share_id =? where share_id =?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateShareIdByPath = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The path must match exactly. A null path matches no row, because = NULL is never true in
        // SQL.
        final String _query = "update MapFile set share_id =? where file_cloud_path =?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateWorkId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Every row with exactly this file_cloud_path gets the work id. Rows that sit beneath it
        // as a folder are not changed.
        final String _query = "update MapFile set work_id =? where file_cloud_path =?";
        return _query;
      }
    };
    this.__preparedStmtOfClearWorkId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // work_id is set to the literal 0, so only the work id to match is bound.
        final String _query = "update MapFile set work_id =0 where work_id =?";
        // Rows are kept, and only their work_id drops back to 0. A second call with the same id
        // therefore finds nothing to change.
        return _query;
      }
    };
  }

  /**
   * Runs the CountFlag update for one holder: it sets recycle_flag on the row whose file_id equals
   * value.count and inserts nothing. The single statement runs in its own transaction, so it
   * commits alone or rolls back if it throws.
   */
  @Override
  public void insertMapFileRecord(CountFlag value) {
    // Throws when the caller is inside a Room suspending transaction. This blocking call is kept
    // apart from such transactions.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfCountFlag.handle(value);
      // endTransaction in finally commits only if setTransactionSuccessful has run. An exception
      // from handle skips that call, so the change is rolled back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns every row whose cloud path starts with cloudPath under SQL LIKE rules. In SQLite these
   * ignore ASCII case by default and treat '%' and '_' inside cloudPath as wildcards. The match is
   * looser than moveFile's: for "/a" it also returns "/ab" and "/A/x". A null cloudPath makes the
   * pattern NULL, so the list is empty.
   */
  @Override
  public List<MapFile> getMapFilesByPath(String cloudPath) {
    // The '%' is appended in SQL to the bound value, so the caller passes a plain prefix with no
    // wildcard.
    final String _sql = "SELECT * FROM MapFile WHERE file_cloud_path LIKE ? || '%'";
    // acquire takes a pooled query sized for one argument. release in the finally block returns it
    // to the pool, so the statement must not be touched after that.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (cloudPath == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cloudPath);
    }
    __db.assertNotSuspendingTransaction();
    // Runs the query on the calling thread with no cancellation signal. The false argument means
    // the cursor is not copied into memory first.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow throws
      // if the result lacks any of the 22 columns, so a schema change shows up here instead of as
      // wrong values.
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "file_id");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_id");
      final int _cursorIndexOfFileCloudId = CursorUtil.getColumnIndexOrThrow(_cursor, "file_cloud_id");
      final int _cursorIndexOfFileCloudPath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_cloud_path");
      final int _cursorIndexOfFileDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_display_name");
      final int _cursorIndexOfFileCloudSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_cloud_size");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "file_type");
      final int _cursorIndexOfEncrypt = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypt");
      final int _cursorIndexOfETag = CursorUtil.getColumnIndexOrThrow(_cursor, "etag");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfFileLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_local_path");
      final int _cursorIndexOfRecycleFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "recycle_flag");
      final int _cursorIndexOfRecentFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "recent_flag");
      final int _cursorIndexOfDelFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "del_flag");
      final int _cursorIndexOfModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modify_time");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfWorkId = CursorUtil.getColumnIndexOrThrow(_cursor, "work_id");
      final int _cursorIndexOfShareId = CursorUtil.getColumnIndexOrThrow(_cursor, "share_id");
      final int _cursorIndexOfOpenedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "opened_at");
      final int _cursorIndexOfDropboxRev = CursorUtil.getColumnIndexOrThrow(_cursor, "dropbox_rev");
      final int _cursorIndexOfCloudType = CursorUtil.getColumnIndexOrThrow(_cursor, "cloud_type");
      // The list is sized to the row count up front. An empty result gives an empty list, never
      // null.
      final List<MapFile> _result = new ArrayList<MapFile>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MapFile _item;
        _item = new MapFile();
        // Key and counter columns are read with getInt, and size and time columns with getLong.
        // Each read must match the width of the MapFile field it fills.
        _item.fileId = _cursor.getInt(_cursorIndexOfFileId);
        _item.parentId = _cursor.getInt(_cursorIndexOfParentId);
        // Nullable text columns are checked with isNull first, so SQL NULL becomes a Java null
        // instead of a string.
        if (_cursor.isNull(_cursorIndexOfFileCloudId)) {
          _item.fileCloudId = null;
        } else {
          _item.fileCloudId = _cursor.getString(_cursorIndexOfFileCloudId);
        }
        if (_cursor.isNull(_cursorIndexOfFileCloudPath)) {
          _item.fileCloudPath = null;
        } else {
          _item.fileCloudPath = _cursor.getString(_cursorIndexOfFileCloudPath);
        }
        if (_cursor.isNull(_cursorIndexOfFileDisplayName)) {
          _item.fileDisplayName = null;
        } else {
          _item.fileDisplayName = _cursor.getString(_cursorIndexOfFileDisplayName);
        }
        _item.fileCloudSize = _cursor.getLong(_cursorIndexOfFileCloudSize);
        _item.fileType = _cursor.getInt(_cursorIndexOfFileType);
        _item.encrypt = _cursor.getInt(_cursorIndexOfEncrypt);
        if (_cursor.isNull(_cursorIndexOfETag)) {
          _item.eTag = null;
        } else {
          _item.eTag = _cursor.getString(_cursorIndexOfETag);
        }
        _item.userId = _cursor.getInt(_cursorIndexOfUserId);
        if (_cursor.isNull(_cursorIndexOfFileLocalPath)) {
          _item.fileLocalPath = null;
        } else {
          _item.fileLocalPath = _cursor.getString(_cursorIndexOfFileLocalPath);
        }
        // Flag columns are read as ints, and any non-zero value becomes true.
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfRecycleFlag);
        _item.recycleFlag = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfRecentFlag);
        _item.recentFlag = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfDelFlag);
        _item.delFlag = _tmp_2 != 0;
        _item.modifyTime = _cursor.getLong(_cursorIndexOfModifyTime);
        _item.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _item.workId = _cursor.getInt(_cursorIndexOfWorkId);
        _item.shareId = _cursor.getInt(_cursorIndexOfShareId);
        if (_cursor.isNull(_cursorIndexOfOpenedAt)) {
          _item.openedAt = null;
        } else {
          _item.openedAt = _cursor.getString(_cursorIndexOfOpenedAt);
        }
        if (_cursor.isNull(_cursorIndexOfDropboxRev)) {
          _item.dropboxRev = null;
        } else {
          _item.dropboxRev = _cursor.getString(_cursorIndexOfDropboxRev);
        }
        _item.cloudType = _cursor.getInt(_cursorIndexOfCloudType);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query is released. Both happen whether mapping succeeds or
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Applies the TimedEntry update to each element in one transaction. If any element's statement
   * throws, none of the list's changes are kept. An empty list commits an empty transaction.
   */
  @Override
  public void updateChanges(List<TimedEntry> values) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple binds and runs the same compiled statement once per element and returns the
      // total row count, which is discarded here.
      __updateAdapterOfTimedEntry.handleMultiple(values);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Updates every column of the row whose file_id equals file.fileId. When no such row exists,
   * nothing is written and no error is raised. getFileSize and insertMapFiles are the methods that
   * actually insert rows.
   */
  @Override
  public void insertFile(MapFile file) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfMapFile.handle(file);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * For each holder, rewrites recent_flag on the row whose file_id equals its timestamp and leaves
   * the row in place. The whole list commits or rolls back together.
   */
  @Override
  public void removeFiles(List<TimestampFlag> values) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfTimestampFlag.handleMultiple(values);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Rewrites share_id from sourceId to targetId on every row that holds sourceId. With sourceId 4
   * and targetId 9, each row with share_id 4 ends up with 9, and rows that were already 9 are
   * untouched. If sourceId equals targetId, the matching rows are rewritten with the same value.
   */
  @Override
  public void setStatus(int sourceId, int targetId) {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction starts and released in finally after it ends, so the
    // compiled statement returns to the shared slot even on failure.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateShareId.acquire();
    int _argIndex = 1;
    // targetId goes to placeholder 1, the SET value, and sourceId to placeholder 2, the WHERE
    // value. This is the reverse of the parameter order.
    _stmt.bindLong(_argIndex, targetId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, sourceId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateShareId.release(_stmt);
    }
  }

  /**
   * Removes no row. It sets work_id to 0 on every row whose work_id equals workId. With workId 12,
   * rows at 12 become 0; a workId of 0 matches rows already at 0 and leaves them unchanged.
   */
  @Override
  public void deleteFile(int workId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearWorkId.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, workId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearWorkId.release(_stmt);
    }
  }

  /**
   * Returns every row under parentId for userId, including rows with recycle_flag or del_flag set.
   * queryFilesPage and queryFilesAsync filter those rows out.
   */
  @Override
  public List<MapFile> queryFiles(int parentId, int userId) {
    final String _sql = "SELECT * FROM MapFile WHERE parent_id= ? AND user_id =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // parentId is bound first because parent_id comes first in the WHERE clause.
    _statement.bindLong(_argIndex, parentId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "file_id");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_id");
      final int _cursorIndexOfFileCloudId = CursorUtil.getColumnIndexOrThrow(_cursor, "file_cloud_id");
      final int _cursorIndexOfFileCloudPath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_cloud_path");
      final int _cursorIndexOfFileDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_display_name");
      final int _cursorIndexOfFileCloudSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_cloud_size");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "file_type");
      final int _cursorIndexOfEncrypt = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypt");
      final int _cursorIndexOfETag = CursorUtil.getColumnIndexOrThrow(_cursor, "etag");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfFileLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_local_path");
      final int _cursorIndexOfRecycleFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "recycle_flag");
      final int _cursorIndexOfRecentFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "recent_flag");
      final int _cursorIndexOfDelFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "del_flag");
      final int _cursorIndexOfModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modify_time");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfWorkId = CursorUtil.getColumnIndexOrThrow(_cursor, "work_id");
      final int _cursorIndexOfShareId = CursorUtil.getColumnIndexOrThrow(_cursor, "share_id");
      final int _cursorIndexOfOpenedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "opened_at");
      final int _cursorIndexOfDropboxRev = CursorUtil.getColumnIndexOrThrow(_cursor, "dropbox_rev");
      final int _cursorIndexOfCloudType = CursorUtil.getColumnIndexOrThrow(_cursor, "cloud_type");
      final List<MapFile> _result = new ArrayList<MapFile>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MapFile _item;
        _item = new MapFile();
        _item.fileId = _cursor.getInt(_cursorIndexOfFileId);
        _item.parentId = _cursor.getInt(_cursorIndexOfParentId);
        if (_cursor.isNull(_cursorIndexOfFileCloudId)) {
          _item.fileCloudId = null;
        } else {
          _item.fileCloudId = _cursor.getString(_cursorIndexOfFileCloudId);
        }
        if (_cursor.isNull(_cursorIndexOfFileCloudPath)) {
          _item.fileCloudPath = null;
        } else {
          _item.fileCloudPath = _cursor.getString(_cursorIndexOfFileCloudPath);
        }
        if (_cursor.isNull(_cursorIndexOfFileDisplayName)) {
          _item.fileDisplayName = null;
        } else {
          _item.fileDisplayName = _cursor.getString(_cursorIndexOfFileDisplayName);
        }
        _item.fileCloudSize = _cursor.getLong(_cursorIndexOfFileCloudSize);
        _item.fileType = _cursor.getInt(_cursorIndexOfFileType);
        _item.encrypt = _cursor.getInt(_cursorIndexOfEncrypt);
        if (_cursor.isNull(_cursorIndexOfETag)) {
          _item.eTag = null;
        } else {
          _item.eTag = _cursor.getString(_cursorIndexOfETag);
        }
        _item.userId = _cursor.getInt(_cursorIndexOfUserId);
        if (_cursor.isNull(_cursorIndexOfFileLocalPath)) {
          _item.fileLocalPath = null;
        } else {
          _item.fileLocalPath = _cursor.getString(_cursorIndexOfFileLocalPath);
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfRecycleFlag);
        _item.recycleFlag = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfRecentFlag);
        _item.recentFlag = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfDelFlag);
        _item.delFlag = _tmp_2 != 0;
        _item.modifyTime = _cursor.getLong(_cursorIndexOfModifyTime);
        _item.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _item.workId = _cursor.getInt(_cursorIndexOfWorkId);
        _item.shareId = _cursor.getInt(_cursorIndexOfShareId);
        if (_cursor.isNull(_cursorIndexOfOpenedAt)) {
          _item.openedAt = null;
        } else {
          _item.openedAt = _cursor.getString(_cursorIndexOfOpenedAt);
        }
        if (_cursor.isNull(_cursorIndexOfDropboxRev)) {
          _item.dropboxRev = null;
        } else {
          _item.dropboxRev = _cursor.getString(_cursorIndexOfDropboxRev);
        }
        _item.cloudType = _cursor.getInt(_cursorIndexOfCloudType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Applies the same filter as queryFilesPage, children of parentId for userId excluding recycled
   * and deleted rows, but delivers the result as a Single. The parameters arrive as userId then
   * parentId, while the SQL wants the parent first, and the bindings below handle that.
   */
  @Override
  public Single<List<MapFile>> queryFilesAsync(int userId, int parentId) {
    // recycle_flag=0 and del_flag=0 keep only rows whose flags are exactly 0. deleteFileByPath,
    // saveFileFlags and the other flag writers change those values.
    final String _sql = "SELECT * FROM MapFile WHERE parent_id= ? AND user_id =? AND recycle_flag=0 AND del_flag=0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // parentId is bound to placeholder 1 even though it is the second parameter, to match the
    // order in the SQL.
    _statement.bindLong(_argIndex, parentId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, userId);
    // Nothing runs yet. The statement is bound now, and the query runs in call() on whichever
    // thread subscribes. Each subscription runs it again with the same bindings.
    return RxRoom.createSingle(new Callable<List<MapFile>>() {
      @Override
      public List<MapFile> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "file_id");
          final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_id");
          final int _cursorIndexOfFileCloudId = CursorUtil.getColumnIndexOrThrow(_cursor, "file_cloud_id");
          final int _cursorIndexOfFileCloudPath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_cloud_path");
          final int _cursorIndexOfFileDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_display_name");
          final int _cursorIndexOfFileCloudSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_cloud_size");
          final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "file_type");
          final int _cursorIndexOfEncrypt = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypt");
          final int _cursorIndexOfETag = CursorUtil.getColumnIndexOrThrow(_cursor, "etag");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfFileLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_local_path");
          final int _cursorIndexOfRecycleFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "recycle_flag");
          final int _cursorIndexOfRecentFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "recent_flag");
          final int _cursorIndexOfDelFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "del_flag");
          final int _cursorIndexOfModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modify_time");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
          final int _cursorIndexOfWorkId = CursorUtil.getColumnIndexOrThrow(_cursor, "work_id");
          final int _cursorIndexOfShareId = CursorUtil.getColumnIndexOrThrow(_cursor, "share_id");
          final int _cursorIndexOfOpenedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "opened_at");
          final int _cursorIndexOfDropboxRev = CursorUtil.getColumnIndexOrThrow(_cursor, "dropbox_rev");
          final int _cursorIndexOfCloudType = CursorUtil.getColumnIndexOrThrow(_cursor, "cloud_type");
          final List<MapFile> _result = new ArrayList<MapFile>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final MapFile _item;
            _item = new MapFile();
            _item.fileId = _cursor.getInt(_cursorIndexOfFileId);
            _item.parentId = _cursor.getInt(_cursorIndexOfParentId);
            if (_cursor.isNull(_cursorIndexOfFileCloudId)) {
              _item.fileCloudId = null;
            } else {
              _item.fileCloudId = _cursor.getString(_cursorIndexOfFileCloudId);
            }
            if (_cursor.isNull(_cursorIndexOfFileCloudPath)) {
              _item.fileCloudPath = null;
            } else {
              _item.fileCloudPath = _cursor.getString(_cursorIndexOfFileCloudPath);
            }
            if (_cursor.isNull(_cursorIndexOfFileDisplayName)) {
              _item.fileDisplayName = null;
            } else {
              _item.fileDisplayName = _cursor.getString(_cursorIndexOfFileDisplayName);
            }
            _item.fileCloudSize = _cursor.getLong(_cursorIndexOfFileCloudSize);
            _item.fileType = _cursor.getInt(_cursorIndexOfFileType);
            _item.encrypt = _cursor.getInt(_cursorIndexOfEncrypt);
            if (_cursor.isNull(_cursorIndexOfETag)) {
              _item.eTag = null;
            } else {
              _item.eTag = _cursor.getString(_cursorIndexOfETag);
            }
            _item.userId = _cursor.getInt(_cursorIndexOfUserId);
            if (_cursor.isNull(_cursorIndexOfFileLocalPath)) {
              _item.fileLocalPath = null;
            } else {
              _item.fileLocalPath = _cursor.getString(_cursorIndexOfFileLocalPath);
            }
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfRecycleFlag);
            _item.recycleFlag = _tmp != 0;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfRecentFlag);
            _item.recentFlag = _tmp_1 != 0;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfDelFlag);
            _item.delFlag = _tmp_2 != 0;
            _item.modifyTime = _cursor.getLong(_cursorIndexOfModifyTime);
            _item.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
            _item.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
            _item.workId = _cursor.getInt(_cursorIndexOfWorkId);
            _item.shareId = _cursor.getInt(_cursorIndexOfShareId);
            if (_cursor.isNull(_cursorIndexOfOpenedAt)) {
              _item.openedAt = null;
            } else {
              _item.openedAt = _cursor.getString(_cursorIndexOfOpenedAt);
            }
            if (_cursor.isNull(_cursorIndexOfDropboxRev)) {
              _item.dropboxRev = null;
            } else {
              _item.dropboxRev = _cursor.getString(_cursorIndexOfDropboxRev);
            }
            _item.cloudType = _cursor.getInt(_cursorIndexOfCloudType);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed after each run. The statement stays bound so that a later
          // subscription can query again.
          _cursor.close();
        }
      }

      // The statement is released when the garbage collector finalizes the Callable, not after the
      // query, because every subscription needs the bound statement. It returns to the pool only
      // at that point.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Returns rows whose file_cloud_id is in ids or whose file_cloud_path is in paths. Both tests
   * sit in one WHERE clause, so a row matching both appears once. Either list may be empty,
   * because SQLite treats an empty IN list as false, but a null list throws on size().
   */
  @Override
  public List<MapFile> findFilesByPaths(List<String> ids, List<String> paths) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM MapFile WHERE file_cloud_id IN (");
    final int _inputSize = ids.size();
    // appendPlaceholders writes one '?' per element, separated by commas. For ids of size 2 and
    // paths of size 1, the SQL ends "IN (?,?) OR file_cloud_path IN (?)" and takes 3 arguments.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") OR file_cloud_path IN (");
    final int _inputSize_1 = paths.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize_1);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The argument count is the sum of both list sizes. Very large lists can exceed SQLite's limit
    // on bound parameters, and the statement then fails when it is prepared.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0 + _inputSize + _inputSize_1);
    int _argIndex = 1;
    for (String _item : ids) {
      // A null id binds SQL NULL, which IN never matches, so it adds nothing to the result.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // Paths continue straight after the last id, so with 2 ids the first path goes to index 3.
    _argIndex = 1 + _inputSize;
    for (String _item_1 : paths) {
      if (_item_1 == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item_1);
      }
      _argIndex++;
    }
    // The placeholders are bound before this check, but the query only runs after it.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "file_id");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_id");
      final int _cursorIndexOfFileCloudId = CursorUtil.getColumnIndexOrThrow(_cursor, "file_cloud_id");
      final int _cursorIndexOfFileCloudPath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_cloud_path");
      final int _cursorIndexOfFileDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_display_name");
      final int _cursorIndexOfFileCloudSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_cloud_size");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "file_type");
      final int _cursorIndexOfEncrypt = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypt");
      final int _cursorIndexOfETag = CursorUtil.getColumnIndexOrThrow(_cursor, "etag");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfFileLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_local_path");
      final int _cursorIndexOfRecycleFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "recycle_flag");
      final int _cursorIndexOfRecentFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "recent_flag");
      final int _cursorIndexOfDelFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "del_flag");
      final int _cursorIndexOfModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modify_time");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfWorkId = CursorUtil.getColumnIndexOrThrow(_cursor, "work_id");
      final int _cursorIndexOfShareId = CursorUtil.getColumnIndexOrThrow(_cursor, "share_id");
      final int _cursorIndexOfOpenedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "opened_at");
      final int _cursorIndexOfDropboxRev = CursorUtil.getColumnIndexOrThrow(_cursor, "dropbox_rev");
      final int _cursorIndexOfCloudType = CursorUtil.getColumnIndexOrThrow(_cursor, "cloud_type");
      final List<MapFile> _result = new ArrayList<MapFile>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MapFile _item_2;
        _item_2 = new MapFile();
        _item_2.fileId = _cursor.getInt(_cursorIndexOfFileId);
        _item_2.parentId = _cursor.getInt(_cursorIndexOfParentId);
        if (_cursor.isNull(_cursorIndexOfFileCloudId)) {
          _item_2.fileCloudId = null;
        } else {
          _item_2.fileCloudId = _cursor.getString(_cursorIndexOfFileCloudId);
        }
        if (_cursor.isNull(_cursorIndexOfFileCloudPath)) {
          _item_2.fileCloudPath = null;
        } else {
          _item_2.fileCloudPath = _cursor.getString(_cursorIndexOfFileCloudPath);
        }
        if (_cursor.isNull(_cursorIndexOfFileDisplayName)) {
          _item_2.fileDisplayName = null;
        } else {
          _item_2.fileDisplayName = _cursor.getString(_cursorIndexOfFileDisplayName);
        }
        _item_2.fileCloudSize = _cursor.getLong(_cursorIndexOfFileCloudSize);
        _item_2.fileType = _cursor.getInt(_cursorIndexOfFileType);
        _item_2.encrypt = _cursor.getInt(_cursorIndexOfEncrypt);
        if (_cursor.isNull(_cursorIndexOfETag)) {
          _item_2.eTag = null;
        } else {
          _item_2.eTag = _cursor.getString(_cursorIndexOfETag);
        }
        _item_2.userId = _cursor.getInt(_cursorIndexOfUserId);
        if (_cursor.isNull(_cursorIndexOfFileLocalPath)) {
          _item_2.fileLocalPath = null;
        } else {
          _item_2.fileLocalPath = _cursor.getString(_cursorIndexOfFileLocalPath);
        }
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfRecycleFlag);
        _item_2.recycleFlag = _tmp_3 != 0;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfRecentFlag);
        _item_2.recentFlag = _tmp_4 != 0;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfDelFlag);
        _item_2.delFlag = _tmp_5 != 0;
        _item_2.modifyTime = _cursor.getLong(_cursorIndexOfModifyTime);
        _item_2.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item_2.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _item_2.workId = _cursor.getInt(_cursorIndexOfWorkId);
        _item_2.shareId = _cursor.getInt(_cursorIndexOfShareId);
        if (_cursor.isNull(_cursorIndexOfOpenedAt)) {
          _item_2.openedAt = null;
        } else {
          _item_2.openedAt = _cursor.getString(_cursorIndexOfOpenedAt);
        }
        if (_cursor.isNull(_cursorIndexOfDropboxRev)) {
          _item_2.dropboxRev = null;
        } else {
          _item_2.dropboxRev = _cursor.getString(_cursorIndexOfDropboxRev);
        }
        _item_2.cloudType = _cursor.getInt(_cursorIndexOfCloudType);
        _result.add(_item_2);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Sets recycle_flag to 1 on rows whose file_cloud_path equals filePath and deletes nothing. A
   * null filePath binds NULL and flags no row.
   */
  @Override
  public void deleteFileByPath(String filePath) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfRecycleByPath.acquire();
    int _argIndex = 1;
    if (filePath == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, filePath);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRecycleByPath.release(_stmt);
    }
  }

  /**
   * Inserts or replaces the given row and returns the row id SQLite reports for it, not a size. A
   * fileId of 0 is sent to file_id as NULL, and the returned id tells the caller where the row was
   * stored. The file object itself is not updated with that id.
   */
  @Override
  public long getFileSize(MapFile file) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insertAndReturnId runs the INSERT OR REPLACE once and returns the row id that
      // executeInsert reports.
      final long _result = __insertionAdapterOfMapFile.insertAndReturnId(file);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Inserts or replaces each MapFile in list order within one transaction, so if one fails none of
   * the list is kept. A later element with the same key replaces an earlier one.
   */
  @Override
  public void insertMapFiles(List<MapFile> files) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insert on a list reuses one compiled statement, binding and executing it once per element.
      __insertionAdapterOfMapFile.insert(files);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes nothing. It sets recent_flag to 0 on every row of userId, which empties what
   * queryFileAsync returns for that user until flags are set again.
   */
  @Override
  public void deleteFilesInFolder(int userId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearRecentFlags.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, userId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearRecentFlags.release(_stmt);
    }
  }

  /**
   * Returns the rows whose file_id is in ids, in whatever order SQLite yields rather than the
   * order of ids. Duplicate ids do not duplicate rows, and ids with no row are simply absent. An
   * empty list yields an empty result.
   */
  @Override
  public List<MapFile> queryFilesByIds(List<Integer> ids) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM MapFile WHERE file_id IN (");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0 + _inputSize);
    int _argIndex = 1;
    for (Integer _item : ids) {
      // Elements may be null and bind as NULL, which matches nothing. Non-null values are unboxed
      // and bound as longs.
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
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "file_id");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_id");
      final int _cursorIndexOfFileCloudId = CursorUtil.getColumnIndexOrThrow(_cursor, "file_cloud_id");
      final int _cursorIndexOfFileCloudPath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_cloud_path");
      final int _cursorIndexOfFileDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_display_name");
      final int _cursorIndexOfFileCloudSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_cloud_size");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "file_type");
      final int _cursorIndexOfEncrypt = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypt");
      final int _cursorIndexOfETag = CursorUtil.getColumnIndexOrThrow(_cursor, "etag");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfFileLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_local_path");
      final int _cursorIndexOfRecycleFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "recycle_flag");
      final int _cursorIndexOfRecentFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "recent_flag");
      final int _cursorIndexOfDelFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "del_flag");
      final int _cursorIndexOfModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modify_time");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfWorkId = CursorUtil.getColumnIndexOrThrow(_cursor, "work_id");
      final int _cursorIndexOfShareId = CursorUtil.getColumnIndexOrThrow(_cursor, "share_id");
      final int _cursorIndexOfOpenedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "opened_at");
      final int _cursorIndexOfDropboxRev = CursorUtil.getColumnIndexOrThrow(_cursor, "dropbox_rev");
      final int _cursorIndexOfCloudType = CursorUtil.getColumnIndexOrThrow(_cursor, "cloud_type");
      final List<MapFile> _result = new ArrayList<MapFile>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MapFile _item_1;
        _item_1 = new MapFile();
        _item_1.fileId = _cursor.getInt(_cursorIndexOfFileId);
        _item_1.parentId = _cursor.getInt(_cursorIndexOfParentId);
        if (_cursor.isNull(_cursorIndexOfFileCloudId)) {
          _item_1.fileCloudId = null;
        } else {
          _item_1.fileCloudId = _cursor.getString(_cursorIndexOfFileCloudId);
        }
        if (_cursor.isNull(_cursorIndexOfFileCloudPath)) {
          _item_1.fileCloudPath = null;
        } else {
          _item_1.fileCloudPath = _cursor.getString(_cursorIndexOfFileCloudPath);
        }
        if (_cursor.isNull(_cursorIndexOfFileDisplayName)) {
          _item_1.fileDisplayName = null;
        } else {
          _item_1.fileDisplayName = _cursor.getString(_cursorIndexOfFileDisplayName);
        }
        _item_1.fileCloudSize = _cursor.getLong(_cursorIndexOfFileCloudSize);
        _item_1.fileType = _cursor.getInt(_cursorIndexOfFileType);
        _item_1.encrypt = _cursor.getInt(_cursorIndexOfEncrypt);
        if (_cursor.isNull(_cursorIndexOfETag)) {
          _item_1.eTag = null;
        } else {
          _item_1.eTag = _cursor.getString(_cursorIndexOfETag);
        }
        _item_1.userId = _cursor.getInt(_cursorIndexOfUserId);
        if (_cursor.isNull(_cursorIndexOfFileLocalPath)) {
          _item_1.fileLocalPath = null;
        } else {
          _item_1.fileLocalPath = _cursor.getString(_cursorIndexOfFileLocalPath);
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfRecycleFlag);
        _item_1.recycleFlag = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfRecentFlag);
        _item_1.recentFlag = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfDelFlag);
        _item_1.delFlag = _tmp_2 != 0;
        _item_1.modifyTime = _cursor.getLong(_cursorIndexOfModifyTime);
        _item_1.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item_1.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _item_1.workId = _cursor.getInt(_cursorIndexOfWorkId);
        _item_1.shareId = _cursor.getInt(_cursorIndexOfShareId);
        if (_cursor.isNull(_cursorIndexOfOpenedAt)) {
          _item_1.openedAt = null;
        } else {
          _item_1.openedAt = _cursor.getString(_cursorIndexOfOpenedAt);
        }
        if (_cursor.isNull(_cursorIndexOfDropboxRev)) {
          _item_1.dropboxRev = null;
        } else {
          _item_1.dropboxRev = _cursor.getString(_cursorIndexOfDropboxRev);
        }
        _item_1.cloudType = _cursor.getInt(_cursorIndexOfCloudType);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Sets work_id to workId on rows with exactly this cloud path. workId is bound first as the SET
   * value and path second for the WHERE clause. A null path changes nothing.
   */
  @Override
  public void setFileFlag(String path, int workId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateWorkId.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, workId);
    _argIndex = 2;
    if (path == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, path);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateWorkId.release(_stmt);
    }
  }

  /**
   * Uses the same SQL and bindings as findFilesByPaths, but reads both lists and binds them
   * immediately. Later changes to ids or paths therefore do not affect the query, and rows are
   * fetched only on subscription.
   */
  @Override
  public Single<List<MapFile>> findFilesAsync(List<String> ids,
      List<String> paths) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM MapFile WHERE file_cloud_id IN (");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") OR file_cloud_path IN (");
    final int _inputSize_1 = paths.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize_1);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0 + _inputSize + _inputSize_1);
    int _argIndex = 1;
    for (String _item : ids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    _argIndex = 1 + _inputSize;
    for (String _item_1 : paths) {
      if (_item_1 == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item_1);
      }
      _argIndex++;
    }
    // The Single runs call() on each subscription with the statement bound above. As with the
    // other async queries, the statement returns to the pool only when the Callable is finalized.
    return RxRoom.createSingle(new Callable<List<MapFile>>() {
      @Override
      public List<MapFile> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "file_id");
          final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_id");
          final int _cursorIndexOfFileCloudId = CursorUtil.getColumnIndexOrThrow(_cursor, "file_cloud_id");
          final int _cursorIndexOfFileCloudPath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_cloud_path");
          final int _cursorIndexOfFileDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_display_name");
          final int _cursorIndexOfFileCloudSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_cloud_size");
          final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "file_type");
          final int _cursorIndexOfEncrypt = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypt");
          final int _cursorIndexOfETag = CursorUtil.getColumnIndexOrThrow(_cursor, "etag");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfFileLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_local_path");
          final int _cursorIndexOfRecycleFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "recycle_flag");
          final int _cursorIndexOfRecentFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "recent_flag");
          final int _cursorIndexOfDelFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "del_flag");
          final int _cursorIndexOfModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modify_time");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
          final int _cursorIndexOfWorkId = CursorUtil.getColumnIndexOrThrow(_cursor, "work_id");
          final int _cursorIndexOfShareId = CursorUtil.getColumnIndexOrThrow(_cursor, "share_id");
          final int _cursorIndexOfOpenedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "opened_at");
          final int _cursorIndexOfDropboxRev = CursorUtil.getColumnIndexOrThrow(_cursor, "dropbox_rev");
          final int _cursorIndexOfCloudType = CursorUtil.getColumnIndexOrThrow(_cursor, "cloud_type");
          final List<MapFile> _result = new ArrayList<MapFile>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final MapFile _item_2;
            _item_2 = new MapFile();
            _item_2.fileId = _cursor.getInt(_cursorIndexOfFileId);
            _item_2.parentId = _cursor.getInt(_cursorIndexOfParentId);
            if (_cursor.isNull(_cursorIndexOfFileCloudId)) {
              _item_2.fileCloudId = null;
            } else {
              _item_2.fileCloudId = _cursor.getString(_cursorIndexOfFileCloudId);
            }
            if (_cursor.isNull(_cursorIndexOfFileCloudPath)) {
              _item_2.fileCloudPath = null;
            } else {
              _item_2.fileCloudPath = _cursor.getString(_cursorIndexOfFileCloudPath);
            }
            if (_cursor.isNull(_cursorIndexOfFileDisplayName)) {
              _item_2.fileDisplayName = null;
            } else {
              _item_2.fileDisplayName = _cursor.getString(_cursorIndexOfFileDisplayName);
            }
            _item_2.fileCloudSize = _cursor.getLong(_cursorIndexOfFileCloudSize);
            _item_2.fileType = _cursor.getInt(_cursorIndexOfFileType);
            _item_2.encrypt = _cursor.getInt(_cursorIndexOfEncrypt);
            if (_cursor.isNull(_cursorIndexOfETag)) {
              _item_2.eTag = null;
            } else {
              _item_2.eTag = _cursor.getString(_cursorIndexOfETag);
            }
            _item_2.userId = _cursor.getInt(_cursorIndexOfUserId);
            if (_cursor.isNull(_cursorIndexOfFileLocalPath)) {
              _item_2.fileLocalPath = null;
            } else {
              _item_2.fileLocalPath = _cursor.getString(_cursorIndexOfFileLocalPath);
            }
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfRecycleFlag);
            _item_2.recycleFlag = _tmp != 0;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfRecentFlag);
            _item_2.recentFlag = _tmp_1 != 0;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfDelFlag);
            _item_2.delFlag = _tmp_2 != 0;
            _item_2.modifyTime = _cursor.getLong(_cursorIndexOfModifyTime);
            _item_2.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
            _item_2.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
            _item_2.workId = _cursor.getInt(_cursorIndexOfWorkId);
            _item_2.shareId = _cursor.getInt(_cursorIndexOfShareId);
            if (_cursor.isNull(_cursorIndexOfOpenedAt)) {
              _item_2.openedAt = null;
            } else {
              _item_2.openedAt = _cursor.getString(_cursorIndexOfOpenedAt);
            }
            if (_cursor.isNull(_cursorIndexOfDropboxRev)) {
              _item_2.dropboxRev = null;
            } else {
              _item_2.dropboxRev = _cursor.getString(_cursorIndexOfDropboxRev);
            }
            _item_2.cloudType = _cursor.getInt(_cursorIndexOfCloudType);
            _result.add(_item_2);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Blocking counterpart of queryFilesAsync: children of parentId for userId whose recycle_flag
   * and del_flag are both 0. The whole result is loaded in one pass, with no LIMIT or OFFSET.
   */
  @Override
  public List<MapFile> queryFilesPage(int userId, int parentId) {
    final String _sql = "SELECT * FROM MapFile WHERE parent_id= ? AND user_id =? AND recycle_flag=0 AND del_flag=0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, parentId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "file_id");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_id");
      final int _cursorIndexOfFileCloudId = CursorUtil.getColumnIndexOrThrow(_cursor, "file_cloud_id");
      final int _cursorIndexOfFileCloudPath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_cloud_path");
      final int _cursorIndexOfFileDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_display_name");
      final int _cursorIndexOfFileCloudSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_cloud_size");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "file_type");
      final int _cursorIndexOfEncrypt = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypt");
      final int _cursorIndexOfETag = CursorUtil.getColumnIndexOrThrow(_cursor, "etag");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfFileLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_local_path");
      final int _cursorIndexOfRecycleFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "recycle_flag");
      final int _cursorIndexOfRecentFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "recent_flag");
      final int _cursorIndexOfDelFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "del_flag");
      final int _cursorIndexOfModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modify_time");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfWorkId = CursorUtil.getColumnIndexOrThrow(_cursor, "work_id");
      final int _cursorIndexOfShareId = CursorUtil.getColumnIndexOrThrow(_cursor, "share_id");
      final int _cursorIndexOfOpenedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "opened_at");
      final int _cursorIndexOfDropboxRev = CursorUtil.getColumnIndexOrThrow(_cursor, "dropbox_rev");
      final int _cursorIndexOfCloudType = CursorUtil.getColumnIndexOrThrow(_cursor, "cloud_type");
      final List<MapFile> _result = new ArrayList<MapFile>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MapFile _item;
        _item = new MapFile();
        _item.fileId = _cursor.getInt(_cursorIndexOfFileId);
        _item.parentId = _cursor.getInt(_cursorIndexOfParentId);
        if (_cursor.isNull(_cursorIndexOfFileCloudId)) {
          _item.fileCloudId = null;
        } else {
          _item.fileCloudId = _cursor.getString(_cursorIndexOfFileCloudId);
        }
        if (_cursor.isNull(_cursorIndexOfFileCloudPath)) {
          _item.fileCloudPath = null;
        } else {
          _item.fileCloudPath = _cursor.getString(_cursorIndexOfFileCloudPath);
        }
        if (_cursor.isNull(_cursorIndexOfFileDisplayName)) {
          _item.fileDisplayName = null;
        } else {
          _item.fileDisplayName = _cursor.getString(_cursorIndexOfFileDisplayName);
        }
        _item.fileCloudSize = _cursor.getLong(_cursorIndexOfFileCloudSize);
        _item.fileType = _cursor.getInt(_cursorIndexOfFileType);
        _item.encrypt = _cursor.getInt(_cursorIndexOfEncrypt);
        if (_cursor.isNull(_cursorIndexOfETag)) {
          _item.eTag = null;
        } else {
          _item.eTag = _cursor.getString(_cursorIndexOfETag);
        }
        _item.userId = _cursor.getInt(_cursorIndexOfUserId);
        if (_cursor.isNull(_cursorIndexOfFileLocalPath)) {
          _item.fileLocalPath = null;
        } else {
          _item.fileLocalPath = _cursor.getString(_cursorIndexOfFileLocalPath);
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfRecycleFlag);
        _item.recycleFlag = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfRecentFlag);
        _item.recentFlag = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfDelFlag);
        _item.delFlag = _tmp_2 != 0;
        _item.modifyTime = _cursor.getLong(_cursorIndexOfModifyTime);
        _item.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _item.workId = _cursor.getInt(_cursorIndexOfWorkId);
        _item.shareId = _cursor.getInt(_cursorIndexOfShareId);
        if (_cursor.isNull(_cursorIndexOfOpenedAt)) {
          _item.openedAt = null;
        } else {
          _item.openedAt = _cursor.getString(_cursorIndexOfOpenedAt);
        }
        if (_cursor.isNull(_cursorIndexOfDropboxRev)) {
          _item.dropboxRev = null;
        } else {
          _item.dropboxRev = _cursor.getString(_cursorIndexOfDropboxRev);
        }
        _item.cloudType = _cursor.getInt(_cursorIndexOfCloudType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the row with exactly this cloud path, or null when none matches or cloudPath is null.
   * If several rows share the path, only the first one the cursor yields is mapped, and the query
   * sets no order that decides which one that is.
   */
  @Override
  public MapFile findFileByPath(String cloudPath) {
    // = compares the whole path exactly and, under SQLite's default collation, with case taken
    // into account.
    final String _sql = "SELECT * FROM MapFile WHERE file_cloud_path= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (cloudPath == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cloudPath);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "file_id");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_id");
      final int _cursorIndexOfFileCloudId = CursorUtil.getColumnIndexOrThrow(_cursor, "file_cloud_id");
      final int _cursorIndexOfFileCloudPath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_cloud_path");
      final int _cursorIndexOfFileDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_display_name");
      final int _cursorIndexOfFileCloudSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_cloud_size");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "file_type");
      final int _cursorIndexOfEncrypt = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypt");
      final int _cursorIndexOfETag = CursorUtil.getColumnIndexOrThrow(_cursor, "etag");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfFileLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_local_path");
      final int _cursorIndexOfRecycleFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "recycle_flag");
      final int _cursorIndexOfRecentFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "recent_flag");
      final int _cursorIndexOfDelFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "del_flag");
      final int _cursorIndexOfModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modify_time");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfWorkId = CursorUtil.getColumnIndexOrThrow(_cursor, "work_id");
      final int _cursorIndexOfShareId = CursorUtil.getColumnIndexOrThrow(_cursor, "share_id");
      final int _cursorIndexOfOpenedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "opened_at");
      final int _cursorIndexOfDropboxRev = CursorUtil.getColumnIndexOrThrow(_cursor, "dropbox_rev");
      final int _cursorIndexOfCloudType = CursorUtil.getColumnIndexOrThrow(_cursor, "cloud_type");
      final MapFile _result;
      // moveToFirst is false on an empty result, which leads to the null return below.
      if(_cursor.moveToFirst()) {
        _result = new MapFile();
        _result.fileId = _cursor.getInt(_cursorIndexOfFileId);
        _result.parentId = _cursor.getInt(_cursorIndexOfParentId);
        if (_cursor.isNull(_cursorIndexOfFileCloudId)) {
          _result.fileCloudId = null;
        } else {
          _result.fileCloudId = _cursor.getString(_cursorIndexOfFileCloudId);
        }
        if (_cursor.isNull(_cursorIndexOfFileCloudPath)) {
          _result.fileCloudPath = null;
        } else {
          _result.fileCloudPath = _cursor.getString(_cursorIndexOfFileCloudPath);
        }
        if (_cursor.isNull(_cursorIndexOfFileDisplayName)) {
          _result.fileDisplayName = null;
        } else {
          _result.fileDisplayName = _cursor.getString(_cursorIndexOfFileDisplayName);
        }
        _result.fileCloudSize = _cursor.getLong(_cursorIndexOfFileCloudSize);
        _result.fileType = _cursor.getInt(_cursorIndexOfFileType);
        _result.encrypt = _cursor.getInt(_cursorIndexOfEncrypt);
        if (_cursor.isNull(_cursorIndexOfETag)) {
          _result.eTag = null;
        } else {
          _result.eTag = _cursor.getString(_cursorIndexOfETag);
        }
        _result.userId = _cursor.getInt(_cursorIndexOfUserId);
        if (_cursor.isNull(_cursorIndexOfFileLocalPath)) {
          _result.fileLocalPath = null;
        } else {
          _result.fileLocalPath = _cursor.getString(_cursorIndexOfFileLocalPath);
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfRecycleFlag);
        _result.recycleFlag = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfRecentFlag);
        _result.recentFlag = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfDelFlag);
        _result.delFlag = _tmp_2 != 0;
        _result.modifyTime = _cursor.getLong(_cursorIndexOfModifyTime);
        _result.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _result.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _result.workId = _cursor.getInt(_cursorIndexOfWorkId);
        _result.shareId = _cursor.getInt(_cursorIndexOfShareId);
        if (_cursor.isNull(_cursorIndexOfOpenedAt)) {
          _result.openedAt = null;
        } else {
          _result.openedAt = _cursor.getString(_cursorIndexOfOpenedAt);
        }
        if (_cursor.isNull(_cursorIndexOfDropboxRev)) {
          _result.dropboxRev = null;
        } else {
          _result.dropboxRev = _cursor.getString(_cursorIndexOfDropboxRev);
        }
        _result.cloudType = _cursor.getInt(_cursorIndexOfCloudType);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the row with this file_id, or null if there is none. Only the first row of the result
   * is read.
   */
  @Override
  public MapFile findFileById(int id) {
    final String _sql = "SELECT * FROM MapFile WHERE file_id= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "file_id");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_id");
      final int _cursorIndexOfFileCloudId = CursorUtil.getColumnIndexOrThrow(_cursor, "file_cloud_id");
      final int _cursorIndexOfFileCloudPath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_cloud_path");
      final int _cursorIndexOfFileDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_display_name");
      final int _cursorIndexOfFileCloudSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_cloud_size");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "file_type");
      final int _cursorIndexOfEncrypt = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypt");
      final int _cursorIndexOfETag = CursorUtil.getColumnIndexOrThrow(_cursor, "etag");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfFileLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_local_path");
      final int _cursorIndexOfRecycleFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "recycle_flag");
      final int _cursorIndexOfRecentFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "recent_flag");
      final int _cursorIndexOfDelFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "del_flag");
      final int _cursorIndexOfModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modify_time");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfWorkId = CursorUtil.getColumnIndexOrThrow(_cursor, "work_id");
      final int _cursorIndexOfShareId = CursorUtil.getColumnIndexOrThrow(_cursor, "share_id");
      final int _cursorIndexOfOpenedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "opened_at");
      final int _cursorIndexOfDropboxRev = CursorUtil.getColumnIndexOrThrow(_cursor, "dropbox_rev");
      final int _cursorIndexOfCloudType = CursorUtil.getColumnIndexOrThrow(_cursor, "cloud_type");
      final MapFile _result;
      if(_cursor.moveToFirst()) {
        _result = new MapFile();
        _result.fileId = _cursor.getInt(_cursorIndexOfFileId);
        _result.parentId = _cursor.getInt(_cursorIndexOfParentId);
        if (_cursor.isNull(_cursorIndexOfFileCloudId)) {
          _result.fileCloudId = null;
        } else {
          _result.fileCloudId = _cursor.getString(_cursorIndexOfFileCloudId);
        }
        if (_cursor.isNull(_cursorIndexOfFileCloudPath)) {
          _result.fileCloudPath = null;
        } else {
          _result.fileCloudPath = _cursor.getString(_cursorIndexOfFileCloudPath);
        }
        if (_cursor.isNull(_cursorIndexOfFileDisplayName)) {
          _result.fileDisplayName = null;
        } else {
          _result.fileDisplayName = _cursor.getString(_cursorIndexOfFileDisplayName);
        }
        _result.fileCloudSize = _cursor.getLong(_cursorIndexOfFileCloudSize);
        _result.fileType = _cursor.getInt(_cursorIndexOfFileType);
        _result.encrypt = _cursor.getInt(_cursorIndexOfEncrypt);
        if (_cursor.isNull(_cursorIndexOfETag)) {
          _result.eTag = null;
        } else {
          _result.eTag = _cursor.getString(_cursorIndexOfETag);
        }
        _result.userId = _cursor.getInt(_cursorIndexOfUserId);
        if (_cursor.isNull(_cursorIndexOfFileLocalPath)) {
          _result.fileLocalPath = null;
        } else {
          _result.fileLocalPath = _cursor.getString(_cursorIndexOfFileLocalPath);
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfRecycleFlag);
        _result.recycleFlag = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfRecentFlag);
        _result.recentFlag = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfDelFlag);
        _result.delFlag = _tmp_2 != 0;
        _result.modifyTime = _cursor.getLong(_cursorIndexOfModifyTime);
        _result.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _result.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _result.workId = _cursor.getInt(_cursorIndexOfWorkId);
        _result.shareId = _cursor.getInt(_cursorIndexOfShareId);
        if (_cursor.isNull(_cursorIndexOfOpenedAt)) {
          _result.openedAt = null;
        } else {
          _result.openedAt = _cursor.getString(_cursorIndexOfOpenedAt);
        }
        if (_cursor.isNull(_cursorIndexOfDropboxRev)) {
          _result.dropboxRev = null;
        } else {
          _result.dropboxRev = _cursor.getString(_cursorIndexOfDropboxRev);
        }
        _result.cloudType = _cursor.getInt(_cursorIndexOfCloudType);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Sets share_id on rows whose cloud path equals path. shareId binds to the SET placeholder and
   * path to the WHERE placeholder, and a null path changes nothing.
   */
  @Override
  public void setFileLocation(String path, int shareId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateShareIdByPath.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, shareId);
    _argIndex = 2;
    if (path == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, path);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateShareIdByPath.release(_stmt);
    }
  }

  /**
   * Returns the largest file_id in the table, not the number of rows. With rows 1, 2 and 10 it
   * returns 10.
   */
  @Override
  public int countFiles() {
    // MAX skips NULL values and always produces exactly one result row.
    final String _sql = "select Max(file_id) from MapFile";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // Because the aggregate always yields one row, this branch runs even on an empty table,
      // where that row's value is NULL. The 0 fallback applies only to a cursor with no rows at
      // all.
      if(_cursor.moveToFirst()) {
        // Column 0 is read by position because the aggregate column is not looked up by name.
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * List form of insertMapFileRecord. For each holder it sets recycle_flag on the row whose
   * file_id equals count, all in one transaction, and inserts nothing.
   */
  @Override
  public void insertCloudFiles(List<CountFlag> values) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfCountFlag.handleMultiple(values);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Emits the user's rows that are marked recent and are neither recycled nor deleted, ordered by
   * opened_at descending. The order follows SQLite's comparison of the stored values, and rows
   * with NULL opened_at come last.
   */
  @Override
  public Single<List<MapFile>> queryFileAsync(int userId) {
    // recent_flag=1 selects only rows whose flag is exactly 1, while the mapping below reads any
    // non-zero flag as true.
    final String _sql = "SELECT * FROM MapFile WHERE user_id= ? AND recent_flag=1 AND recycle_flag=0 AND del_flag=0 ORDER BY opened_at DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    return RxRoom.createSingle(new Callable<List<MapFile>>() {
      @Override
      public List<MapFile> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "file_id");
          final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_id");
          final int _cursorIndexOfFileCloudId = CursorUtil.getColumnIndexOrThrow(_cursor, "file_cloud_id");
          final int _cursorIndexOfFileCloudPath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_cloud_path");
          final int _cursorIndexOfFileDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_display_name");
          final int _cursorIndexOfFileCloudSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_cloud_size");
          final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "file_type");
          final int _cursorIndexOfEncrypt = CursorUtil.getColumnIndexOrThrow(_cursor, "encrypt");
          final int _cursorIndexOfETag = CursorUtil.getColumnIndexOrThrow(_cursor, "etag");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfFileLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_local_path");
          final int _cursorIndexOfRecycleFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "recycle_flag");
          final int _cursorIndexOfRecentFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "recent_flag");
          final int _cursorIndexOfDelFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "del_flag");
          final int _cursorIndexOfModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modify_time");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
          final int _cursorIndexOfWorkId = CursorUtil.getColumnIndexOrThrow(_cursor, "work_id");
          final int _cursorIndexOfShareId = CursorUtil.getColumnIndexOrThrow(_cursor, "share_id");
          final int _cursorIndexOfOpenedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "opened_at");
          final int _cursorIndexOfDropboxRev = CursorUtil.getColumnIndexOrThrow(_cursor, "dropbox_rev");
          final int _cursorIndexOfCloudType = CursorUtil.getColumnIndexOrThrow(_cursor, "cloud_type");
          final List<MapFile> _result = new ArrayList<MapFile>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final MapFile _item;
            _item = new MapFile();
            _item.fileId = _cursor.getInt(_cursorIndexOfFileId);
            _item.parentId = _cursor.getInt(_cursorIndexOfParentId);
            if (_cursor.isNull(_cursorIndexOfFileCloudId)) {
              _item.fileCloudId = null;
            } else {
              _item.fileCloudId = _cursor.getString(_cursorIndexOfFileCloudId);
            }
            if (_cursor.isNull(_cursorIndexOfFileCloudPath)) {
              _item.fileCloudPath = null;
            } else {
              _item.fileCloudPath = _cursor.getString(_cursorIndexOfFileCloudPath);
            }
            if (_cursor.isNull(_cursorIndexOfFileDisplayName)) {
              _item.fileDisplayName = null;
            } else {
              _item.fileDisplayName = _cursor.getString(_cursorIndexOfFileDisplayName);
            }
            _item.fileCloudSize = _cursor.getLong(_cursorIndexOfFileCloudSize);
            _item.fileType = _cursor.getInt(_cursorIndexOfFileType);
            _item.encrypt = _cursor.getInt(_cursorIndexOfEncrypt);
            if (_cursor.isNull(_cursorIndexOfETag)) {
              _item.eTag = null;
            } else {
              _item.eTag = _cursor.getString(_cursorIndexOfETag);
            }
            _item.userId = _cursor.getInt(_cursorIndexOfUserId);
            if (_cursor.isNull(_cursorIndexOfFileLocalPath)) {
              _item.fileLocalPath = null;
            } else {
              _item.fileLocalPath = _cursor.getString(_cursorIndexOfFileLocalPath);
            }
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfRecycleFlag);
            _item.recycleFlag = _tmp != 0;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfRecentFlag);
            _item.recentFlag = _tmp_1 != 0;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfDelFlag);
            _item.delFlag = _tmp_2 != 0;
            _item.modifyTime = _cursor.getLong(_cursorIndexOfModifyTime);
            _item.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
            _item.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
            _item.workId = _cursor.getInt(_cursorIndexOfWorkId);
            _item.shareId = _cursor.getInt(_cursorIndexOfShareId);
            if (_cursor.isNull(_cursorIndexOfOpenedAt)) {
              _item.openedAt = null;
            } else {
              _item.openedAt = _cursor.getString(_cursorIndexOfOpenedAt);
            }
            if (_cursor.isNull(_cursorIndexOfDropboxRev)) {
              _item.dropboxRev = null;
            } else {
              _item.dropboxRev = _cursor.getString(_cursorIndexOfDropboxRev);
            }
            _item.cloudType = _cursor.getInt(_cursorIndexOfCloudType);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * For each holder, writes enabled into del_flag on the row whose file_id equals count. The list
   * commits as one unit, so a failing element discards the earlier ones too.
   */
  @Override
  public void saveFileFlags(List<IntFlag> values) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfIntFlag.handleMultiple(values);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Rewrites the cloud path of the row at oldPath and of every row whose path starts with oldPath,
   * all in one statement. With oldPath "/a" and newPath "/b", "/a" becomes "/b" and "/a/c/d"
   * becomes "/b/c/d". A row matches when its path equals oldPath or starts with oldPath followed
   * by '/' (or, for a folder path ending in '/' such as "/a/", starts with oldPath). Only the
   * leading oldPath is swapped, and matching is exact and case-sensitive.
   */
  @Override
  public void moveFile(String oldPath, String newPath) {
    // The check comes before the shared statement is acquired, so nothing is held if it throws.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfMoveFile.acquire();
    // Placeholder 1 is the old prefix whose length is cut, 2 is its replacement and 3 is the path
    // to match.
    // oldPath is bound twice because it appears twice in the SQL, and the two bindings must stay
    // identical.
    int _argIndex = 1;
    if (oldPath == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, oldPath);
    }
    _argIndex = 2;
    // A null newPath makes the replacement expression NULL, so every matched row's path would
    // become NULL.
    if (newPath == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, newPath);
    }
    _argIndex = 3;
    // A null oldPath makes the comparisons NULL, so no row matches and the statement changes
    // nothing.
    if (oldPath == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, oldPath);
    }
    // The whole prefix rewrite is one UPDATE, so the folder row and its descendants change
    // together or not at all.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is released after endTransaction, on failure as well, so it returns for the
      // next caller.
      __preparedStmtOfMoveFile.release(_stmt);
    }
  }

  /**
   * Deletes the single row whose file_id equals concrete.value. Rows whose parent_id refers to it
   * are not removed by this statement. A value with no matching row deletes nothing and raises no
   * error.
   */
  @Override
  public void deleteFolder(IntHolder concrete) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfIntHolder.handle(concrete);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Updates each MapFile in place by fileId within one transaction. Elements with no existing row
   * are skipped silently, and a constraint failure on any element rolls back the whole list.
   */
  @Override
  public void saveFiles(List<MapFile> files) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfMapFile.handleMultiple(files);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Reports no type converters, because booleans and strings are converted inline by the adapters
   * and readers.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
  /**
   * Sets parent_id to record.count and file_cloud_path to record.name on the row whose file_id
   * equals record.id. Only that row's path changes; moveFile is the method that also rewrites rows
   * beneath a path.
   */
  @Override
  public void updateFilePath(NamedCount record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the three fields and runs the UPDATE once. Its row count is discarded, so a
      // record with no matching id passes silently.
      __updateAdapterOfNamedCount.handle(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
