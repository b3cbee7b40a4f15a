/*
 * Stores and loads rows of the MapFile table for the MapFileDao interface through Room. It writes
 * MapFile objects and several small holder types, and reads rows back as MapFile objects. The
 * constructor builds one insertion adapter, one delete adapter, six update adapters and a set of
 * shared statements, all tied to the RoomDatabase it is given; the write methods further down only
 * bind values into one of these and run it. Blocking reads build a RoomSQLiteQuery, copy each
 * cursor row field by field into a new MapFile and return it to Room's pool. Three reads instead
 * return an RxJava Single whose query runs again on every subscription.
 */
package app.mapfile.dao;

import androidx.room.rxjava3.RxRoom;
import androidx.room.util.StringUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.CursorUtil;
import android.database.Cursor;

import com.melnoro.eddata2.entity.MapFile;

import app.sync.model.CountFlag;
import app.sync.model.IntFlag;
import app.sync.model.IntHolder;
import app.sync.model.NamedCount;
import app.sync.model.TimedEntry;
import app.sync.model.TimestampFlag;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Data access for the MapFile table. Every write runs between __db.beginTransaction() and __db.endTransaction(), and __db.setTransactionSuccessful()
 * is reached only if the work before it did not throw. Every read closes its cursor in a finally
 * block.
 */
@SuppressWarnings({"unchecked", "deprecation", "rawtypes"})
public final class MapFileDaoImpl2 implements MapFileDao
{
    // Every adapter and shared statement built in the constructor holds this same database, and
    // every query method reads through it. Transactions begun here by one method are therefore
    // visible to anything else that uses the same database on that thread.
    public final RoomDatabase __db;
    // Writes parent_id and file_cloud_path on the row whose file_id equals NamedCount.id. Only
    // updateFilePath uses it.
    public final EntityDeletionOrUpdateAdapter<NamedCount> __updateAdapterOfNamedCount;
    
    // INSERT OR REPLACE for a full MapFile row. insertMapFiles uses it for whole lists, and
    // getFileSize uses it for one row and keeps the reported row id.
    public final EntityInsertionAdapter<MapFile> __insertionAdapterOfMapFile;
    
    // Deletes one row, keyed by the file_id taken from IntHolder.value. Only deleteFolder uses it.
    public final EntityDeletionOrUpdateAdapter<IntHolder> __deletionAdapterOfMapFile;
    
    // Sets recycle_flag from CountFlag.active on the row whose file_id is CountFlag.count.
    // insertMapFileRecord uses it for a single holder and insertCloudFiles for lists.
    public final EntityDeletionOrUpdateAdapter<CountFlag> __updateAdapterOfCountFlagAsRecycleFlag;
    
    // Sets recent_flag from TimestampFlag.synced on the row whose file_id is
    // TimestampFlag.timestamp. Only removeFiles uses it.
    public final EntityDeletionOrUpdateAdapter<TimestampFlag> __updateAdapterOfTimestampFlag;
    
    // Sets recent_flag, recycle_flag, del_flag and opened_at from one TimedEntry, keyed by its
    // timestamp field as file_id. Only updateChanges uses it.
    public final EntityDeletionOrUpdateAdapter<TimedEntry> __updateAdapterOfTimedEntry;
    
    // Sets del_flag from IntFlag.enabled on the row whose file_id is IntFlag.count. Only
    // saveFileFlags uses it.
    public final EntityDeletionOrUpdateAdapter<IntFlag> __updateAdapterOfIntFlagAsDelFlag;
    
    // Rewrites every column of an existing row, keyed by MapFile.fileId, for insertFile and
    // saveFiles. Being an UPDATE, it never adds a row.
    public final EntityDeletionOrUpdateAdapter<MapFile> __updateAdapterOfMapFile;
    
    // Sets recycle_flag to 1 on rows whose path equals the bound value exactly. Only
    // deleteFileByPath uses it.
    public final SharedSQLiteStatement __preparedStmtOfMarkRecycledByPath;
    
    // Moves every row from one share_id value to another. Only setStatus uses it.
    public final SharedSQLiteStatement __preparedStmtOfReplaceShareId;
    
    // Resets work_id to 0 wherever it equals the bound value. Only deleteFile uses it.
    public final SharedSQLiteStatement __preparedStmtOfClearWorkId;
    
    // Rewrites a leading cloud-path prefix on every matching row in a single statement. Only
    // moveFile uses it, and it binds all three numbered parameters.
    public final SharedSQLiteStatement __preparedStmtOfReplacePath;
    
    // Sets share_id on rows with one exact cloud path. Only setFileLocation uses it.
    public final SharedSQLiteStatement __preparedStmtOfUpdateShareIdByPath;
    
    // Sets work_id on rows with one exact cloud path. Only setFileFlag uses it.
    public final SharedSQLiteStatement __preparedStmtOfUpdateWorkIdByPath;
    
    // Clears recent_flag on every row of one user_id. Only deleteFilesInFolder uses it.
    public final SharedSQLiteStatement __preparedStmtOfClearRecentForUser;
    
    // No SQL runs in the constructor. Each createQuery string is compiled by Room when the
    // statement or adapter is first acquired, so an error in one of these strings surfaces only
    // when the method that uses it is first called, not at construction.
    public MapFileDaoImpl2(final RoomDatabase __db) {
        this.__db = __db;
        // Bind positions follow the column list in createQuery, 22 columns in all. A new column
        // must be added to the list and to bind at the same position, or every later value lands
        // in the wrong column.
        this.__insertionAdapterOfMapFile = new EntityInsertionAdapter<MapFile>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) stores NULL instead of 0 when fileId is 0, so a zero id is never
                // written as a key. Because of OR REPLACE, a row that collides with an existing
                // one on a unique key replaces that row instead of raising a constraint error.
                return "INSERT OR REPLACE INTO `MapFile` (`file_id`,`parent_id`,`file_cloud_id`,`file_cloud_path`,`file_display_name`,`file_cloud_size`,`file_type`,`encrypt`,`etag`,`user_id`,`file_local_path`,`recycle_flag`,`recent_flag`,`del_flag`,`modify_time`,`create_time`,`update_time`,`work_id`,`share_id`,`opened_at`,`dropbox_rev`,`cloud_type`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }
            
            // String fields are tested for null first because the platform's bindString rejects a
            // null value. Primitive fields bind directly and so can never store NULL through this
            // adapter.
            @Override
            public void bind(final SupportSQLiteStatement statement, final MapFile mapFile) {
                statement.bindLong(1, mapFile.fileId);
                statement.bindLong(2, mapFile.parentId);
                if (mapFile.fileCloudId == null) {
                    statement.bindNull(3);
                }
                else {
                    statement.bindString(3, mapFile.fileCloudId);
                }
                if (mapFile.fileCloudPath == null) {
                    statement.bindNull(4);
                }
                else {
                    statement.bindString(4, mapFile.fileCloudPath);
                }
                if (mapFile.fileDisplayName == null) {
                    statement.bindNull(5);
                }
                else {
                    statement.bindString(5, mapFile.fileDisplayName);
                }
                statement.bindLong(6, mapFile.fileCloudSize);
                statement.bindLong(7, mapFile.fileType);
                statement.bindLong(8, mapFile.encrypt);
                if (mapFile.eTag == null) {
                    statement.bindNull(9);
                }
                else {
                    statement.bindString(9, mapFile.eTag);
                }
                statement.bindLong(10, mapFile.userId);
                if (mapFile.fileLocalPath == null) {
                    statement.bindNull(11);
                }
                else {
                    statement.bindString(11, mapFile.fileLocalPath);
                }
                // Booleans are stored as 1 or 0. The readers below turn any non-zero stored value
                // back into true.
                statement.bindLong(12, mapFile.recycleFlag ? 1 : 0);
                statement.bindLong(13, mapFile.recentFlag ? 1 : 0);
                statement.bindLong(14, mapFile.delFlag ? 1 : 0);
                statement.bindLong(15, mapFile.modifyTime);
                statement.bindLong(16, mapFile.createTime);
                statement.bindLong(17, mapFile.updateTime);
                // workId and shareId are plain ints, so these two columns always receive a number
                // from this adapter, never NULL.
                statement.bindLong(18, mapFile.workId);
                statement.bindLong(19, mapFile.shareId);
                if (mapFile.openedAt == null) {
                    statement.bindNull(20);
                }
                else {
                    statement.bindString(20, mapFile.openedAt);
                }
                if (mapFile.dropboxRev == null) {
                    statement.bindNull(21);
                }
                else {
                    statement.bindString(21, mapFile.dropboxRev);
                }
                statement.bindLong(22, mapFile.cloudType);
            }
        };
        // Room's handle binds one holder and runs the DELETE once, returning the number of rows
        // removed. deleteFolder ignores that count, so an id with no row passes silently.
        this.__deletionAdapterOfMapFile = new EntityDeletionOrUpdateAdapter<IntHolder>(__db) {
            @Override
            public String createQuery() {
                // The WHERE clause names only the row with this exact file_id. Nothing in this
                // statement looks at parent_id, so rows that point at the deleted id as their
                // parent are not touched by it.
                return "DELETE FROM `MapFile` WHERE `file_id` = ?";
            }
            
            @Override
            public void bind(final SupportSQLiteStatement statement, final IntHolder intHolder) {
                statement.bindLong(1, intHolder.value);
            }
        };
        // file_id is both set and matched with the same value, so the key stays where it is and in
        // effect only recycle_flag changes. Example: count 42 and active true give SET file_id =
        // 42, recycle_flag = 1 WHERE file_id = 42.
        this.__updateAdapterOfCountFlagAsRecycleFlag = new EntityDeletionOrUpdateAdapter<CountFlag>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `MapFile` SET `file_id` = ?,`recycle_flag` = ? WHERE `file_id` = ?";
            }
            
            @Override
            public void bind(final SupportSQLiteStatement statement, final CountFlag countFlag) {
                // count fills positions 1 and 3. If only one of them were changed, the statement
                // would move the row to a different key or miss it entirely.
                statement.bindLong(1, countFlag.count);
                statement.bindLong(2, countFlag.active ? 1 : 0);
                statement.bindLong(3, countFlag.count);
            }
        };
        // Same shape as the recycle update, but for recent_flag. TimestampFlag.timestamp is used
        // only as the file_id key, never written as a time.
        this.__updateAdapterOfTimestampFlag = new EntityDeletionOrUpdateAdapter<TimestampFlag>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `MapFile` SET `file_id` = ?,`recent_flag` = ? WHERE `file_id` = ?";
            }
            
            @Override
            public void bind(final SupportSQLiteStatement statement, final TimestampFlag timestampFlag) {
                statement.bindLong(1, timestampFlag.timestamp);
                // synced true stores 1 in recent_flag, and that column is what queryFileAsync
                // filters on with recent_flag=1.
                statement.bindLong(2, timestampFlag.synced ? 1 : 0);
                statement.bindLong(3, timestampFlag.timestamp);
            }
        };
        // Writes three flags and opened_at in one statement. Positions 1 and 6 both take timestamp
        // as the file_id, so the key stays unchanged.
        this.__updateAdapterOfTimedEntry = new EntityDeletionOrUpdateAdapter<TimedEntry>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `MapFile` SET `file_id` = ?,`recent_flag` = ?,`recycle_flag` = ?,`del_flag` = ?,`opened_at` = ? WHERE `file_id` = ?";
            }
            
            @Override
            public void bind(final SupportSQLiteStatement statement, final TimedEntry timedEntry) {
                statement.bindLong(1, timedEntry.timestamp);
                // The mapping is by position only: dirty goes to recent_flag, pinned to
                // recycle_flag and hidden to del_flag. Keep this order when editing, because the
                // names do not show it.
                statement.bindLong(2, timedEntry.dirty ? 1 : 0);
                statement.bindLong(3, timedEntry.pinned ? 1 : 0);
                statement.bindLong(4, timedEntry.hidden ? 1 : 0);
                // A null label sets opened_at to NULL. Such rows then sort last in
                // queryFileAsync's descending order, since SQLite treats NULL as smaller than any
                // value.
                if (timedEntry.label == null) {
                    statement.bindNull(5);
                }
                else {
                    statement.bindString(5, timedEntry.label);
                }
                statement.bindLong(6, timedEntry.timestamp);
            }
        };
        // Writes del_flag alone. IntFlag.count is the file_id key in both the SET and the WHERE
        // positions, so the key stays unchanged.
        this.__updateAdapterOfIntFlagAsDelFlag = new EntityDeletionOrUpdateAdapter<IntFlag>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `MapFile` SET `file_id` = ?,`del_flag` = ? WHERE `file_id` = ?";
            }
            
            @Override
            public void bind(final SupportSQLiteStatement statement, final IntFlag intFlag) {
                statement.bindLong(1, intFlag.count);
                // enabled true stores 1, which hides the row from every read below that filters on
                // del_flag=0.
                statement.bindLong(2, intFlag.enabled ? 1 : 0);
                statement.bindLong(3, intFlag.count);
            }
        };
        // Moves one row to a new parent and cloud path by id. The id is written back to itself,
        // parent_id receives count and file_cloud_path receives name.
        this.__updateAdapterOfNamedCount = new EntityDeletionOrUpdateAdapter<NamedCount>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `MapFile` SET `file_id` = ?,`parent_id` = ?,`file_cloud_path` = ? WHERE `file_id` = ?";
            }
            
            @Override
            public void bind(final SupportSQLiteStatement statement, final NamedCount namedCount) {
                statement.bindLong(1, namedCount.id);
                statement.bindLong(2, namedCount.count);
                // A null name stores NULL as the path. After that, exact-path lookups such as
                // findFileByPath cannot reach the row, because '=' against NULL is never true.
                if (namedCount.name == null) {
                    statement.bindNull(3);
                }
                else {
                    statement.bindString(3, namedCount.name);
                }
                statement.bindLong(4, namedCount.id);
            }
        };
        // UPDATE OR ABORT throws on a constraint clash and undoes only that statement. The
        // exception then leaves the calling method before setTransactionSuccessful, so the whole
        // transaction is rolled back.
        this.__updateAdapterOfMapFile = new EntityDeletionOrUpdateAdapter<MapFile>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `MapFile` SET `file_id` = ?,`parent_id` = ?,`file_cloud_id` = ?,`file_cloud_path` = ?,`file_display_name` = ?,`file_cloud_size` = ?,`file_type` = ?,`encrypt` = ?,`etag` = ?,`user_id` = ?,`file_local_path` = ?,`recycle_flag` = ?,`recent_flag` = ?,`del_flag` = ?,`modify_time` = ?,`create_time` = ?,`update_time` = ?,`work_id` = ?,`share_id` = ?,`opened_at` = ?,`dropbox_rev` = ?,`cloud_type` = ? WHERE `file_id` = ?";
            }
            
            @Override
            public void bind(final SupportSQLiteStatement statement, final MapFile mapFile) {
                statement.bindLong(1, mapFile.fileId);
                statement.bindLong(2, mapFile.parentId);
                if (mapFile.fileCloudId == null) {
                    statement.bindNull(3);
                }
                else {
                    statement.bindString(3, mapFile.fileCloudId);
                }
                if (mapFile.fileCloudPath == null) {
                    statement.bindNull(4);
                }
                else {
                    statement.bindString(4, mapFile.fileCloudPath);
                }
                if (mapFile.fileDisplayName == null) {
                    statement.bindNull(5);
                }
                else {
                    statement.bindString(5, mapFile.fileDisplayName);
                }
                statement.bindLong(6, mapFile.fileCloudSize);
                statement.bindLong(7, mapFile.fileType);
                statement.bindLong(8, mapFile.encrypt);
                if (mapFile.eTag == null) {
                    statement.bindNull(9);
                }
                else {
                    statement.bindString(9, mapFile.eTag);
                }
                statement.bindLong(10, mapFile.userId);
                if (mapFile.fileLocalPath == null) {
                    statement.bindNull(11);
                }
                else {
                    statement.bindString(11, mapFile.fileLocalPath);
                }
                statement.bindLong(12, mapFile.recycleFlag ? 1 : 0);
                statement.bindLong(13, mapFile.recentFlag ? 1 : 0);
                statement.bindLong(14, mapFile.delFlag ? 1 : 0);
                statement.bindLong(15, mapFile.modifyTime);
                statement.bindLong(16, mapFile.createTime);
                statement.bindLong(17, mapFile.updateTime);
                statement.bindLong(18, mapFile.workId);
                statement.bindLong(19, mapFile.shareId);
                if (mapFile.openedAt == null) {
                    statement.bindNull(20);
                }
                else {
                    statement.bindString(20, mapFile.openedAt);
                }
                if (mapFile.dropboxRev == null) {
                    statement.bindNull(21);
                }
                else {
                    statement.bindString(21, mapFile.dropboxRev);
                }
                statement.bindLong(22, mapFile.cloudType);
                // Position 23 is the WHERE key, and position 1 carries the same value, so the row
                // keeps its id. A fileId with no matching row changes nothing and raises no error.
                statement.bindLong(23, mapFile.fileId);
            }
        };
        // Matches the path exactly. Rows stored under the same folder path, such as '/a/x' for
        // '/a', are not marked by this statement.
        this.__preparedStmtOfMarkRecycledByPath = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE MapFile SET recycle_flag = 1 where file_cloud_path = ?";
            }
        };
        this.__preparedStmtOfReplaceShareId = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Position 1 is the new share_id to write and position 2 is the old value that
                // rows must currently hold.
                return "update MapFile set share_id =? where share_id =?";
            }
        };
        this.__preparedStmtOfClearWorkId = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Only the value to clear is bound. Passing 0 matches rows that already hold 0 and
                // leaves them unchanged.
                return "update MapFile set work_id =0 where work_id =?";
            }
        };
        // The following unassigned statements are constructed but never used.
        new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "update LocalFileRecord set modify_flag = ?  WHERE file_id = ? or file_local_path = ?";
            }
        };
        // ?1 and ?3 both carry the old path and ?2 the new prefix. When the old path ends in '/',
        // the third test passes for any longer path that starts with it. Example: old '/a/' and
        // new '/c/' turn '/a/x' into '/c/' plus substr('/a/x', 4), which is '/c/x'.
        this.__preparedStmtOfReplacePath = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Only the leading old text is replaced. With old "/a" and new "/b", the path
                // "/a/x/a" becomes "/b/x/a". A row matches only if its path equals the old path
                // exactly or continues it with '/', so a sibling such as "/ab" is left alone.
                return "UPDATE MapFile SET file_cloud_path = ?2 || substr(file_cloud_path, length(?1) + 1) WHERE substr(file_cloud_path, 1, length(?3)) = ?3 AND (length(file_cloud_path) = length(?3) OR substr(?3, -1) = '/' OR substr(file_cloud_path, length(?3) + 1, 1) = '/')";
            }
        };
        new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE MapFile SET file_cloud_path = ? WHERE file_id = ?";
            }
        };
        new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "update MapFile set file_cloud_size = ?, modify_time = ? where file_local_path = ?";
            }
        };
        new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "update MapFile set etag = ? , file_cloud_size = ?, modify_time = ? where file_local_path = ?";
            }
        };
        new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "update MapFile set etag = ? where file_local_path = ? and user_id = ?";
            }
        };
        this.__preparedStmtOfUpdateShareIdByPath = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // A NULL path binding matches no row, because '=' against NULL is never true in
                // SQL.
                return "update MapFile set share_id =? where file_cloud_path =?";
            }
        };
        this.__preparedStmtOfUpdateWorkIdByPath = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Every row that shares the path gets the same work_id. If the path is stored on
                // two rows, both change.
                return "update MapFile set work_id =? where file_cloud_path =?";
            }
        };
        this.__preparedStmtOfClearRecentForUser = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // MAPFILE in upper case still names the MapFile table, because SQLite compares
                // table names without regard to ASCII case.
                return "UPDATE MAPFILE SET recent_flag = 0 WHERE user_id = ?";
            }
        };
    }
    
    // No column needs a type converter, because every field read or written in this class is an
    // int, long, boolean or String.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
    
    // Clears recent_flag on every row of userId, whatever its parent, path or other flags, and
    // removes no row. The value is bound before the transaction starts. The statement is released
    // in the same finally block as endTransaction, so it goes back for reuse even when the update
    // throws.
    @Override
    public void deleteFilesInFolder(final int userId) {
        this.__db.assertNotSuspendingTransaction();
        // acquire hands out the cached compiled statement when it is free, or a fresh one when
        // another caller holds it. That is why every acquire below is paired with a release in
        // finally.
        final SupportSQLiteStatement statement = this.__preparedStmtOfClearRecentForUser.acquire();
        statement.bindLong(1, (long)userId);
        this.__db.beginTransaction();
        try {
            // executeUpdateDelete returns the number of changed rows; this method discards it, so
            // the caller cannot tell whether any row matched.
            statement.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        }
        finally {
            this.__db.endTransaction();
            this.__preparedStmtOfClearRecentForUser.release(statement);
        }
    }
    
    // Lists the live children of one folder for one user: rows with this parent_id and user_id
    // whose recycle_flag and del_flag are both 0. The parameters arrive as (userId, parentId)
    // while the SQL binds parentId first. An empty folder gives an empty list, never null.
    @Override
    public List<MapFile> queryFilesPage(final int userId, final int parentId) {
        // The 2 is the argument count. acquire takes a pooled query with room for at least that
        // many bindings, so it must cover every placeholder in the SQL.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM MapFile WHERE parent_id= ? AND user_id =? AND recycle_flag=0 AND del_flag=0", 2);
        query.bindLong(1, (long)parentId);
        query.bindLong(2, (long)userId);
        // Room's check that this blocking read is not made inside a suspending transaction; it
        // throws if it is.
        this.__db.assertNotSuspendingTransaction();
        // false asks Room not to copy the cursor into memory, and null passes no cancellation
        // signal, so the query runs to completion once started.
        final Cursor cursor = DBUtil.query(this.__db, query, false, null);
        try {
            // Column positions are looked up by name once per call, not once per row. A missing
            // column throws IllegalArgumentException before any row is read, and the finally block
            // still closes the cursor and releases the query.
            final int fileIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_id");
            final int parentIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "parent_id");
            final int cloudIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_cloud_id");
            final int cloudPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_cloud_path");
            final int displayNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_display_name");
            final int cloudSizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_cloud_size");
            final int fileTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_type");
            final int encryptIndex = CursorUtil.getColumnIndexOrThrow(cursor, "encrypt");
            final int etagIndex = CursorUtil.getColumnIndexOrThrow(cursor, "etag");
            final int userIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "user_id");
            final int localPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_local_path");
            final int recycleFlagIndex = CursorUtil.getColumnIndexOrThrow(cursor, "recycle_flag");
            final int recentFlagIndex = CursorUtil.getColumnIndexOrThrow(cursor, "recent_flag");
            final int delFlagIndex = CursorUtil.getColumnIndexOrThrow(cursor, "del_flag");
            final int modifyTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "modify_time");
            final int createTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "create_time");
            final int updateTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "update_time");
            final int workIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "work_id");
            final int shareIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "share_id");
            final int openedAtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "opened_at");
            final int dropboxRevIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dropbox_rev");
            final int cloudTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cloud_type");
            // Sized to the row count up front so the list never has to grow while being filled.
            final ArrayList list = new ArrayList<MapFile>(cursor.getCount());
            while (cursor.moveToNext()) {
                final MapFile mapFile = new MapFile();
                // On Android cursors getInt returns 0 for a NULL value, so a NULL parent_id or
                // other integer column reads as 0 here without any error.
                mapFile.fileId = cursor.getInt(fileIdIndex);
                mapFile.parentId = cursor.getInt(parentIdIndex);
                // String columns keep a stored NULL as null through this isNull check. Integer and
                // long columns have no such check and read NULL as 0.
                if (cursor.isNull(cloudIdIndex)) {
                    mapFile.fileCloudId = null;
                }
                else {
                    mapFile.fileCloudId = cursor.getString(cloudIdIndex);
                }
                if (cursor.isNull(cloudPathIndex)) {
                    mapFile.fileCloudPath = null;
                }
                else {
                    mapFile.fileCloudPath = cursor.getString(cloudPathIndex);
                }
                if (cursor.isNull(displayNameIndex)) {
                    mapFile.fileDisplayName = null;
                }
                else {
                    mapFile.fileDisplayName = cursor.getString(displayNameIndex);
                }
                mapFile.fileCloudSize = cursor.getLong(cloudSizeIndex);
                mapFile.fileType = cursor.getInt(fileTypeIndex);
                mapFile.encrypt = cursor.getInt(encryptIndex);
                if (cursor.isNull(etagIndex)) {
                    mapFile.eTag = null;
                }
                else {
                    mapFile.eTag = cursor.getString(etagIndex);
                }
                mapFile.userId = cursor.getInt(userIdIndex);
                if (cursor.isNull(localPathIndex)) {
                    mapFile.fileLocalPath = null;
                }
                else {
                    mapFile.fileLocalPath = cursor.getString(localPathIndex);
                }
                // Any non-zero value reads as true: a stored 2 in recycle_flag gives recycleFlag
                // true, the same as 1.
                mapFile.recycleFlag = (cursor.getInt(recycleFlagIndex) != 0);
                mapFile.recentFlag = (cursor.getInt(recentFlagIndex) != 0);
                mapFile.delFlag = (cursor.getInt(delFlagIndex) != 0);
                mapFile.modifyTime = cursor.getLong(modifyTimeIndex);
                mapFile.createTime = cursor.getLong(createTimeIndex);
                mapFile.updateTime = cursor.getLong(updateTimeIndex);
                mapFile.workId = cursor.getInt(workIdIndex);
                mapFile.shareId = cursor.getInt(shareIdIndex);
                if (cursor.isNull(openedAtIndex)) {
                    mapFile.openedAt = null;
                }
                else {
                    mapFile.openedAt = cursor.getString(openedAtIndex);
                }
                if (cursor.isNull(dropboxRevIndex)) {
                    mapFile.dropboxRev = null;
                }
                else {
                    mapFile.dropboxRev = cursor.getString(dropboxRevIndex);
                }
                mapFile.cloudType = cursor.getInt(cloudTypeIndex);
                list.add(mapFile);
            }
            return list;
        }
        finally {
            // Both steps run even if mapping throws. release returns the query object to Room's
            // shared pool, so it must not be touched after this.
            cursor.close();
            query.release();
        }
    }
    
    // Returns rows whose file_cloud_id is in the first list or whose file_cloud_path is in the
    // second; a row matching both appears once. The SQL is built per call with one placeholder per
    // element. Example: two ids and three paths give 'IN (?,?) OR file_cloud_path IN (?,?,?)',
    // with the ids at positions 1-2 and the paths at positions 3-5.
    @Override
    public List<MapFile> findFilesByPaths(final List<String> list, final List<String> list2) {
        final StringBuilder builder = StringUtil.newStringBuilder();
        builder.append("SELECT * FROM MapFile WHERE file_cloud_id IN (");
        // A null list throws NullPointerException here, before any query is taken from the pool,
        // so nothing needs releasing.
        final int size = list.size();
        // An empty list yields 'IN ()', which SQLite accepts as always false. The other list then
        // decides alone, and both lists empty return no rows.
        StringUtil.appendPlaceholders(builder, size);
        builder.append(") OR file_cloud_path IN (");
        final int size2 = list2.size();
        StringUtil.appendPlaceholders(builder, size2);
        builder.append(")");
        // Total placeholders across both lists; acquire needs this count to size the binding
        // slots.
        final int argCount = size + size2;
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(builder.toString(), argCount);
        int index = 1;
        for (final String cloudId : list) {
            // A null element binds NULL, and NULL never equals anything under IN, so that element
            // simply matches no row.
            if (cloudId == null) {
                query.bindNull(index);
            }
            else {
                query.bindString(index, cloudId);
            }
            ++index;
        }
        // Points the index at the first path position. After the loop above it already equals size
        // + 1; this line makes the start of the path positions explicit.
        index = size + 1;
        for (final String cloudPath : list2) {
            if (cloudPath == null) {
                query.bindNull(index);
            }
            else {
                query.bindString(index, cloudPath);
            }
            ++index;
        }
        this.__db.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(this.__db, query, false, null);
        try {
            final int fileIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_id");
            final int parentIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "parent_id");
            final int cloudIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_cloud_id");
            final int cloudPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_cloud_path");
            final int displayNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_display_name");
            final int cloudSizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_cloud_size");
            final int fileTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_type");
            final int encryptIndex = CursorUtil.getColumnIndexOrThrow(cursor, "encrypt");
            final int etagIndex = CursorUtil.getColumnIndexOrThrow(cursor, "etag");
            final int userIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "user_id");
            final int localPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_local_path");
            final int recycleFlagIndex = CursorUtil.getColumnIndexOrThrow(cursor, "recycle_flag");
            final int recentFlagIndex = CursorUtil.getColumnIndexOrThrow(cursor, "recent_flag");
            final int delFlagIndex = CursorUtil.getColumnIndexOrThrow(cursor, "del_flag");
            final int modifyTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "modify_time");
            final int createTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "create_time");
            final int updateTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "update_time");
            final int workIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "work_id");
            final int shareIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "share_id");
            final int openedAtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "opened_at");
            final int dropboxRevIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dropbox_rev");
            final int cloudTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cloud_type");
            // Rows come back in whatever order SQLite scans them, since there is no ORDER BY.
            // Callers must not rely on the order of the input lists.
            final ArrayList list3 = new ArrayList<MapFile>(cursor.getCount());
            while (cursor.moveToNext()) {
                final MapFile mapFile = new MapFile();
                mapFile.fileId = cursor.getInt(fileIdIndex);
                mapFile.parentId = cursor.getInt(parentIdIndex);
                if (cursor.isNull(cloudIdIndex)) {
                    mapFile.fileCloudId = null;
                }
                else {
                    mapFile.fileCloudId = cursor.getString(cloudIdIndex);
                }
                if (cursor.isNull(cloudPathIndex)) {
                    mapFile.fileCloudPath = null;
                }
                else {
                    mapFile.fileCloudPath = cursor.getString(cloudPathIndex);
                }
                if (cursor.isNull(displayNameIndex)) {
                    mapFile.fileDisplayName = null;
                }
                else {
                    mapFile.fileDisplayName = cursor.getString(displayNameIndex);
                }
                mapFile.fileCloudSize = cursor.getLong(cloudSizeIndex);
                mapFile.fileType = cursor.getInt(fileTypeIndex);
                mapFile.encrypt = cursor.getInt(encryptIndex);
                if (cursor.isNull(etagIndex)) {
                    mapFile.eTag = null;
                }
                else {
                    mapFile.eTag = cursor.getString(etagIndex);
                }
                mapFile.userId = cursor.getInt(userIdIndex);
                if (cursor.isNull(localPathIndex)) {
                    mapFile.fileLocalPath = null;
                }
                else {
                    mapFile.fileLocalPath = cursor.getString(localPathIndex);
                }
                mapFile.recycleFlag = (cursor.getInt(recycleFlagIndex) != 0);
                mapFile.recentFlag = (cursor.getInt(recentFlagIndex) != 0);
                mapFile.delFlag = (cursor.getInt(delFlagIndex) != 0);
                mapFile.modifyTime = cursor.getLong(modifyTimeIndex);
                mapFile.createTime = cursor.getLong(createTimeIndex);
                mapFile.updateTime = cursor.getLong(updateTimeIndex);
                mapFile.workId = cursor.getInt(workIdIndex);
                mapFile.shareId = cursor.getInt(shareIdIndex);
                if (cursor.isNull(openedAtIndex)) {
                    mapFile.openedAt = null;
                }
                else {
                    mapFile.openedAt = cursor.getString(openedAtIndex);
                }
                if (cursor.isNull(dropboxRevIndex)) {
                    mapFile.dropboxRev = null;
                }
                else {
                    mapFile.dropboxRev = cursor.getString(dropboxRevIndex);
                }
                mapFile.cloudType = cursor.getInt(cloudTypeIndex);
                list3.add(mapFile);
            }
            return list3;
        }
        finally {
            cursor.close();
            query.release();
        }
    }
    
    // Loads rows for a list of file ids. Ids with no row are simply absent, and an id given twice
    // still returns its row once, so the result can be shorter than the input and is not in input
    // order.
    @Override
    public List<MapFile> queryFilesByIds(final List<Integer> list) {
        final StringBuilder builder = StringUtil.newStringBuilder();
        builder.append("SELECT * FROM MapFile WHERE file_id IN (");
        final int size = list.size();
        StringUtil.appendPlaceholders(builder, size);
        builder.append(")");
        // size + 0 because the only bindings are the list elements; the query has no fixed
        // arguments besides them.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(builder.toString(), size + 0);
        int index = 1;
        for (final Integer id : list) {
            // A null Integer binds NULL and matches nothing. Any other element is unboxed to a
            // long for bindLong.
            if (id == null) {
                query.bindNull(index);
            }
            else {
                query.bindLong(index, id);
            }
            ++index;
        }
        this.__db.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(this.__db, query, false, null);
        try {
            final int fileIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_id");
            final int parentIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "parent_id");
            final int cloudIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_cloud_id");
            final int cloudPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_cloud_path");
            final int displayNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_display_name");
            final int cloudSizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_cloud_size");
            final int fileTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_type");
            final int encryptIndex = CursorUtil.getColumnIndexOrThrow(cursor, "encrypt");
            final int etagIndex = CursorUtil.getColumnIndexOrThrow(cursor, "etag");
            final int userIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "user_id");
            final int localPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_local_path");
            final int recycleFlagIndex = CursorUtil.getColumnIndexOrThrow(cursor, "recycle_flag");
            final int recentFlagIndex = CursorUtil.getColumnIndexOrThrow(cursor, "recent_flag");
            final int delFlagIndex = CursorUtil.getColumnIndexOrThrow(cursor, "del_flag");
            final int modifyTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "modify_time");
            final int createTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "create_time");
            final int updateTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "update_time");
            final int workIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "work_id");
            final int shareIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "share_id");
            final int openedAtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "opened_at");
            final int dropboxRevIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dropbox_rev");
            final int cloudTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cloud_type");
            final ArrayList list2 = new ArrayList<MapFile>(cursor.getCount());
            while (cursor.moveToNext()) {
                final MapFile mapFile = new MapFile();
                mapFile.fileId = cursor.getInt(fileIdIndex);
                mapFile.parentId = cursor.getInt(parentIdIndex);
                if (cursor.isNull(cloudIdIndex)) {
                    mapFile.fileCloudId = null;
                }
                else {
                    mapFile.fileCloudId = cursor.getString(cloudIdIndex);
                }
                if (cursor.isNull(cloudPathIndex)) {
                    mapFile.fileCloudPath = null;
                }
                else {
                    mapFile.fileCloudPath = cursor.getString(cloudPathIndex);
                }
                if (cursor.isNull(displayNameIndex)) {
                    mapFile.fileDisplayName = null;
                }
                else {
                    mapFile.fileDisplayName = cursor.getString(displayNameIndex);
                }
                mapFile.fileCloudSize = cursor.getLong(cloudSizeIndex);
                mapFile.fileType = cursor.getInt(fileTypeIndex);
                mapFile.encrypt = cursor.getInt(encryptIndex);
                if (cursor.isNull(etagIndex)) {
                    mapFile.eTag = null;
                }
                else {
                    mapFile.eTag = cursor.getString(etagIndex);
                }
                mapFile.userId = cursor.getInt(userIdIndex);
                if (cursor.isNull(localPathIndex)) {
                    mapFile.fileLocalPath = null;
                }
                else {
                    mapFile.fileLocalPath = cursor.getString(localPathIndex);
                }
                mapFile.recycleFlag = (cursor.getInt(recycleFlagIndex) != 0);
                mapFile.recentFlag = (cursor.getInt(recentFlagIndex) != 0);
                mapFile.delFlag = (cursor.getInt(delFlagIndex) != 0);
                mapFile.modifyTime = cursor.getLong(modifyTimeIndex);
                mapFile.createTime = cursor.getLong(createTimeIndex);
                mapFile.updateTime = cursor.getLong(updateTimeIndex);
                mapFile.workId = cursor.getInt(workIdIndex);
                mapFile.shareId = cursor.getInt(shareIdIndex);
                if (cursor.isNull(openedAtIndex)) {
                    mapFile.openedAt = null;
                }
                else {
                    mapFile.openedAt = cursor.getString(openedAtIndex);
                }
                if (cursor.isNull(dropboxRevIndex)) {
                    mapFile.dropboxRev = null;
                }
                else {
                    mapFile.dropboxRev = cursor.getString(dropboxRevIndex);
                }
                mapFile.cloudType = cursor.getInt(cloudTypeIndex);
                list2.add(mapFile);
            }
            return list2;
        }
        finally {
            cursor.close();
            query.release();
        }
    }
    
    // Returns the first row with this exact cloud path, or null when there is none. With no ORDER
    // BY, if several rows share the path, the one returned is whichever SQLite yields first. A
    // null path binds NULL, and '= NULL' never matches, so the result is then null.
    @Override
    public MapFile findFileByPath(final String cloudPath) {
        MapFile mapFile = null;
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM MapFile WHERE file_cloud_path= ?", 1);
        if (cloudPath == null) {
            query.bindNull(1);
        }
        else {
            query.bindString(1, cloudPath);
        }
        this.__db.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(this.__db, query, false, null);
        try {
            final int fileIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_id");
            final int parentIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "parent_id");
            final int cloudIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_cloud_id");
            final int cloudPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_cloud_path");
            final int displayNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_display_name");
            final int cloudSizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_cloud_size");
            final int fileTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_type");
            final int encryptIndex = CursorUtil.getColumnIndexOrThrow(cursor, "encrypt");
            final int etagIndex = CursorUtil.getColumnIndexOrThrow(cursor, "etag");
            final int userIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "user_id");
            final int localPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_local_path");
            final int recycleFlagIndex = CursorUtil.getColumnIndexOrThrow(cursor, "recycle_flag");
            final int recentFlagIndex = CursorUtil.getColumnIndexOrThrow(cursor, "recent_flag");
            final int delFlagIndex = CursorUtil.getColumnIndexOrThrow(cursor, "del_flag");
            final int modifyTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "modify_time");
            final int createTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "create_time");
            final int updateTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "update_time");
            final int workIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "work_id");
            final int shareIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "share_id");
            final int openedAtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "opened_at");
            final int dropboxRevIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dropbox_rev");
            final int cloudTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cloud_type");
            // moveToFirst returns false on an empty result, which leaves mapFile null. Any rows
            // after the first are ignored.
            if (cursor.moveToFirst()) {
                mapFile = new MapFile();
                mapFile.fileId = cursor.getInt(fileIdIndex);
                mapFile.parentId = cursor.getInt(parentIdIndex);
                if (cursor.isNull(cloudIdIndex)) {
                    mapFile.fileCloudId = null;
                }
                else {
                    mapFile.fileCloudId = cursor.getString(cloudIdIndex);
                }
                if (cursor.isNull(cloudPathIndex)) {
                    mapFile.fileCloudPath = null;
                }
                else {
                    mapFile.fileCloudPath = cursor.getString(cloudPathIndex);
                }
                if (cursor.isNull(displayNameIndex)) {
                    mapFile.fileDisplayName = null;
                }
                else {
                    mapFile.fileDisplayName = cursor.getString(displayNameIndex);
                }
                mapFile.fileCloudSize = cursor.getLong(cloudSizeIndex);
                mapFile.fileType = cursor.getInt(fileTypeIndex);
                mapFile.encrypt = cursor.getInt(encryptIndex);
                if (cursor.isNull(etagIndex)) {
                    mapFile.eTag = null;
                }
                else {
                    mapFile.eTag = cursor.getString(etagIndex);
                }
                mapFile.userId = cursor.getInt(userIdIndex);
                if (cursor.isNull(localPathIndex)) {
                    mapFile.fileLocalPath = null;
                }
                else {
                    mapFile.fileLocalPath = cursor.getString(localPathIndex);
                }
                mapFile.recycleFlag = (cursor.getInt(recycleFlagIndex) != 0);
                mapFile.recentFlag = (cursor.getInt(recentFlagIndex) != 0);
                mapFile.delFlag = (cursor.getInt(delFlagIndex) != 0);
                mapFile.modifyTime = cursor.getLong(modifyTimeIndex);
                mapFile.createTime = cursor.getLong(createTimeIndex);
                mapFile.updateTime = cursor.getLong(updateTimeIndex);
                mapFile.workId = cursor.getInt(workIdIndex);
                mapFile.shareId = cursor.getInt(shareIdIndex);
                if (cursor.isNull(openedAtIndex)) {
                    mapFile.openedAt = null;
                }
                else {
                    mapFile.openedAt = cursor.getString(openedAtIndex);
                }
                if (cursor.isNull(dropboxRevIndex)) {
                    mapFile.dropboxRev = null;
                }
                else {
                    mapFile.dropboxRev = cursor.getString(dropboxRevIndex);
                }
                mapFile.cloudType = cursor.getInt(cloudTypeIndex);
            }
            return mapFile;
        }
        finally {
            cursor.close();
            query.release();
        }
    }
    
    // Prefix search over cloud paths with LIKE. Unlike the rewrite in moveFile, it does not stop
    // at a '/' boundary: prefix '/a' returns '/a', '/a/x' and also '/ab'. SQLite's LIKE ignores
    // ASCII case by default, and any '%' or '_' inside the prefix acts as a wildcard. A null
    // prefix makes the whole pattern NULL, so no row matches.
    @Override
    public List<MapFile> getMapFilesByPath(final String pathPrefix) {
        // No recycle or delete filter here, so recycled and deleted rows under the prefix come
        // back too.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM MapFile WHERE file_cloud_path LIKE ? || '%'", 1);
        if (pathPrefix == null) {
            query.bindNull(1);
        }
        else {
            query.bindString(1, pathPrefix);
        }
        this.__db.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(this.__db, query, false, null);
        try {
            final int fileIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_id");
            final int parentIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "parent_id");
            final int cloudIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_cloud_id");
            final int cloudPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_cloud_path");
            final int displayNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_display_name");
            final int cloudSizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_cloud_size");
            final int fileTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_type");
            final int encryptIndex = CursorUtil.getColumnIndexOrThrow(cursor, "encrypt");
            final int etagIndex = CursorUtil.getColumnIndexOrThrow(cursor, "etag");
            final int userIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "user_id");
            final int localPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_local_path");
            final int recycleFlagIndex = CursorUtil.getColumnIndexOrThrow(cursor, "recycle_flag");
            final int recentFlagIndex = CursorUtil.getColumnIndexOrThrow(cursor, "recent_flag");
            final int delFlagIndex = CursorUtil.getColumnIndexOrThrow(cursor, "del_flag");
            final int modifyTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "modify_time");
            final int createTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "create_time");
            final int updateTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "update_time");
            final int workIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "work_id");
            final int shareIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "share_id");
            final int openedAtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "opened_at");
            final int dropboxRevIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dropbox_rev");
            final int cloudTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cloud_type");
            final ArrayList list = new ArrayList<MapFile>(cursor.getCount());
            while (cursor.moveToNext()) {
                final MapFile mapFile = new MapFile();
                mapFile.fileId = cursor.getInt(fileIdIndex);
                mapFile.parentId = cursor.getInt(parentIdIndex);
                if (cursor.isNull(cloudIdIndex)) {
                    mapFile.fileCloudId = null;
                }
                else {
                    mapFile.fileCloudId = cursor.getString(cloudIdIndex);
                }
                if (cursor.isNull(cloudPathIndex)) {
                    mapFile.fileCloudPath = null;
                }
                else {
                    mapFile.fileCloudPath = cursor.getString(cloudPathIndex);
                }
                if (cursor.isNull(displayNameIndex)) {
                    mapFile.fileDisplayName = null;
                }
                else {
                    mapFile.fileDisplayName = cursor.getString(displayNameIndex);
                }
                mapFile.fileCloudSize = cursor.getLong(cloudSizeIndex);
                mapFile.fileType = cursor.getInt(fileTypeIndex);
                mapFile.encrypt = cursor.getInt(encryptIndex);
                if (cursor.isNull(etagIndex)) {
                    mapFile.eTag = null;
                }
                else {
                    mapFile.eTag = cursor.getString(etagIndex);
                }
                mapFile.userId = cursor.getInt(userIdIndex);
                if (cursor.isNull(localPathIndex)) {
                    mapFile.fileLocalPath = null;
                }
                else {
                    mapFile.fileLocalPath = cursor.getString(localPathIndex);
                }
                mapFile.recycleFlag = (cursor.getInt(recycleFlagIndex) != 0);
                mapFile.recentFlag = (cursor.getInt(recentFlagIndex) != 0);
                mapFile.delFlag = (cursor.getInt(delFlagIndex) != 0);
                mapFile.modifyTime = cursor.getLong(modifyTimeIndex);
                mapFile.createTime = cursor.getLong(createTimeIndex);
                mapFile.updateTime = cursor.getLong(updateTimeIndex);
                mapFile.workId = cursor.getInt(workIdIndex);
                mapFile.shareId = cursor.getInt(shareIdIndex);
                if (cursor.isNull(openedAtIndex)) {
                    mapFile.openedAt = null;
                }
                else {
                    mapFile.openedAt = cursor.getString(openedAtIndex);
                }
                if (cursor.isNull(dropboxRevIndex)) {
                    mapFile.dropboxRev = null;
                }
                else {
                    mapFile.dropboxRev = cursor.getString(dropboxRevIndex);
                }
                mapFile.cloudType = cursor.getInt(cloudTypeIndex);
                list.add(mapFile);
            }
            return list;
        }
        finally {
            cursor.close();
            query.release();
        }
    }
    
    // Looks up one row by file_id and returns null when it is absent. Recycled and deleted rows
    // are returned as well, since this query does not filter on recycle_flag or del_flag.
    @Override
    public MapFile findFileById(final int fileId) {
        MapFile mapFile = null;
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM MapFile WHERE file_id= ?", 1);
        query.bindLong(1, (long)fileId);
        this.__db.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(this.__db, query, false, null);
        try {
            final int fileIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_id");
            final int parentIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "parent_id");
            final int cloudIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_cloud_id");
            final int cloudPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_cloud_path");
            final int displayNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_display_name");
            final int cloudSizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_cloud_size");
            final int fileTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_type");
            final int encryptIndex = CursorUtil.getColumnIndexOrThrow(cursor, "encrypt");
            final int etagIndex = CursorUtil.getColumnIndexOrThrow(cursor, "etag");
            final int userIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "user_id");
            final int localPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_local_path");
            final int recycleFlagIndex = CursorUtil.getColumnIndexOrThrow(cursor, "recycle_flag");
            final int recentFlagIndex = CursorUtil.getColumnIndexOrThrow(cursor, "recent_flag");
            final int delFlagIndex = CursorUtil.getColumnIndexOrThrow(cursor, "del_flag");
            final int modifyTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "modify_time");
            final int createTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "create_time");
            final int updateTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "update_time");
            final int workIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "work_id");
            final int shareIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "share_id");
            final int openedAtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "opened_at");
            final int dropboxRevIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dropbox_rev");
            final int cloudTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cloud_type");
            if (cursor.moveToFirst()) {
                mapFile = new MapFile();
                mapFile.fileId = cursor.getInt(fileIdIndex);
                mapFile.parentId = cursor.getInt(parentIdIndex);
                if (cursor.isNull(cloudIdIndex)) {
                    mapFile.fileCloudId = null;
                }
                else {
                    mapFile.fileCloudId = cursor.getString(cloudIdIndex);
                }
                if (cursor.isNull(cloudPathIndex)) {
                    mapFile.fileCloudPath = null;
                }
                else {
                    mapFile.fileCloudPath = cursor.getString(cloudPathIndex);
                }
                if (cursor.isNull(displayNameIndex)) {
                    mapFile.fileDisplayName = null;
                }
                else {
                    mapFile.fileDisplayName = cursor.getString(displayNameIndex);
                }
                mapFile.fileCloudSize = cursor.getLong(cloudSizeIndex);
                mapFile.fileType = cursor.getInt(fileTypeIndex);
                mapFile.encrypt = cursor.getInt(encryptIndex);
                if (cursor.isNull(etagIndex)) {
                    mapFile.eTag = null;
                }
                else {
                    mapFile.eTag = cursor.getString(etagIndex);
                }
                mapFile.userId = cursor.getInt(userIdIndex);
                if (cursor.isNull(localPathIndex)) {
                    mapFile.fileLocalPath = null;
                }
                else {
                    mapFile.fileLocalPath = cursor.getString(localPathIndex);
                }
                mapFile.recycleFlag = (cursor.getInt(recycleFlagIndex) != 0);
                mapFile.recentFlag = (cursor.getInt(recentFlagIndex) != 0);
                mapFile.delFlag = (cursor.getInt(delFlagIndex) != 0);
                mapFile.modifyTime = cursor.getLong(modifyTimeIndex);
                mapFile.createTime = cursor.getLong(createTimeIndex);
                mapFile.updateTime = cursor.getLong(updateTimeIndex);
                mapFile.workId = cursor.getInt(workIdIndex);
                mapFile.shareId = cursor.getInt(shareIdIndex);
                if (cursor.isNull(openedAtIndex)) {
                    mapFile.openedAt = null;
                }
                else {
                    mapFile.openedAt = cursor.getString(openedAtIndex);
                }
                if (cursor.isNull(dropboxRevIndex)) {
                    mapFile.dropboxRev = null;
                }
                else {
                    mapFile.dropboxRev = cursor.getString(dropboxRevIndex);
                }
                mapFile.cloudType = cursor.getInt(cloudTypeIndex);
            }
            return mapFile;
        }
        finally {
            cursor.close();
            query.release();
        }
    }
    
    // Returns the largest file_id in the table, not a row count. Example: ids 3, 7 and 12 give 12
    // even though only three rows exist.
    @Override
    public int countFiles() {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select Max(file_id) from MapFile", 0);
        this.__db.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(this.__db, query, false, null);
        try {
            int maxId;
            // MAX without GROUP BY always yields exactly one row. On an empty table its value is
            // NULL, which getInt reads as 0, so an empty table returns 0 through this branch as
            // well.
            if (cursor.moveToFirst()) {
                maxId = cursor.getInt(0);
            }
            else {
                maxId = 0;
            }
            return maxId;
        }
        finally {
            cursor.close();
            query.release();
        }
    }
    
    // Same folder listing as queryFilesPage but without the recycle and delete filters, so flagged
    // rows are included. The parameters are in (parentId, userId) order, the reverse of
    // queryFilesPage; swapping two ints at a call site still compiles but queries a different
    // folder or user.
    @Override
    public List<MapFile> queryFiles(final int parentId, final int userId) {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM MapFile WHERE parent_id= ? AND user_id =?", 2);
        query.bindLong(1, (long)parentId);
        query.bindLong(2, (long)userId);
        this.__db.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(this.__db, query, false, null);
        try {
            final int fileIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_id");
            final int parentIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "parent_id");
            final int cloudIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_cloud_id");
            final int cloudPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_cloud_path");
            final int displayNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_display_name");
            final int cloudSizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_cloud_size");
            final int fileTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_type");
            final int encryptIndex = CursorUtil.getColumnIndexOrThrow(cursor, "encrypt");
            final int etagIndex = CursorUtil.getColumnIndexOrThrow(cursor, "etag");
            final int userIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "user_id");
            final int localPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_local_path");
            final int recycleFlagIndex = CursorUtil.getColumnIndexOrThrow(cursor, "recycle_flag");
            final int recentFlagIndex = CursorUtil.getColumnIndexOrThrow(cursor, "recent_flag");
            final int delFlagIndex = CursorUtil.getColumnIndexOrThrow(cursor, "del_flag");
            final int modifyTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "modify_time");
            final int createTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "create_time");
            final int updateTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "update_time");
            final int workIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "work_id");
            final int shareIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "share_id");
            final int openedAtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "opened_at");
            final int dropboxRevIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dropbox_rev");
            final int cloudTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cloud_type");
            final ArrayList list = new ArrayList<MapFile>(cursor.getCount());
            while (cursor.moveToNext()) {
                final MapFile mapFile = new MapFile();
                mapFile.fileId = cursor.getInt(fileIdIndex);
                mapFile.parentId = cursor.getInt(parentIdIndex);
                if (cursor.isNull(cloudIdIndex)) {
                    mapFile.fileCloudId = null;
                }
                else {
                    mapFile.fileCloudId = cursor.getString(cloudIdIndex);
                }
                if (cursor.isNull(cloudPathIndex)) {
                    mapFile.fileCloudPath = null;
                }
                else {
                    mapFile.fileCloudPath = cursor.getString(cloudPathIndex);
                }
                if (cursor.isNull(displayNameIndex)) {
                    mapFile.fileDisplayName = null;
                }
                else {
                    mapFile.fileDisplayName = cursor.getString(displayNameIndex);
                }
                mapFile.fileCloudSize = cursor.getLong(cloudSizeIndex);
                mapFile.fileType = cursor.getInt(fileTypeIndex);
                mapFile.encrypt = cursor.getInt(encryptIndex);
                if (cursor.isNull(etagIndex)) {
                    mapFile.eTag = null;
                }
                else {
                    mapFile.eTag = cursor.getString(etagIndex);
                }
                mapFile.userId = cursor.getInt(userIdIndex);
                if (cursor.isNull(localPathIndex)) {
                    mapFile.fileLocalPath = null;
                }
                else {
                    mapFile.fileLocalPath = cursor.getString(localPathIndex);
                }
                mapFile.recycleFlag = (cursor.getInt(recycleFlagIndex) != 0);
                mapFile.recentFlag = (cursor.getInt(recentFlagIndex) != 0);
                mapFile.delFlag = (cursor.getInt(delFlagIndex) != 0);
                mapFile.modifyTime = cursor.getLong(modifyTimeIndex);
                mapFile.createTime = cursor.getLong(createTimeIndex);
                mapFile.updateTime = cursor.getLong(updateTimeIndex);
                mapFile.workId = cursor.getInt(workIdIndex);
                mapFile.shareId = cursor.getInt(shareIdIndex);
                if (cursor.isNull(openedAtIndex)) {
                    mapFile.openedAt = null;
                }
                else {
                    mapFile.openedAt = cursor.getString(openedAtIndex);
                }
                if (cursor.isNull(dropboxRevIndex)) {
                    mapFile.dropboxRev = null;
                }
                else {
                    mapFile.dropboxRev = cursor.getString(dropboxRevIndex);
                }
                mapFile.cloudType = cursor.getInt(cloudTypeIndex);
                list.add(mapFile);
            }
            return list;
        }
        finally {
            cursor.close();
            query.release();
        }
    }
    
    // Deferred form of queryFilesPage. The arguments are bound now, but the SELECT runs inside
    // call() each time the Single is subscribed, on whatever thread the subscriber chooses, and
    // each run reflects the table at that moment.
    @Override
    public Single<List<MapFile>> queryFilesAsync(final int userId, final int parentId) {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM MapFile WHERE parent_id= ? AND user_id =? AND recycle_flag=0 AND del_flag=0", 2);
        query.bindLong(1, (long)parentId);
        query.bindLong(2, (long)userId);
        // RxRoom.createSingle turns the Callable into a Single that emits the list returned by
        // call() or errors with any exception it throws.
        return RxRoom.createSingle(new Callable<List<MapFile>>() {
            // The pooled query is released only when this Callable is garbage collected, not after
            // call(). That keeps the bound query valid for repeated subscriptions to the same
            // Single.
            @Override
            public void finalize() {
                query.release();
            }
            
            @Override
            public List<MapFile> call() throws Exception {
                // MapFileDaoImpl2.this reaches the outer database from inside the anonymous
                // Callable. The mapping below matches the blocking reads column for column.
                final Cursor cursor = DBUtil.query(MapFileDaoImpl2.this.__db, query, false, null);
                try {
                    final int fileIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_id");
                    final int parentIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "parent_id");
                    final int cloudIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_cloud_id");
                    final int cloudPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_cloud_path");
                    final int displayNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_display_name");
                    final int cloudSizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_cloud_size");
                    final int fileTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_type");
                    final int encryptIndex = CursorUtil.getColumnIndexOrThrow(cursor, "encrypt");
                    final int etagIndex = CursorUtil.getColumnIndexOrThrow(cursor, "etag");
                    final int userIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "user_id");
                    final int localPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_local_path");
                    final int recycleFlagIndex = CursorUtil.getColumnIndexOrThrow(cursor, "recycle_flag");
                    final int recentFlagIndex = CursorUtil.getColumnIndexOrThrow(cursor, "recent_flag");
                    final int delFlagIndex = CursorUtil.getColumnIndexOrThrow(cursor, "del_flag");
                    final int modifyTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "modify_time");
                    final int createTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "create_time");
                    final int updateTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "update_time");
                    final int workIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "work_id");
                    final int shareIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "share_id");
                    final int openedAtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "opened_at");
                    final int dropboxRevIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dropbox_rev");
                    final int cloudTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cloud_type");
                    final ArrayList list = new ArrayList<MapFile>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        final MapFile mapFile = new MapFile();
                        mapFile.fileId = cursor.getInt(fileIdIndex);
                        mapFile.parentId = cursor.getInt(parentIdIndex);
                        if (cursor.isNull(cloudIdIndex)) {
                            mapFile.fileCloudId = null;
                        }
                        else {
                            mapFile.fileCloudId = cursor.getString(cloudIdIndex);
                        }
                        if (cursor.isNull(cloudPathIndex)) {
                            mapFile.fileCloudPath = null;
                        }
                        else {
                            mapFile.fileCloudPath = cursor.getString(cloudPathIndex);
                        }
                        if (cursor.isNull(displayNameIndex)) {
                            mapFile.fileDisplayName = null;
                        }
                        else {
                            mapFile.fileDisplayName = cursor.getString(displayNameIndex);
                        }
                        mapFile.fileCloudSize = cursor.getLong(cloudSizeIndex);
                        mapFile.fileType = cursor.getInt(fileTypeIndex);
                        mapFile.encrypt = cursor.getInt(encryptIndex);
                        if (cursor.isNull(etagIndex)) {
                            mapFile.eTag = null;
                        }
                        else {
                            mapFile.eTag = cursor.getString(etagIndex);
                        }
                        mapFile.userId = cursor.getInt(userIdIndex);
                        if (cursor.isNull(localPathIndex)) {
                            mapFile.fileLocalPath = null;
                        }
                        else {
                            mapFile.fileLocalPath = cursor.getString(localPathIndex);
                        }
                        mapFile.recycleFlag = (cursor.getInt(recycleFlagIndex) != 0);
                        mapFile.recentFlag = (cursor.getInt(recentFlagIndex) != 0);
                        mapFile.delFlag = (cursor.getInt(delFlagIndex) != 0);
                        mapFile.modifyTime = cursor.getLong(modifyTimeIndex);
                        mapFile.createTime = cursor.getLong(createTimeIndex);
                        mapFile.updateTime = cursor.getLong(updateTimeIndex);
                        mapFile.workId = cursor.getInt(workIdIndex);
                        mapFile.shareId = cursor.getInt(shareIdIndex);
                        if (cursor.isNull(openedAtIndex)) {
                            mapFile.openedAt = null;
                        }
                        else {
                            mapFile.openedAt = cursor.getString(openedAtIndex);
                        }
                        if (cursor.isNull(dropboxRevIndex)) {
                            mapFile.dropboxRev = null;
                        }
                        else {
                            mapFile.dropboxRev = cursor.getString(dropboxRevIndex);
                        }
                        mapFile.cloudType = cursor.getInt(cloudTypeIndex);
                        list.add(mapFile);
                    }
                    return list;
                }
                finally {
                    // Only the cursor is closed here. The query stays bound so that a later
                    // subscription can run it again.
                    cursor.close();
                }
            }
        }
);
    }
    
    // Deferred form of findFilesByPaths. Both lists are read and bound before the Single is
    // returned, so later changes to them do not affect what any subscription queries.
    @Override
    public Single<List<MapFile>> findFilesAsync(final List<String> list, final List<String> list2) {
        final StringBuilder builder = StringUtil.newStringBuilder();
        builder.append("SELECT * FROM MapFile WHERE file_cloud_id IN (");
        final int size = list.size();
        StringUtil.appendPlaceholders(builder, size);
        builder.append(") OR file_cloud_path IN (");
        final int size2 = list2.size();
        StringUtil.appendPlaceholders(builder, size2);
        builder.append(")");
        final int argCount = size + size2;
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(builder.toString(), argCount);
        int index = 1;
        for (final String cloudId : list) {
            if (cloudId == null) {
                query.bindNull(index);
            }
            else {
                query.bindString(index, cloudId);
            }
            ++index;
        }
        index = size + 1;
        for (final String cloudPath : list2) {
            if (cloudPath == null) {
                query.bindNull(index);
            }
            else {
                query.bindString(index, cloudPath);
            }
            ++index;
        }
        // Each subscription opens a new cursor on the same bound query. The query itself goes back
        // to the pool only when the Callable is collected.
        return RxRoom.createSingle(new Callable<List<MapFile>>() {
            @Override
            public void finalize() {
                query.release();
            }
            
            @Override
            public List<MapFile> call() throws Exception {
                final Cursor cursor = DBUtil.query(MapFileDaoImpl2.this.__db, query, false, null);
                try {
                    final int fileIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_id");
                    final int parentIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "parent_id");
                    final int cloudIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_cloud_id");
                    final int cloudPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_cloud_path");
                    final int displayNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_display_name");
                    final int cloudSizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_cloud_size");
                    final int fileTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_type");
                    final int encryptIndex = CursorUtil.getColumnIndexOrThrow(cursor, "encrypt");
                    final int etagIndex = CursorUtil.getColumnIndexOrThrow(cursor, "etag");
                    final int userIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "user_id");
                    final int localPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_local_path");
                    final int recycleFlagIndex = CursorUtil.getColumnIndexOrThrow(cursor, "recycle_flag");
                    final int recentFlagIndex = CursorUtil.getColumnIndexOrThrow(cursor, "recent_flag");
                    final int delFlagIndex = CursorUtil.getColumnIndexOrThrow(cursor, "del_flag");
                    final int modifyTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "modify_time");
                    final int createTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "create_time");
                    final int updateTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "update_time");
                    final int workIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "work_id");
                    final int shareIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "share_id");
                    final int openedAtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "opened_at");
                    final int dropboxRevIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dropbox_rev");
                    final int cloudTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cloud_type");
                    final ArrayList list = new ArrayList<MapFile>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        final MapFile mapFile = new MapFile();
                        mapFile.fileId = cursor.getInt(fileIdIndex);
                        mapFile.parentId = cursor.getInt(parentIdIndex);
                        if (cursor.isNull(cloudIdIndex)) {
                            mapFile.fileCloudId = null;
                        }
                        else {
                            mapFile.fileCloudId = cursor.getString(cloudIdIndex);
                        }
                        if (cursor.isNull(cloudPathIndex)) {
                            mapFile.fileCloudPath = null;
                        }
                        else {
                            mapFile.fileCloudPath = cursor.getString(cloudPathIndex);
                        }
                        if (cursor.isNull(displayNameIndex)) {
                            mapFile.fileDisplayName = null;
                        }
                        else {
                            mapFile.fileDisplayName = cursor.getString(displayNameIndex);
                        }
                        mapFile.fileCloudSize = cursor.getLong(cloudSizeIndex);
                        mapFile.fileType = cursor.getInt(fileTypeIndex);
                        mapFile.encrypt = cursor.getInt(encryptIndex);
                        if (cursor.isNull(etagIndex)) {
                            mapFile.eTag = null;
                        }
                        else {
                            mapFile.eTag = cursor.getString(etagIndex);
                        }
                        mapFile.userId = cursor.getInt(userIdIndex);
                        if (cursor.isNull(localPathIndex)) {
                            mapFile.fileLocalPath = null;
                        }
                        else {
                            mapFile.fileLocalPath = cursor.getString(localPathIndex);
                        }
                        mapFile.recycleFlag = (cursor.getInt(recycleFlagIndex) != 0);
                        mapFile.recentFlag = (cursor.getInt(recentFlagIndex) != 0);
                        mapFile.delFlag = (cursor.getInt(delFlagIndex) != 0);
                        mapFile.modifyTime = cursor.getLong(modifyTimeIndex);
                        mapFile.createTime = cursor.getLong(createTimeIndex);
                        mapFile.updateTime = cursor.getLong(updateTimeIndex);
                        mapFile.workId = cursor.getInt(workIdIndex);
                        mapFile.shareId = cursor.getInt(shareIdIndex);
                        if (cursor.isNull(openedAtIndex)) {
                            mapFile.openedAt = null;
                        }
                        else {
                            mapFile.openedAt = cursor.getString(openedAtIndex);
                        }
                        if (cursor.isNull(dropboxRevIndex)) {
                            mapFile.dropboxRev = null;
                        }
                        else {
                            mapFile.dropboxRev = cursor.getString(dropboxRevIndex);
                        }
                        mapFile.cloudType = cursor.getInt(cloudTypeIndex);
                        list.add(mapFile);
                    }
                    return list;
                }
                finally {
                    cursor.close();
                }
            }
        }
);
    }
    
    // Emits one user's rows that have recent_flag 1 and are neither recycled nor deleted, sorted
    // by opened_at descending. The order follows SQLite's comparison of the stored values. Rows
    // with NULL opened_at come last.
    @Override
    public Single<List<MapFile>> queryFileAsync(final int userId) {
        // recent_flag here is the column set by removeFiles and updateChanges and cleared for a
        // whole user by deleteFilesInFolder.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM MapFile WHERE user_id= ? AND recent_flag=1 AND recycle_flag=0 AND del_flag=0 ORDER BY opened_at DESC", 1);
        query.bindLong(1, (long)userId);
        // The query is built once, while call() reruns it on every subscription, so a resubscribed
        // Single can emit a different list.
        return RxRoom.createSingle(new Callable<List<MapFile>>() {
            @Override
            public void finalize() {
                query.release();
            }
            
            @Override
            public List<MapFile> call() throws Exception {
                final Cursor cursor = DBUtil.query(MapFileDaoImpl2.this.__db, query, false, null);
                try {
                    final int fileIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_id");
                    final int parentIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "parent_id");
                    final int cloudIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_cloud_id");
                    final int cloudPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_cloud_path");
                    final int displayNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_display_name");
                    final int cloudSizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_cloud_size");
                    final int fileTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_type");
                    final int encryptIndex = CursorUtil.getColumnIndexOrThrow(cursor, "encrypt");
                    final int etagIndex = CursorUtil.getColumnIndexOrThrow(cursor, "etag");
                    final int userIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "user_id");
                    final int localPathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_local_path");
                    final int recycleFlagIndex = CursorUtil.getColumnIndexOrThrow(cursor, "recycle_flag");
                    final int recentFlagIndex = CursorUtil.getColumnIndexOrThrow(cursor, "recent_flag");
                    final int delFlagIndex = CursorUtil.getColumnIndexOrThrow(cursor, "del_flag");
                    final int modifyTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "modify_time");
                    final int createTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "create_time");
                    final int updateTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "update_time");
                    final int workIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "work_id");
                    final int shareIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "share_id");
                    final int openedAtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "opened_at");
                    final int dropboxRevIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dropbox_rev");
                    final int cloudTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cloud_type");
                    final ArrayList list = new ArrayList<MapFile>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        final MapFile mapFile = new MapFile();
                        mapFile.fileId = cursor.getInt(fileIdIndex);
                        mapFile.parentId = cursor.getInt(parentIdIndex);
                        if (cursor.isNull(cloudIdIndex)) {
                            mapFile.fileCloudId = null;
                        }
                        else {
                            mapFile.fileCloudId = cursor.getString(cloudIdIndex);
                        }
                        if (cursor.isNull(cloudPathIndex)) {
                            mapFile.fileCloudPath = null;
                        }
                        else {
                            mapFile.fileCloudPath = cursor.getString(cloudPathIndex);
                        }
                        if (cursor.isNull(displayNameIndex)) {
                            mapFile.fileDisplayName = null;
                        }
                        else {
                            mapFile.fileDisplayName = cursor.getString(displayNameIndex);
                        }
                        mapFile.fileCloudSize = cursor.getLong(cloudSizeIndex);
                        mapFile.fileType = cursor.getInt(fileTypeIndex);
                        mapFile.encrypt = cursor.getInt(encryptIndex);
                        if (cursor.isNull(etagIndex)) {
                            mapFile.eTag = null;
                        }
                        else {
                            mapFile.eTag = cursor.getString(etagIndex);
                        }
                        mapFile.userId = cursor.getInt(userIdIndex);
                        if (cursor.isNull(localPathIndex)) {
                            mapFile.fileLocalPath = null;
                        }
                        else {
                            mapFile.fileLocalPath = cursor.getString(localPathIndex);
                        }
                        mapFile.recycleFlag = (cursor.getInt(recycleFlagIndex) != 0);
                        mapFile.recentFlag = (cursor.getInt(recentFlagIndex) != 0);
                        mapFile.delFlag = (cursor.getInt(delFlagIndex) != 0);
                        mapFile.modifyTime = cursor.getLong(modifyTimeIndex);
                        mapFile.createTime = cursor.getLong(createTimeIndex);
                        mapFile.updateTime = cursor.getLong(updateTimeIndex);
                        mapFile.workId = cursor.getInt(workIdIndex);
                        mapFile.shareId = cursor.getInt(shareIdIndex);
                        if (cursor.isNull(openedAtIndex)) {
                            mapFile.openedAt = null;
                        }
                        else {
                            mapFile.openedAt = cursor.getString(openedAtIndex);
                        }
                        if (cursor.isNull(dropboxRevIndex)) {
                            mapFile.dropboxRev = null;
                        }
                        else {
                            mapFile.dropboxRev = cursor.getString(dropboxRevIndex);
                        }
                        mapFile.cloudType = cursor.getInt(cloudTypeIndex);
                        list.add(mapFile);
                    }
                    return list;
                }
                finally {
                    cursor.close();
                }
            }
        }
);
    }
    
    // Deletes the single row whose file_id is intHolder.value, through the delete adapter. Nothing
    // in this statement touches rows whose parent_id is that id.
    @Override
    public void deleteFolder(final IntHolder intHolder) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__deletionAdapterOfMapFile.handle(intHolder);
            this.__db.setTransactionSuccessful();
        }
        finally {
            this.__db.endTransaction();
        }
    }
    
    // Inserts or replaces each MapFile in list order through one compiled statement inside one
    // transaction. If any row fails, none of the list is kept. An empty list runs no statement.
    @Override
    public void insertMapFiles(final List<MapFile> list) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfMapFile.insert(list);
            this.__db.setTransactionSuccessful();
        }
        finally {
            this.__db.endTransaction();
        }
    }
    
    // Inserts or replaces one MapFile and returns the row id that insertAndReturnId reports for
    // the written row. The returned value is a row id, not a size.
    @Override
    public long getFileSize(final MapFile mapFile) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            final long rowId = this.__insertionAdapterOfMapFile.insertAndReturnId(mapFile);
            this.__db.setTransactionSuccessful();
            // The value is captured inside try; the finally block still ends the transaction
            // before the caller receives it.
            return rowId;
        }
        finally {
            this.__db.endTransaction();
        }
    }
    
    // Updates rather than inserts: sets recycle_flag on the row whose file_id equals
    // countFlag.count. An id with no row changes nothing.
    @Override
    public void insertMapFileRecord(final CountFlag countFlag) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__updateAdapterOfCountFlagAsRecycleFlag.handle(countFlag);
            this.__db.setTransactionSuccessful();
        }
        finally {
            this.__db.endTransaction();
        }
    }
    
    // Marks rows with this exact cloud path as recycled by setting recycle_flag to 1. The rows
    // stay in the table but drop out of queryFilesPage, queryFilesAsync and queryFileAsync, which
    // all require recycle_flag=0.
    @Override
    public void deleteFileByPath(final String cloudPath) {
        this.__db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement statement = this.__preparedStmtOfMarkRecycledByPath.acquire();
        if (cloudPath == null) {
            statement.bindNull(1);
        }
        else {
            statement.bindString(1, cloudPath);
        }
        this.__db.beginTransaction();
        try {
            statement.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        }
        finally {
            this.__db.endTransaction();
            this.__preparedStmtOfMarkRecycledByPath.release(statement);
        }
    }
    
    // Rewrites cloud paths through the prefix statement. oldPath fills positions 1 and 3 and
    // newPath fills position 2, matching the replaced prefix and the WHERE test. If oldPath
    // is null, the comparison is NULL and no row matches.
    @Override
    public void moveFile(final String oldPath, final String newPath) {
        this.__db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement statement = this.__preparedStmtOfReplacePath.acquire();
        if (oldPath == null) {
            statement.bindNull(1);
        }
        else {
            statement.bindString(1, oldPath);
        }
        // A null newPath makes '?2 || ...' NULL, so every row that matches the old path would get
        // a NULL path.
        if (newPath == null) {
            statement.bindNull(2);
        }
        else {
            statement.bindString(2, newPath);
        }
        if (oldPath == null) {
            statement.bindNull(3);
        }
        else {
            statement.bindString(3, oldPath);
        }
        // One UPDATE rewrites the folder's own path and every path under it, so the move applies
        // to all matching rows or to none.
        this.__db.beginTransaction();
        try {
            statement.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        }
        finally {
            this.__db.endTransaction();
            this.__preparedStmtOfReplacePath.release(statement);
        }
    }
    
    // Moves every row from share id oldShareId to newShareId. Example: setStatus(5, 9) turns every
    // share_id 5 into 9. Passing the same value twice matches those rows but leaves them
    // unchanged.
    @Override
    public void setStatus(final int oldShareId, final int newShareId) {
        this.__db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement statement = this.__preparedStmtOfReplaceShareId.acquire();
        // The new value is bound first, the reverse of the parameter order, because the SQL reads
        // 'set share_id =? where share_id =?'.
        statement.bindLong(1, (long)newShareId);
        statement.bindLong(2, (long)oldShareId);
        this.__db.beginTransaction();
        try {
            statement.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        }
        finally {
            this.__db.endTransaction();
            this.__preparedStmtOfReplaceShareId.release(statement);
        }
    }
    
    // Full-row update keyed by mapFile.fileId. Every column is overwritten, and a null String
    // field stores NULL. If no row has that id nothing is written, so this does not add a row.
    @Override
    public void insertFile(final MapFile mapFile) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__updateAdapterOfMapFile.handle(mapFile);
            this.__db.setTransactionSuccessful();
        }
        finally {
            this.__db.endTransaction();
        }
    }
    
    // Runs the full-row update once per element inside one transaction. If any element aborts, the
    // exception rolls back the whole batch, including rows updated before it.
    @Override
    public void saveFiles(final List<MapFile> list) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__updateAdapterOfMapFile.handleMultiple(list);
            this.__db.setTransactionSuccessful();
        }
        finally {
            this.__db.endTransaction();
        }
    }
    
    // Sets recent_flag on each listed id from its synced flag; no row is deleted. Example:
    // timestamp 42 with synced false clears recent_flag on file 42, which removes it from
    // queryFileAsync.
    @Override
    public void removeFiles(final List<TimestampFlag> list) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__updateAdapterOfTimestampFlag.handleMultiple(list);
            this.__db.setTransactionSuccessful();
        }
        finally {
            this.__db.endTransaction();
        }
    }
    
    // Applies each TimedEntry's three flags and opened_at to the row whose file_id is its
    // timestamp, in list order. If two entries name the same id, the later one wins.
    @Override
    public void updateChanges(final List<TimedEntry> list) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__updateAdapterOfTimedEntry.handleMultiple(list);
            this.__db.setTransactionSuccessful();
        }
        finally {
            this.__db.endTransaction();
        }
    }
    
    // Batch form of insertMapFileRecord: sets recycle_flag for each CountFlag, keyed by its count.
    // Nothing is inserted, and an id with no row changes nothing.
    @Override
    public void insertCloudFiles(final List<CountFlag> list) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__updateAdapterOfCountFlagAsRecycleFlag.handleMultiple(list);
            this.__db.setTransactionSuccessful();
        }
        finally {
            this.__db.endTransaction();
        }
    }
    
    // Sets del_flag for each IntFlag, keyed by its count. A row with del_flag 1 disappears from
    // queryFilesPage, queryFilesAsync and queryFileAsync. It still appears in queryFiles,
    // findFileById, findFileByPath, getMapFilesByPath and the id and path list queries.
    @Override
    public void saveFileFlags(final List<IntFlag> list) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__updateAdapterOfIntFlagAsDelFlag.handleMultiple(list);
            this.__db.setTransactionSuccessful();
        }
        finally {
            this.__db.endTransaction();
        }
    }
    
    // Writes shareId into every row with this exact cloud path. Example: setFileLocation('/a/b',
    // 3) sets share_id 3 on '/a/b' only, not on '/a/b/c'.
    @Override
    public void setFileLocation(final String cloudPath, final int shareId) {
        this.__db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement statement = this.__preparedStmtOfUpdateShareIdByPath.acquire();
        // shareId takes position 1 because the SET clause comes first in the SQL; the path takes
        // position 2.
        statement.bindLong(1, (long)shareId);
        if (cloudPath == null) {
            statement.bindNull(2);
        }
        else {
            statement.bindString(2, cloudPath);
        }
        this.__db.beginTransaction();
        try {
            statement.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        }
        finally {
            this.__db.endTransaction();
            this.__preparedStmtOfUpdateShareIdByPath.release(statement);
        }
    }
    
    // Writes workId on rows with this exact cloud path, with workId in position 1 and the path in
    // position 2. A later deleteFile with the same value resets those rows to 0.
    @Override
    public void setFileFlag(final String cloudPath, final int workId) {
        this.__db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement statement = this.__preparedStmtOfUpdateWorkIdByPath.acquire();
        statement.bindLong(1, (long)workId);
        if (cloudPath == null) {
            statement.bindNull(2);
        }
        else {
            statement.bindString(2, cloudPath);
        }
        this.__db.beginTransaction();
        try {
            statement.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        }
        finally {
            this.__db.endTransaction();
            this.__preparedStmtOfUpdateWorkIdByPath.release(statement);
        }
    }
    
    // Resets work_id to 0 on every row that holds the given value; no row is deleted. Example:
    // after setFileFlag('/x', 7), deleteFile(7) sets '/x' and any other row with work_id 7 back to
    // 0.
    @Override
    public void deleteFile(final int value) {
        this.__db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement statement = this.__preparedStmtOfClearWorkId.acquire();
        // Bound against work_id.
        statement.bindLong(1, (long)value);
        this.__db.beginTransaction();
        try {
            statement.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        }
        finally {
            this.__db.endTransaction();
            this.__preparedStmtOfClearWorkId.release(statement);
        }
    }
    // Sets parent_id and file_cloud_path on the row whose file_id is record.id. Unlike moveFile it
    // changes only that one row, so paths stored on its children stay as they were.
    @Override
    public void updateFilePath(final NamedCount record) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__updateAdapterOfNamedCount.handle(record);
            this.__db.setTransactionSuccessful();
        }
        finally {
            this.__db.endTransaction();
        }
    }
}
