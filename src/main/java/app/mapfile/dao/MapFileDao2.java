/*
 * Data access for the MapFile table, built on Room: most methods either change rows inside their
 * own transaction or read rows back as MapFile objects. The constructor builds two kinds of
 * statement holders once. Entity adapters bind fields of MapFile, IntHolder, TimestampFlag,
 * TimedEntry, CountFlag, NamedCount or IntFlag into a fixed statement. Shared statements take
 * their arguments from method parameters. Read methods acquire a pooled RoomSQLiteQuery, run it
 * through DBUtil.query and copy each cursor row into a new MapFile field by field, then close the
 * cursor and release the query. The three Single-returning methods bind their query at call time
 * but run it only on subscription, and they release it from the callable's finalize. The only
 * state the methods share is the database handle and these holders.
 */
package app.mapfile.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.rxjava3.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.sync.model.CountFlag;
import app.sync.model.IntFlag;
import app.sync.model.IntHolder;
import app.sync.model.NamedCount;
import app.sync.model.TimedEntry;
import app.sync.model.TimestampFlag;

import com.melnoro.eddata2.entity.MapFile;

import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements MapFileDao over one RoomDatabase. An instance holds no row data, only the handle and
 * the statement holders built in the constructor, so all per-call state lives in locals and in the
 * pooled queries each read acquires and releases.
 */
public final class MapFileDao2 implements MapFileDao {
    /**
     * Every query, statement and transaction in this class goes through this handle, and each
     * adapter and shared statement below is created against it.
     */
    public final RoomDatabase db;

    /**
     * Writes whole MapFile rows with INSERT OR REPLACE. insertMapFiles uses it for batches, and
     * getFileSize uses it for a single row whose rowid is returned.
     */
    public final EntityInsertionAdapter<MapFile> insertionAdapter;

    /**
     * Deletes rows whose file_id equals an IntHolder's value. Only deleteFolder uses it.
     */
    public final EntityDeletionOrUpdateAdapter<IntHolder> deletionAdapter;

    /**
     * Sets recent_flag from TimestampFlag.synced on the row keyed by TimestampFlag.timestamp.
     * removeFiles applies it to a list.
     */
    public final EntityDeletionOrUpdateAdapter<TimestampFlag> recentFlagUpdateAdapter;

    /**
     * Rewrites recent_flag, recycle_flag, del_flag and opened_at in one statement from a
     * TimedEntry. updateChanges applies it to a list.
     */
    public final EntityDeletionOrUpdateAdapter<TimedEntry> flagsUpdateAdapter;

    /**
     * Sets recycle_flag from CountFlag.active on the row keyed by CountFlag.count.
     * insertMapFileRecord uses it for one record and insertCloudFiles for a list.
     */
    public final EntityDeletionOrUpdateAdapter<CountFlag> recycleFlagUpdateAdapter;

    /**
     * Sets parent_id and file_cloud_path of one row from a NamedCount. Only updateFilePath uses
     * it.
     */
    public final EntityDeletionOrUpdateAdapter<NamedCount> pathUpdateAdapter;

    /**
     * Overwrites every column of an existing row keyed by MapFile.fileId. A MapFile whose id has
     * no row changes nothing. insertFile and saveFiles both run through it.
     */
    public final EntityDeletionOrUpdateAdapter<MapFile> fileUpdateAdapter;

    /**
     * Sets del_flag from IntFlag.enabled on the row keyed by IntFlag.count. saveFileFlags applies
     * it to a list.
     */
    public final EntityDeletionOrUpdateAdapter<IntFlag> delFlagUpdateAdapter;

    /**
     * Sets recent_flag to 0 on every row of one user_id. deleteFilesInFolder runs it.
     */
    public final SharedSQLiteStatement clearRecentFlagStatement;

    /**
     * Sets recycle_flag to 1 on rows whose file_cloud_path equals the argument exactly.
     * deleteFileByPath runs it.
     */
    public final SharedSQLiteStatement markRecycledStatement;

    /**
     * Rewrites file_cloud_path for every row whose path starts with a given prefix. moveFile runs
     * it.
     */
    public final SharedSQLiteStatement replacePathPrefixStatement;

    /**
     * Moves every row from one share_id value to another. setStatus runs it.
     */
    public final SharedSQLiteStatement clearShareIdStatement;

    /**
     * Sets share_id on rows with one exact file_cloud_path. setFileLocation runs it.
     */
    public final SharedSQLiteStatement updateShareIdByPathStatement;

    /**
     * Sets work_id on rows with one exact file_cloud_path. setFileFlag runs it.
     */
    public final SharedSQLiteStatement updateWorkIdStatement;

    /**
     * Resets work_id to 0 on every row holding a given work_id. deleteFile runs it.
     */
    public final SharedSQLiteStatement clearWorkIdStatement;

    /**
     * Builds every adapter and shared statement against the same database. createQuery only
     * supplies SQL text; each holder compiles that text when a method first acquires it, so
     * building this object does not touch the database file.
     */
    public MapFileDao2(RoomDatabase __db) {
        this.db = __db;
        // Insertion adapter used by insertMapFiles and getFileSize. Its bind method must fill all
        // 22 placeholders in column order every time it is called.
        this.insertionAdapter = new EntityInsertionAdapter<MapFile>(__db) {
            @Override
            public String createQuery() {
                // The column list and the 22 placeholders must stay in the same order as the bind
                // indexes below. nullif(?, 0) sends a fileId of 0 as NULL, so 0 itself is never
                // written as the key. Any other id makes OR REPLACE drop the row already holding
                // that file_id and write this one in its place.
                return "INSERT OR REPLACE INTO `MapFile` (`file_id`,`parent_id`,`file_cloud_id`,`file_cloud_path`,`file_display_name`,`file_cloud_size`,`file_type`,`encrypt`,`etag`,`user_id`,`file_local_path`,`recycle_flag`,`recent_flag`,`del_flag`,`modify_time`,`create_time`,`update_time`,`work_id`,`share_id`,`opened_at`,`dropbox_rev`,`cloud_type`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, MapFile value) {
                // Indexes 1 to 22 follow the column list one to one. A new MapFile column has to
                // be added to this SQL and bind, to the full-row update adapter, and to every read
                // loop, or the fields drift out of step.
                stmt.bindLong(1, value.fileId);
                stmt.bindLong(2, value.parentId);
                // Each nullable String field takes an explicit bindNull branch, so a null field is
                // stored as SQL NULL. Primitive fields such as parentId are bound directly and can
                // never be NULL.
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
                // userId is stored as a plain integer. The list queries match on it, so a wrong
                // value here hides the row from that user's listings.
                stmt.bindLong(10, value.userId);
                if (value.fileLocalPath == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.fileLocalPath);
                }
                // Booleans are stored as 1 or 0. The read loops turn any non-zero value back into
                // true, so 1 and 0 round-trip exactly.
                final int _tmp = value.recycleFlag ? 1 : 0;
                stmt.bindLong(12, _tmp);
                final int _tmp_1 = value.recentFlag ? 1 : 0;
                stmt.bindLong(13, _tmp_1);
                final int _tmp_2 = value.delFlag ? 1 : 0;
                stmt.bindLong(14, _tmp_2);
                stmt.bindLong(15, value.modifyTime);
                stmt.bindLong(16, value.createTime);
                stmt.bindLong(17, value.updateTime);
                stmt.bindLong(18, value.workId);
                stmt.bindLong(19, value.shareId);
                // openedAt is bound as text, not as a number. queryFileAsync sorts on this column.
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
                // cloudType is the last column and fills placeholder 22, the final slot of the
                // VALUES list.
                stmt.bindLong(22, value.cloudType);
            }
        };
        // Key-only deletion adapter. It binds one value per entity and is run through handle, so
        // each call issues one DELETE.
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<IntHolder>(__db) {
            @Override
            public String createQuery() {
                // The match is on file_id alone; no other column is checked. Every row whose
                // file_id equals the bound value is removed.
                return "DELETE FROM `MapFile` WHERE `file_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, IntHolder value) {
                // IntHolder.value is the only bound field and supplies the file_id to match.
                stmt.bindLong(1, value.value);
            }
        };
        // Partial update that touches only recent_flag. The entity type carries just a key and one
        // boolean.
        this.recentFlagUpdateAdapter = new EntityDeletionOrUpdateAdapter<TimestampFlag>(__db) {
            @Override
            public String createQuery() {
                // file_id is written back with the same value it is matched on, so the key never
                // changes and only recent_flag is updated. With OR ABORT, a constraint failure
                // throws and undoes this statement.
                return "UPDATE OR ABORT `MapFile` SET `file_id` = ?,`recent_flag` = ? WHERE `file_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, TimestampFlag value) {
                // TimestampFlag.timestamp fills both the SET slot and the WHERE slot for file_id.
                // Example: timestamp 42 with synced true binds 42, 1, 42 and sets recent_flag to 1
                // on row 42.
                stmt.bindLong(1, value.timestamp);
                final int _tmp = value.synced ? 1 : 0;
                stmt.bindLong(2, _tmp);
                stmt.bindLong(3, value.timestamp);
            }
        };
        this.flagsUpdateAdapter = new EntityDeletionOrUpdateAdapter<TimedEntry>(__db) {
            @Override
            public String createQuery() {
                // Updates three flags and one text column at once. opened_at takes
                // TimedEntry.label and is stored as text.
                return "UPDATE OR ABORT `MapFile` SET `file_id` = ?,`recent_flag` = ?,`recycle_flag` = ?,`del_flag` = ?,`opened_at` = ? WHERE `file_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, TimedEntry value) {
                // Field-to-column mapping: timestamp to file_id at indexes 1 and 6, dirty to
                // recent_flag, pinned to recycle_flag, hidden to del_flag, and label to opened_at.
                // All three flags are overwritten, so a TimedEntry built with false values clears
                // them.
                stmt.bindLong(1, value.timestamp);
                final int _tmp = value.dirty ? 1 : 0;
                stmt.bindLong(2, _tmp);
                final int _tmp_1 = value.pinned ? 1 : 0;
                stmt.bindLong(3, _tmp_1);
                final int _tmp_2 = value.hidden ? 1 : 0;
                stmt.bindLong(4, _tmp_2);
                // A null label writes NULL into opened_at. In queryFileAsync that row then sorts
                // after every dated row.
                if (value.label == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.label);
                }
                stmt.bindLong(6, value.timestamp);
            }
        };
        this.recycleFlagUpdateAdapter = new EntityDeletionOrUpdateAdapter<CountFlag>(__db) {
            @Override
            public String createQuery() {
                // Same key-rewrite pattern as the recent-flag adapter, here touching only
                // recycle_flag.
                return "UPDATE OR ABORT `MapFile` SET `file_id` = ?,`recycle_flag` = ? WHERE `file_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CountFlag value) {
                // CountFlag.count is the row key at indexes 1 and 3, and active becomes
                // recycle_flag. Example: count 9 with active false binds 9, 0, 9 and clears the
                // flag on row 9.
                stmt.bindLong(1, value.count);
                final int _tmp = value.active ? 1 : 0;
                stmt.bindLong(2, _tmp);
                stmt.bindLong(3, value.count);
            }
        };
        this.fileUpdateAdapter = new EntityDeletionOrUpdateAdapter<MapFile>(__db) {
            @Override
            public String createQuery() {
                // Has 23 placeholders: the 22 SET columns in insertion order plus the WHERE key.
                // Unlike the insert adapter, a fileId of 0 is bound as 0 here, so it only matches
                // a row whose key is literally 0.
                return "UPDATE OR ABORT `MapFile` SET `file_id` = ?,`parent_id` = ?,`file_cloud_id` = ?,`file_cloud_path` = ?,`file_display_name` = ?,`file_cloud_size` = ?,`file_type` = ?,`encrypt` = ?,`etag` = ?,`user_id` = ?,`file_local_path` = ?,`recycle_flag` = ?,`recent_flag` = ?,`del_flag` = ?,`modify_time` = ?,`create_time` = ?,`update_time` = ?,`work_id` = ?,`share_id` = ?,`opened_at` = ?,`dropbox_rev` = ?,`cloud_type` = ? WHERE `file_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, MapFile value) {
                // Indexes 1 to 22 mirror the insertion adapter exactly. A column added there must
                // also be added here, or updates will leave it stale.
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
                // Boolean columns use the same 1/0 encoding as on insert, so a row round-trips
                // through a read and an update without change.
                final int _tmp = value.recycleFlag ? 1 : 0;
                stmt.bindLong(12, _tmp);
                final int _tmp_1 = value.recentFlag ? 1 : 0;
                stmt.bindLong(13, _tmp_1);
                final int _tmp_2 = value.delFlag ? 1 : 0;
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
                // Index 23 is the WHERE key. Because it reuses fileId, this adapter can change any
                // column but cannot change which row it targets.
                stmt.bindLong(23, value.fileId);
            }
        };
        this.delFlagUpdateAdapter = new EntityDeletionOrUpdateAdapter<IntFlag>(__db) {
            @Override
            public String createQuery() {
                // Touches only del_flag. The key is rewritten with its own value, so the row stays
                // where it is.
                return "UPDATE OR ABORT `MapFile` SET `file_id` = ?,`del_flag` = ? WHERE `file_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, IntFlag value) {
                // IntFlag.count keys the row at indexes 1 and 3, and enabled becomes del_flag as 1
                // or 0.
                stmt.bindLong(1, value.count);
                final int _tmp = value.enabled ? 1 : 0;
                stmt.bindLong(2, _tmp);
                stmt.bindLong(3, value.count);
            }
        };
        pathUpdateAdapter = new EntityDeletionOrUpdateAdapter<NamedCount>(__db) {
            @Override
            public String createQuery() {
                // Changes parent_id and file_cloud_path of the keyed row only. Other rows whose
                // paths start with this row's old path are not touched by this statement.
                return "UPDATE OR ABORT `MapFile` SET `file_id` = ?,`parent_id` = ?,`file_cloud_path` = ? WHERE `file_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, NamedCount value) {
                // NamedCount.id is bound twice, as the SET value and as the WHERE key, so the row
                // keeps its file_id. count goes to parent_id and name to file_cloud_path.
                stmt.bindLong(1, value.id);
                stmt.bindLong(2, value.count);
                if (value.name == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.name);
                }
                stmt.bindLong(4, value.id);
            }
        };
        this.clearRecentFlagStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Matches on user_id alone, so it clears recent_flag across all of that user's
                // rows in every folder. The upper-case MAPFILE resolves to the same table because
                // SQLite table names are case-insensitive.
                final String _query = "UPDATE MAPFILE SET recent_flag = 0 WHERE user_id = ?";
                return _query;
            }
        };
        this.markRecycledStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Uses exact equality on file_cloud_path. A folder's path does not reach the rows
                // beneath it, and a NULL argument matches nothing.
                final String _query = "UPDATE MapFile SET recycle_flag = 1 where file_cloud_path = ?";
                return _query;
            }
        };
        // Created but never kept or used.
        new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "update LocalFileRecord set modify_flag = ?  WHERE file_id = ? or file_local_path = ?";
                return _query;
            }
        };
        this.replacePathPrefixStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // The LIKE pattern is the first argument with % appended, so it selects the path
                // itself and every path that begins with it. REPLACE then substitutes each
                // occurrence of the old text inside each selected path with the new text.
                final String _query = "UPDATE MapFile SET file_cloud_path = REPLACE(file_cloud_path, ?, ?) WHERE file_cloud_path LIKE ? || '%'";
                return _query;
            }
        };
        // Created but never kept or used.
        new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE MapFile SET file_cloud_path = ? WHERE file_id = ?";
                return _query;
            }
        };
        // Created but never kept or used.
        new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "update MapFile set file_cloud_size = ?, modify_time = ? where file_local_path = ?";
                return _query;
            }
        };
        // Created but never kept or used.
        new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "update MapFile set etag = ? , file_cloud_size = ?, modify_time = ? where file_local_path = ?";
                return _query;
            }
        };
        // Created but never kept or used.
        new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "update MapFile set etag = ? where file_local_path = ? and user_id = ?";
                return _query;
            }
        };
        this.clearShareIdStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // The first placeholder is the new share_id and the second is the one to match, so
                // one call relabels every row that shares the old value.
                final String _query = "update MapFile set share_id =? where share_id =?";
                return _query;
            }
        };
        this.updateShareIdByPathStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Exact path match: only rows whose stored path equals the argument get the new
                // share_id.
                final String _query = "update MapFile set share_id =? where file_cloud_path =?";
                return _query;
            }
        };
        this.updateWorkIdStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // The same exact-path match as the share_id statement, here writing work_id
                // instead.
                final String _query = "update MapFile set work_id =? where file_cloud_path =?";
                return _query;
            }
        };
        this.clearWorkIdStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // The 0 is written directly in the SQL, so only the work_id to match is bound, and
                // every row carrying that value is reset.
                final String _query = "update MapFile set work_id =0 where work_id =?";
                return _query;
            }
        };
    }

    /**
     * Runs the recycle-flag update for one CountFlag inside a transaction. It writes only
     * recycle_flag and never adds a row, so a count that keys no row leaves the table unchanged.
     */
    @Override
    public void insertMapFileRecord(CountFlag countFlag) {
        // Room check that this blocking call is not being made inside a suspending transaction on
        // the calling thread. It runs before any work starts, so a misuse fails with no write
        // done.
        db.assertNotSuspendingTransaction();
        // Each write method opens its own transaction. When called inside an outer transaction,
        // this one nests and commits only when the outer one does.
        db.beginTransaction();
        try {
            recycleFlagUpdateAdapter.handle(countFlag);
            // Reached only if handle returns normally. If the update throws, the finally still
            // ends the transaction, which then rolls back instead of committing.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns every row whose file_cloud_path starts with path, in whatever order SQLite yields
     * them.
     */
    @Override
    public List<MapFile> getMapFilesByPath(String path) {
        // LIKE treats % and _ inside path as wildcards and by default ignores case for ASCII
        // letters, so the match can be wider than a plain prefix test. Example: path "/docs"
        // matches "/docs", "/docs/a", "/docs2/x" and "/DOCS/y".
        final String sql = "SELECT * FROM MapFile WHERE file_cloud_path LIKE ? || '%'";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 1);
        int _argIndex = 1;
        // A null path is bound as NULL. NULL || '%' is NULL and LIKE NULL is never true, so the
        // result is an empty list rather than an error.
        if (path == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, path);
        }
        db.assertNotSuspendingTransaction();
        // false skips copying the cursor into memory first, and null passes no cancellation
        // signal, so the query runs to completion on this thread.
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
            // Column positions are looked up by name once, before the loop. A missing column
            // throws here instead of producing misread fields later.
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
            // The list is sized from the cursor's row count, so adding every row never grows it.
            // An empty result returns an empty list, never null.
            final List<MapFile> _result = new ArrayList<MapFile>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final MapFile _item;
                _item = new MapFile();
                // fileId, parentId, fileType, encrypt, userId, workId, shareId and cloudType are
                // read as int; the size and the three time columns are read as long.
                _item.fileId = _cursor.getInt(_cursorIndexOfFileId);
                _item.parentId = _cursor.getInt(_cursorIndexOfParentId);
                // Each String column is checked with isNull first, so a SQL NULL becomes a Java
                // null field instead of whatever getString would return for it.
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
                // Flags read back as true for any non-zero integer, the inverse of the 1/0
                // encoding used on write.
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
            // The cursor is closed and the query is returned to Room's pool whether mapping
            // succeeds or throws. Neither may be touched after this point.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Applies each TimedEntry in list order with one compiled statement, all in one transaction,
     * so either every entry's update is kept or, if one throws, none are. An empty list commits an
     * empty transaction.
     */
    @Override
    public void updateChanges(List<TimedEntry> entries) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            // handleMultiple returns the total number of rows changed, and this method drops that
            // count, so entries that key no row pass silently.
            flagsUpdateAdapter.handleMultiple(entries);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Updates the row keyed by mapFile.fileId with all of its fields. No row is inserted, so an id
     * with no row leaves the table unchanged.
     */
    @Override
    public void insertFile(MapFile mapFile) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            // Runs the full-row update adapter for this one object. handle acquires the shared
            // statement, binds the 23 arguments and releases it.
            fileUpdateAdapter.handle(mapFile);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Sets recent_flag on each listed row from its TimestampFlag. No row is deleted, and each item
     * is applied in list order inside one transaction.
     */
    @Override
    public void removeFiles(List<TimestampFlag> flags) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            recentFlagUpdateAdapter.handleMultiple(flags);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The parameters come in the reverse order of the SQL placeholders, hence the explicit
     * indexes. Example: setStatus(5, 0) binds 0 then 5 and turns every share_id of 5 into 0.
     */
    @Override
    public void setStatus(int shareId, int newShareId) {
        db.assertNotSuspendingTransaction();
        // acquire hands out the holder's compiled statement. It is bound before the transaction
        // starts and released in finally only after the transaction has ended.
        final SupportSQLiteStatement _stmt = clearShareIdStatement.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, newShareId);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, shareId);
        db.beginTransaction();
        try {
            // executeUpdateDelete returns the affected row count, which this method drops.
            // Matching no rows is not an error.
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            clearShareIdStatement.release(_stmt);
        }
    }

    /**
     * No row is removed: every row whose work_id equals id gets work_id 0. Example: deleteFile(3)
     * resets all rows with work_id 3 and leaves rows with other values alone.
     */
    @Override
    public void deleteFile(int id) {
        db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = clearWorkIdStatement.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            clearWorkIdStatement.release(_stmt);
        }
    }

    /**
     * Lists every child row of parentId for userId, including rows flagged recycled or deleted.
     * queryFilesPage and queryFilesAsync filter those rows out.
     */
    @Override
    public List<MapFile> queryFiles(int parentId, int userId) {
        // parent_id is the first placeholder and user_id the second, which matches this method's
        // parameter order.
        final String sql = "SELECT * FROM MapFile WHERE parent_id= ? AND user_id =?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, parentId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, userId);
        db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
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
            // Pre-sizing with getCount makes the cursor count its rows up front. For a large
            // folder that work happens here, before any MapFile is built.
            final List<MapFile> _result = new ArrayList<MapFile>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final MapFile _item;
                _item = new MapFile();
                // This loop copies the same columns as the other read methods. A change to
                // MapFile's columns has to be repeated in each of these loops.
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
                // file_cloud_size is read as long, so sizes beyond the int range survive the round
                // trip.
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
            // The statement goes back to Room's pool only after the cursor is closed, so a pooled
            // query is never reused while its cursor is still open.
            _statement.release();
        }
    }

    /**
     * Takes userId first, unlike queryFiles, but still binds parentId to the first placeholder.
     * Rows with recycle_flag or del_flag set are left out.
     */
    @Override
    public Single<List<MapFile>> queryFilesAsync(int userId, int parentId) {
        final String sql = "SELECT * FROM MapFile WHERE parent_id= ? AND user_id =? AND recycle_flag=0 AND del_flag=0";
        // The query is built and bound now, at call time, so later changes to the caller's
        // variables cannot change what the Single reads.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, parentId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, userId);
        // RxRoom.createSingle runs call only when the Single is subscribed. Each new subscription
        // runs the query again with the same bound statement and sees the rows as they are at that
        // moment.
        return RxRoom.createSingle(new Callable<List<MapFile>>() {
            @Override
            public List<MapFile> call() throws Exception {
                // The cursor is closed after every run, but the statement is kept, because later
                // subscriptions reuse it.
                final Cursor _cursor = DBUtil.query(db, _statement, false, null);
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
                    // The list is built fresh on each run, so results from two subscriptions are
                    // independent lists.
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
                        // Filtered rows always read back with recycleFlag and delFlag false, since
                        // the WHERE clause excludes any other value.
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

            // finalize releases the pooled query only when the callable is garbage-collected. The
            // query stays out of the pool for as long as the Single that holds this callable can
            // still be reached.
            @Override
            public void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Returns rows matching any listed cloud id or any listed path. A row matching both lists
     * still appears once. Neither list may be null, since size() is called on both.
     */
    @Override
    public List<MapFile> findFilesByPaths(List<String> cloudids, List<String> cloudPaths) {
        StringBuilder stringBuilder = StringUtil.newStringBuilder();
        // The SQL text depends on the list sizes, so it is assembled here rather than kept as a
        // fixed string. Example: two ids and three paths give "... file_cloud_id IN (?,?) OR
        // file_cloud_path IN (?,?,?)".
        stringBuilder.append("SELECT * FROM MapFile WHERE file_cloud_id IN (");
        final int _inputSize = cloudids.size();
        // An empty list appends no placeholders and leaves IN (), which SQLite accepts and treats
        // as always false. If both lists are empty, the result is empty.
        StringUtil.appendPlaceholders(stringBuilder, _inputSize);
        stringBuilder.append(") OR file_cloud_path IN (");
        final int _inputSize_1 = cloudPaths.size();
        StringUtil.appendPlaceholders(stringBuilder, _inputSize_1);
        stringBuilder.append(")");
        final String _sql = stringBuilder.toString();
        // The argument count must equal the total number of placeholders, or RoomSQLiteQuery would
        // be sized wrongly for the bindings below. In the example that is 2 + 3 = 5.
        int _argCount = 0 + _inputSize + _inputSize_1;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (String _item : cloudids) {
            // A null id is bound as NULL. IN never matches NULL, so such an entry selects nothing.
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex ++;
        }
        // Paths start right after the last id slot, at 1 plus the number of ids. With two ids, the
        // first path is argument 3.
        _argIndex = 1 + _inputSize;
        for (String _item_1 : cloudPaths) {
            if (_item_1 == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item_1);
            }
            _argIndex ++;
        }
        db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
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
                // The row variable is named _item_2 because _item and _item_1 are taken by the two
                // binding loops above.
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
                // Sizes and times are read with getLong, the same widths the adapters bind, so no
                // value is narrowed on the way back.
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
            _statement.release();
        }
    }

    /**
     * The same filtered query as queryFilesAsync, but run synchronously on the caller's thread. No
     * LIMIT or OFFSET is applied, so every matching row comes back at once.
     */
    @Override
    public List<MapFile> queryFilesPage(int userId, int parentId) {
        final String sql = "SELECT * FROM MapFile WHERE parent_id= ? AND user_id =? AND recycle_flag=0 AND del_flag=0";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 2);
        int _argIndex = 1;
        // parentId fills placeholder 1 even though it is the second parameter. Swapping the two
        // arguments at a call site would silently query the wrong folder.
        _statement.bindLong(_argIndex, parentId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, userId);
        db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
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
                // The copy is the same as in the list queries. Only the WHERE clause differs
                // between queryFiles and this method.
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
     * Returns the first row with exactly this path, or null when there is none. There is no ORDER
     * BY, so among several rows with the same path SQLite decides which comes first.
     */
    @Override
    public MapFile findFileByPath(String cloudPath) {
        final String sql = "SELECT * FROM MapFile WHERE file_cloud_path= ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 1);
        int _argIndex = 1;
        // A null cloudPath makes the comparison "= NULL", which is never true, so the method
        // returns null.
        if (cloudPath == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, cloudPath);
        }
        db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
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
            // moveToFirst returns false on an empty result, and that is the only path that yields
            // null. Any further matching rows are never read.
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
     * Returns the row for fileId, or null when no row has that key. Only the first row is read.
     */
    @Override
    public MapFile findFileById(int fileId) {
        final String sql = "SELECT * FROM MapFile WHERE file_id= ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, fileId);
        db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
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
            // A found row is copied into a single MapFile here; a later change to MapFile's
            // columns must be mirrored in this block as well.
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
     * Example: ids [4, 9] build IN (?,?), binding 4 at index 1 and 9 at index 2. The result
     * follows SQLite's order, not the list's, and a repeated id still yields its row once.
     */
    @Override
    public List<MapFile> queryFilesByIds(List<Integer> ids) {
        StringBuilder stringBuilder = StringUtil.newStringBuilder();
        stringBuilder.append("SELECT * FROM MapFile WHERE file_id IN (");
        final int _inputSize = ids.size();
        StringUtil.appendPlaceholders(stringBuilder, _inputSize);
        stringBuilder.append(")");
        final String _sql = stringBuilder.toString();
        int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (Integer _item : ids) {
            // A null element is bound as NULL and matches nothing. Non-null Integers are unboxed
            // and widened to long for bindLong.
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindLong(_argIndex, _item);
            }
            _argIndex ++;
        }
        db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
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
            // The list capacity reflects rows found, not ids asked for, so ids with no row simply
            // shrink the result.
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
     * Sets work_id on rows with exactly this path. workId is bound to placeholder 1 because SET
     * comes before WHERE in the SQL.
     */
    @Override
    public void setFileFlag(String path, int workId) {
        db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = updateWorkIdStatement.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, workId);
        _argIndex = 2;
        // A null path binds NULL to the WHERE comparison, so no row is updated.
        if (path == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, path);
        }
        db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            updateWorkIdStatement.release(_stmt);
        }
    }

    /**
     * The deferred form of findFilesByPaths. The SQL and its bindings are fixed when this is
     * called, and the lookup runs at subscription.
     */
    @Override
    public Single<List<MapFile>> findFilesAsync(List<String> cloudids,
            List<String> cloudPaths) {
        StringBuilder stringBuilder = StringUtil.newStringBuilder();
        stringBuilder.append("SELECT * FROM MapFile WHERE file_cloud_id IN (");
        final int _inputSize = cloudids.size();
        StringUtil.appendPlaceholders(stringBuilder, _inputSize);
        stringBuilder.append(") OR file_cloud_path IN (");
        final int _inputSize_1 = cloudPaths.size();
        StringUtil.appendPlaceholders(stringBuilder, _inputSize_1);
        stringBuilder.append(")");
        final String _sql = stringBuilder.toString();
        // The argument count is the sum of both list sizes taken at call time. Elements added to
        // the lists later are neither in the SQL nor bound.
        int _argCount = 0 + _inputSize + _inputSize_1;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (String _item : cloudids) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex ++;
        }
        // The path bindings restart after the id slots, the same offset rule as in
        // findFilesByPaths.
        _argIndex = 1 + _inputSize;
        for (String _item_1 : cloudPaths) {
            if (_item_1 == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item_1);
            }
            _argIndex ++;
        }
        return RxRoom.createSingle(new Callable<List<MapFile>>() {
            @Override
            public List<MapFile> call() throws Exception {
                // Runs on whatever thread subscribes; this method itself does no database work
                // before returning the Single.
                final Cursor _cursor = DBUtil.query(db, _statement, false, null);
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

            // The pooled query is held until this callable is collected, matching the other
            // Single-returning reads.
            @Override
            public void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Clears recent_flag on every row of userId. Nothing is deleted, and no parent or path takes
     * part in the match.
     */
    @Override
    public void deleteFilesInFolder(int userId) {
        db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = clearRecentFlagStatement.acquire();
        int _argIndex = 1;
        // userId is the only argument. It fills the single WHERE placeholder of the shared
        // statement.
        _stmt.bindLong(_argIndex, userId);
        db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            clearRecentFlagStatement.release(_stmt);
        }
    }

    /**
     * Marks rows with exactly this path as recycled. The rows stay in the table but drop out of
     * every query that filters on recycle_flag = 0.
     */
    @Override
    public void deleteFileByPath(String cloudPath) {
        db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = markRecycledStatement.acquire();
        int _argIndex = 1;
        if (cloudPath == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, cloudPath);
        }
        db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            markRecycledStatement.release(_stmt);
        }
    }

    /**
     * The batch form of insertMapFileRecord. Each CountFlag's recycle_flag update runs in list
     * order inside one transaction, and no row is inserted.
     */
    @Override
    public void insertCloudFiles(List<CountFlag> records) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            recycleFlagUpdateAdapter.handleMultiple(records);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Rewrites the path of the folder row and of every row below it in one statement. Example:
     * oldFolderPath "/a" and newFolderPath "/b" turn "/a" into "/b" and "/a/x.txt" into
     * "/b/x.txt".
     */
    @Override
    public void moveFile(String oldFolderPath, String newFolderPath) {
        db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = replacePathPrefixStatement.acquire();
        int _argIndex = 1;
        // oldFolderPath is bound twice, as REPLACE's search text at index 1 and as the LIKE prefix
        // at index 3. A null old path makes the LIKE pattern NULL, so no row matches.
        if (oldFolderPath == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, oldFolderPath);
        }
        _argIndex = 2;
        // A null newFolderPath makes REPLACE return NULL, so every matched row's file_cloud_path
        // would become NULL.
        if (newFolderPath == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, newFolderPath);
        }
        _argIndex = 3;
        if (oldFolderPath == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, oldFolderPath);
        }
        db.beginTransaction();
        try {
            // parent_id is not touched here. Only the stored path text of the matched rows
            // changes.
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            replacePathPrefixStatement.release(_stmt);
        }
    }

    /**
     * Inserts or replaces every MapFile in one transaction. A fileId of 0 is sent as NULL through
     * nullif; any other id replaces the row already holding it.
     */
    @Override
    public void insertMapFiles(List<MapFile> mapFiles) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            // insert reuses one compiled statement for every element. If any element throws, the
            // whole batch rolls back.
            insertionAdapter.insert(mapFiles);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Inserts or replaces one MapFile and returns the rowid SQLite reports for that insert. The
     * value is captured before finally ends the transaction and is returned only if ending it does
     * not throw.
     */
    @Override
    public long getFileSize(MapFile mapFile) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            long _result = insertionAdapter.insertAndReturnId(mapFile);
            db.setTransactionSuccessful();
            return _result;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns the largest file_id in the table, not a row count. Example: ids 1, 2 and 7 give 7,
     * not 3.
     */
    @Override
    public int countFiles() {
        final String sql = "select Max(file_id) from MapFile";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 0);
        db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
            final int _result;
            // An aggregate without GROUP BY yields one row even on an empty table, where MAX is
            // NULL. The 0 fallback below only covers a cursor with no rows at all.
            if(_cursor.moveToFirst()) {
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
     * Sets share_id on rows with exactly this path. The new value is bound first because SET
     * precedes WHERE.
     */
    @Override
    public void setFileLocation(String path, int shareId) {
        db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = updateShareIdByPathStatement.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, shareId);
        _argIndex = 2;
        // A null path binds NULL, which matches no row, so nothing is updated.
        if (path == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, path);
        }
        db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            updateShareIdByPathStatement.release(_stmt);
        }
    }

    /**
     * Sets del_flag on each listed row from its IntFlag, all in one transaction. Items whose count
     * keys no row are passed over without error.
     */
    @Override
    public void saveFileFlags(List<IntFlag> delFlags) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            delFlagUpdateAdapter.handleMultiple(delFlags);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Lists the user's rows that have recent_flag set and are neither recycled nor deleted, newest
     * opened_at first. Under DESC, rows with a NULL opened_at come last.
     */
    @Override
    public Single<List<MapFile>> queryFileAsync(int userId) {
        final String sql = "SELECT * FROM MapFile WHERE user_id= ? AND recent_flag=1 AND recycle_flag=0 AND del_flag=0 ORDER BY opened_at DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 1);
        int _argIndex = 1;
        // userId is the only binding. The flag filters are literals in the SQL.
        _statement.bindLong(_argIndex, userId);
        return RxRoom.createSingle(new Callable<List<MapFile>>() {
            @Override
            public List<MapFile> call() throws Exception {
                final Cursor _cursor = DBUtil.query(db, _statement, false, null);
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
                // The query is released only when this callable is collected, like the other
                // deferred reads.
                _statement.release();
            }
        });
    }

    /**
     * Deletes the row keyed by key.value inside a transaction. Rows whose parent_id points at it
     * are not touched by this statement.
     */
    @Override
    public void deleteFolder(IntHolder key) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            deletionAdapter.handle(key);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Runs the full-row update for each MapFile in one transaction. Items whose fileId has no row
     * are skipped without error, and nothing is inserted.
     */
    @Override
    public void saveFiles(List<MapFile> mapFiles) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            fileUpdateAdapter.handleMultiple(mapFiles);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Room calls this on the DAO to learn which type-converter classes it needs. The list is empty
     * because every column here binds as an integer or a String.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
    /**
     * Runs the path update for one NamedCount inside a transaction. It changes parent_id and
     * file_cloud_path of the keyed row only; moveFile is what rewrites descendant paths.
     */
    @Override
    public void updateFilePath(NamedCount record) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            pathUpdateAdapter.handle(record);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
