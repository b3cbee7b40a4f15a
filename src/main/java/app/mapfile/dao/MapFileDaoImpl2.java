package app.mapfile.dao;

import android.database.Cursor;

import com.melnoro.eddata2.entity.MapFile;

import app.sync.model.CountFlag;
import app.sync.model.IntFlag;
import app.sync.model.IntHolder;
import app.sync.model.NamedCount;
import app.sync.model.TimedEntry;
import app.sync.model.TimestampFlag;

import i.b0.a.k_2;
import i.z.c0;
import i.z.d0;
import i.z.q0;
import i.z.t0;
import i.z.w0;

import l.b.a.b.n_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Data access for the MapFile table. Every write runs between __db.c() and __db.g(), and __db.A()
 * is reached only if the work before it did not throw. Every read closes its cursor in a finally
 * block.
 */
@SuppressWarnings({"unchecked", "deprecation", "rawtypes"})
public final class MapFileDaoImpl2 implements MapFileDao
{
    public final q0 __db;
    
    public final d0<MapFile> __insertionAdapterOfMapFile;
    
    public final c0<IntHolder> __deletionAdapterOfMapFile;
    
    public final c0<CountFlag> __updateAdapterOfCountFlagAsRecycleFlag;
    
    public final c0<TimestampFlag> __updateAdapterOfTimestampFlag;
    
    public final c0<TimedEntry> __updateAdapterOfTimedEntry;
    
    public final c0<IntFlag> __updateAdapterOfIntFlagAsDelFlag;
    
    public final c0<MapFile> __updateAdapterOfMapFile;
    
    public final w0 __preparedStmtOfMarkRecycledByPath;
    
    public final w0 __preparedStmtOfReplaceShareId;
    
    public final w0 __preparedStmtOfClearWorkId;
    
    public final w0 __preparedStmtOfReplacePath;
    
    public final w0 __preparedStmtOfUpdateShareIdByPath;
    
    public final w0 __preparedStmtOfUpdateWorkIdByPath;
    
    public final w0 __preparedStmtOfClearRecentForUser;
    
    public MapFileDaoImpl2(final q0 __db) {
        this.__db = __db;
        this.__insertionAdapterOfMapFile = new d0<MapFile>(__db) {
            @Override
            public String d() {
                // nullif(?, 0) turns a fileId of 0 into NULL before the insert, and any other
                // fileId is written as given. With OR REPLACE, a row that conflicts on a unique
                // key is replaced rather than rejected. The 22 columns listed here must stay in
                // the same order as positions 1 to 22 below.
                return "INSERT OR REPLACE INTO `MapFile` (`file_id`,`parent_id`,`file_cloud_id`,`file_cloud_path`,`file_display_name`,`file_cloud_size`,`file_type`,`encrypt`,`etag`,`user_id`,`file_local_path`,`recycle_flag`,`recent_flag`,`del_flag`,`modify_time`,`create_time`,`update_time`,`work_id`,`share_id`,`opened_at`,`dropbox_rev`,`cloud_type`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }
            
            @Override
            public void g(final k_2 statement, final MapFile mapFile) {
                statement.D(1, mapFile.fileId);
                statement.D(2, mapFile.parentId);
                // A null field takes the other branch at the same position, so every position from
                // 1 to 22 is filled exactly once.
                if (mapFile.fileCloudId == null) {
                    statement.f0(3);
                }
                else {
                    statement.m(3, mapFile.fileCloudId);
                }
                if (mapFile.fileCloudPath == null) {
                    statement.f0(4);
                }
                else {
                    statement.m(4, mapFile.fileCloudPath);
                }
                if (mapFile.fileDisplayName == null) {
                    statement.f0(5);
                }
                else {
                    statement.m(5, mapFile.fileDisplayName);
                }
                statement.D(6, mapFile.fileCloudSize);
                statement.D(7, mapFile.fileType);
                statement.D(8, mapFile.encrypt);
                if (mapFile.eTag == null) {
                    statement.f0(9);
                }
                else {
                    statement.m(9, mapFile.eTag);
                }
                statement.D(10, mapFile.userId);
                if (mapFile.fileLocalPath == null) {
                    statement.f0(11);
                }
                else {
                    statement.m(11, mapFile.fileLocalPath);
                }
                // Booleans are stored as 1 or 0. Readers treat any nonzero value as true, so a
                // stored 2 reads back as true.
                statement.D(12, mapFile.recycleFlag ? 1 : 0);
                statement.D(13, mapFile.recentFlag ? 1 : 0);
                statement.D(14, mapFile.delFlag ? 1 : 0);
                statement.D(15, mapFile.modifyTime);
                statement.D(16, mapFile.createTime);
                statement.D(17, mapFile.updateTime);
                statement.D(18, mapFile.workId);
                statement.D(19, mapFile.shareId);
                if (mapFile.openedAt == null) {
                    statement.f0(20);
                }
                else {
                    statement.m(20, mapFile.openedAt);
                }
                if (mapFile.dropboxRev == null) {
                    statement.f0(21);
                }
                else {
                    statement.m(21, mapFile.dropboxRev);
                }
                statement.D(22, mapFile.cloudType);
            }
        };
        this.__deletionAdapterOfMapFile = new c0<IntHolder>(__db) {
            @Override
            public String d() {
                return "DELETE FROM `MapFile` WHERE `file_id` = ?";
            }
            
            @Override
            public void g(final k_2 statement, final IntHolder intHolder) {
                // The only value used is intHolder.value, matched against file_id.
                statement.D(1, intHolder.value);
            }
        };
        this.__updateAdapterOfCountFlagAsRecycleFlag = new c0<CountFlag>(__db) {
            @Override
            public String d() {
                // file_id is set to the same value the WHERE looks up, so the key never changes.
                // CountFlag.count is used as the file_id. OR ABORT makes a constraint failure undo
                // this statement's change.
                return "UPDATE OR ABORT `MapFile` SET `file_id` = ?,`recycle_flag` = ? WHERE `file_id` = ?";
            }
            
            @Override
            public void g(final k_2 statement, final CountFlag countFlag) {
                statement.D(1, countFlag.count);
                statement.D(2, countFlag.active ? 1 : 0);
                // Must equal position 1. A different value here would move the row to a new
                // file_id.
                statement.D(3, countFlag.count);
            }
        };
        this.__updateAdapterOfTimestampFlag = new c0<TimestampFlag>(__db) {
            @Override
            public String d() {
                // TimestampFlag.timestamp serves as the file_id both in SET and in WHERE, so the
                // key stays the same. Only recent_flag changes.
                return "UPDATE OR ABORT `MapFile` SET `file_id` = ?,`recent_flag` = ? WHERE `file_id` = ?";
            }
            
            @Override
            public void g(final k_2 statement, final TimestampFlag timestampFlag) {
                statement.D(1, timestampFlag.timestamp);
                statement.D(2, timestampFlag.synced ? 1 : 0);
                statement.D(3, timestampFlag.timestamp);
            }
        };
        this.__updateAdapterOfTimedEntry = new c0<TimedEntry>(__db) {
            @Override
            public String d() {
                // Mapping from TimedEntry: timestamp goes to file_id at positions 1 and 6, dirty
                // to recent_flag, pinned to recycle_flag, hidden to del_flag, and label to
                // opened_at. A null label stores NULL in opened_at.
                return "UPDATE OR ABORT `MapFile` SET `file_id` = ?,`recent_flag` = ?,`recycle_flag` = ?,`del_flag` = ?,`opened_at` = ? WHERE `file_id` = ?";
            }
            
            @Override
            public void g(final k_2 statement, final TimedEntry timedEntry) {
                statement.D(1, timedEntry.timestamp);
                statement.D(2, timedEntry.dirty ? 1 : 0);
                statement.D(3, timedEntry.pinned ? 1 : 0);
                statement.D(4, timedEntry.hidden ? 1 : 0);
                if (timedEntry.label == null) {
                    statement.f0(5);
                }
                else {
                    statement.m(5, timedEntry.label);
                }
                // Same value as position 1, so the row keeps its file_id.
                statement.D(6, timedEntry.timestamp);
            }
        };
        this.__updateAdapterOfIntFlagAsDelFlag = new c0<IntFlag>(__db) {
            @Override
            public String d() {
                // IntFlag.count is the file_id at positions 1 and 3, and enabled goes to del_flag
                // as 1 or 0.
                return "UPDATE OR ABORT `MapFile` SET `file_id` = ?,`del_flag` = ? WHERE `file_id` = ?";
            }
            
            @Override
            public void g(final k_2 statement, final IntFlag intFlag) {
                statement.D(1, intFlag.count);
                statement.D(2, intFlag.enabled ? 1 : 0);
                statement.D(3, intFlag.count);
            }
        };
        // Constructed but not kept; no method uses this adapter.
        new c0<NamedCount>(__db) {
            @Override
            public String d() {
                return "UPDATE OR ABORT `MapFile` SET `file_id` = ?,`parent_id` = ?,`file_cloud_path` = ? WHERE `file_id` = ?";
            }
            
            @Override
            public void g(final k_2 statement, final NamedCount namedCount) {
                statement.D(1, namedCount.id);
                statement.D(2, namedCount.count);
                if (namedCount.name == null) {
                    statement.f0(3);
                }
                else {
                    statement.m(3, namedCount.name);
                }
                statement.D(4, namedCount.id);
            }
        };
        this.__updateAdapterOfMapFile = new c0<MapFile>(__db) {
            @Override
            public String d() {
                // Overwrites all 22 columns of the row whose file_id equals position 23. Columns
                // the MapFile object leaves at their defaults are written as well, because no
                // column is skipped.
                return "UPDATE OR ABORT `MapFile` SET `file_id` = ?,`parent_id` = ?,`file_cloud_id` = ?,`file_cloud_path` = ?,`file_display_name` = ?,`file_cloud_size` = ?,`file_type` = ?,`encrypt` = ?,`etag` = ?,`user_id` = ?,`file_local_path` = ?,`recycle_flag` = ?,`recent_flag` = ?,`del_flag` = ?,`modify_time` = ?,`create_time` = ?,`update_time` = ?,`work_id` = ?,`share_id` = ?,`opened_at` = ?,`dropbox_rev` = ?,`cloud_type` = ? WHERE `file_id` = ?";
            }
            
            @Override
            public void g(final k_2 statement, final MapFile mapFile) {
                statement.D(1, mapFile.fileId);
                statement.D(2, mapFile.parentId);
                if (mapFile.fileCloudId == null) {
                    statement.f0(3);
                }
                else {
                    statement.m(3, mapFile.fileCloudId);
                }
                if (mapFile.fileCloudPath == null) {
                    statement.f0(4);
                }
                else {
                    statement.m(4, mapFile.fileCloudPath);
                }
                if (mapFile.fileDisplayName == null) {
                    statement.f0(5);
                }
                else {
                    statement.m(5, mapFile.fileDisplayName);
                }
                statement.D(6, mapFile.fileCloudSize);
                statement.D(7, mapFile.fileType);
                statement.D(8, mapFile.encrypt);
                if (mapFile.eTag == null) {
                    statement.f0(9);
                }
                else {
                    statement.m(9, mapFile.eTag);
                }
                statement.D(10, mapFile.userId);
                if (mapFile.fileLocalPath == null) {
                    statement.f0(11);
                }
                else {
                    statement.m(11, mapFile.fileLocalPath);
                }
                statement.D(12, mapFile.recycleFlag ? 1 : 0);
                statement.D(13, mapFile.recentFlag ? 1 : 0);
                statement.D(14, mapFile.delFlag ? 1 : 0);
                statement.D(15, mapFile.modifyTime);
                statement.D(16, mapFile.createTime);
                statement.D(17, mapFile.updateTime);
                statement.D(18, mapFile.workId);
                statement.D(19, mapFile.shareId);
                if (mapFile.openedAt == null) {
                    statement.f0(20);
                }
                else {
                    statement.m(20, mapFile.openedAt);
                }
                if (mapFile.dropboxRev == null) {
                    statement.f0(21);
                }
                else {
                    statement.m(21, mapFile.dropboxRev);
                }
                statement.D(22, mapFile.cloudType);
                // Position 23 is the WHERE key. It must be the same fileId as position 1, or the
                // row's key is rewritten.
                statement.D(23, mapFile.fileId);
            }
        };
        this.__preparedStmtOfMarkRecycledByPath = new w0(__db) {
            @Override
            public String d() {
                return "UPDATE MapFile SET recycle_flag = 1 where file_cloud_path = ?";
            }
        };
        this.__preparedStmtOfReplaceShareId = new w0(__db) {
            @Override
            public String d() {
                return "update MapFile set share_id =? where share_id =?";
            }
        };
        this.__preparedStmtOfClearWorkId = new w0(__db) {
            @Override
            public String d() {
                return "update MapFile set work_id =0 where file_cloud_path =?";
            }
        };
        // The following unassigned statements are constructed but never used.
        new w0(__db) {
            @Override
            public String d() {
                return "update LocalFileRecord set modify_flag = ?  WHERE file_id = ? or file_local_path = ?";
            }
        };
        this.__preparedStmtOfReplacePath = new w0(__db) {
            @Override
            public String d() {
                // REPLACE substitutes every occurrence of the old text anywhere in the path, not
                // only the leading one. With old "/a" and new "/b", the path "/a/x/a" becomes
                // "/b/x/b". LIKE treats '%' and '_' inside the old path as wildcards, and SQLite's
                // LIKE ignores ASCII case by default. So the WHERE can match rows whose path does
                // not start with the exact old text.
                return "UPDATE MapFile SET file_cloud_path = REPLACE(file_cloud_path, ?, ?) WHERE file_cloud_path LIKE ? || '%'";
            }
        };
        new w0(__db) {
            @Override
            public String d() {
                return "UPDATE MapFile SET file_cloud_path = ? WHERE file_id = ?";
            }
        };
        new w0(__db) {
            @Override
            public String d() {
                return "update MapFile set file_cloud_size = ?, modify_time = ? where file_local_path = ?";
            }
        };
        new w0(__db) {
            @Override
            public String d() {
                return "update MapFile set etag = ? , file_cloud_size = ?, modify_time = ? where file_local_path = ?";
            }
        };
        new w0(__db) {
            @Override
            public String d() {
                return "update MapFile set etag = ? where file_local_path = ? and user_id = ?";
            }
        };
        this.__preparedStmtOfUpdateShareIdByPath = new w0(__db) {
            @Override
            public String d() {
                return "update MapFile set share_id =? where file_cloud_path =?";
            }
        };
        this.__preparedStmtOfUpdateWorkIdByPath = new w0(__db) {
            @Override
            public String d() {
                return "update MapFile set work_id =? where file_cloud_path =?";
            }
        };
        this.__preparedStmtOfClearRecentForUser = new w0(__db) {
            @Override
            public String d() {
                // SQLite table names ignore case, so MAPFILE names the same table as MapFile.
                return "UPDATE MAPFILE SET recent_flag = 0 WHERE user_id = ?";
            }
        };
    }
    
    // No columns here need a type converter. Every field maps directly to an int, long, String or
    // boolean.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
    
    // Clears recent_flag on every row of one user. The statement is taken and filled before the
    // transaction starts, and it is passed back through f() in finally even when p() throws.
    @Override
    public void clearRecentForUser(final int userId) {
        this.__db.b();
        final k_2 statement = this.__preparedStmtOfClearRecentForUser.a();
        statement.D(1, (long)userId);
        this.__db.c();
        try {
            statement.p();
            this.__db.A();
        }
        finally {
            this.__db.g();
            this.__preparedStmtOfClearRecentForUser.f(statement);
        }
    }
    
    // Argument order is (userId, parentId), but parent_id fills position 1 and user_id fills
    // position 2. Only rows with recycle_flag=0 and del_flag=0 are returned.
    @Override
    public List<MapFile> findActiveByParent(final int userId, final int parentId) {
        final t0 query = t0.d("SELECT * FROM MapFile WHERE parent_id= ? AND user_id =? AND recycle_flag=0 AND del_flag=0", 2);
        query.D(1, (long)parentId);
        query.D(2, (long)userId);
        this.__db.b();
        final Cursor cursor = i.z.a1.b.b(this.__db, query, false, null);
        try {
            final int fileIdIndex = i.z.a1.a_2.e(cursor, "file_id");
            final int parentIdIndex = i.z.a1.a_2.e(cursor, "parent_id");
            final int cloudIdIndex = i.z.a1.a_2.e(cursor, "file_cloud_id");
            final int cloudPathIndex = i.z.a1.a_2.e(cursor, "file_cloud_path");
            final int displayNameIndex = i.z.a1.a_2.e(cursor, "file_display_name");
            final int cloudSizeIndex = i.z.a1.a_2.e(cursor, "file_cloud_size");
            final int fileTypeIndex = i.z.a1.a_2.e(cursor, "file_type");
            final int encryptIndex = i.z.a1.a_2.e(cursor, "encrypt");
            final int etagIndex = i.z.a1.a_2.e(cursor, "etag");
            final int userIdIndex = i.z.a1.a_2.e(cursor, "user_id");
            final int localPathIndex = i.z.a1.a_2.e(cursor, "file_local_path");
            final int recycleFlagIndex = i.z.a1.a_2.e(cursor, "recycle_flag");
            final int recentFlagIndex = i.z.a1.a_2.e(cursor, "recent_flag");
            final int delFlagIndex = i.z.a1.a_2.e(cursor, "del_flag");
            final int modifyTimeIndex = i.z.a1.a_2.e(cursor, "modify_time");
            final int createTimeIndex = i.z.a1.a_2.e(cursor, "create_time");
            final int updateTimeIndex = i.z.a1.a_2.e(cursor, "update_time");
            final int workIdIndex = i.z.a1.a_2.e(cursor, "work_id");
            final int shareIdIndex = i.z.a1.a_2.e(cursor, "share_id");
            final int openedAtIndex = i.z.a1.a_2.e(cursor, "opened_at");
            final int dropboxRevIndex = i.z.a1.a_2.e(cursor, "dropbox_rev");
            final int cloudTypeIndex = i.z.a1.a_2.e(cursor, "cloud_type");
            // The capacity is taken from the row count, so the list does not grow while filling.
            final ArrayList list = new ArrayList<MapFile>(cursor.getCount());
            while (cursor.moveToNext()) {
                final MapFile mapFile = new MapFile();
                mapFile.fileId = cursor.getInt(fileIdIndex);
                mapFile.parentId = cursor.getInt(parentIdIndex);
                // Nullable text columns are checked first, so SQL NULL becomes Java null rather
                // than a string.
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
                // Any nonzero stored value reads as true.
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
    
    // A row matches if its cloud id is in the first list or its cloud path is in the second.
    // SQLite accepts an empty IN list, and that side then matches nothing. A null entry fills its
    // position with NULL, and IN never matches a NULL entry.
    @Override
    public List<MapFile> findByCloudIdsOrPaths(final List<String> list, final List<String> list2) {
        final StringBuilder builder = i.z.a1.e.b();
        builder.append("SELECT * FROM MapFile WHERE file_cloud_id IN (");
        final int size = list.size();
        i.z.a1.e.a(builder, size);
        builder.append(") OR file_cloud_path IN (");
        final int size2 = list2.size();
        i.z.a1.e.a(builder, size2);
        builder.append(")");
        // One position per list entry. For example, with 2 ids and 3 paths the total is 5: ids
        // fill positions 1 to 2 and paths fill 3 to 5.
        final int argCount = size + size2;
        final t0 query = t0.d(builder.toString(), argCount);
        int index = 1;
        for (final String cloudId : list) {
            if (cloudId == null) {
                query.f0(index);
            }
            else {
                query.m(index, cloudId);
            }
            ++index;
        }
        // The path positions start right after the last id position. The index is reset here so it
        // does not depend on how the first loop ended.
        index = size + 1;
        for (final String cloudPath : list2) {
            if (cloudPath == null) {
                query.f0(index);
            }
            else {
                query.m(index, cloudPath);
            }
            ++index;
        }
        this.__db.b();
        final Cursor cursor = i.z.a1.b.b(this.__db, query, false, null);
        try {
            final int fileIdIndex = i.z.a1.a_2.e(cursor, "file_id");
            final int parentIdIndex = i.z.a1.a_2.e(cursor, "parent_id");
            final int cloudIdIndex = i.z.a1.a_2.e(cursor, "file_cloud_id");
            final int cloudPathIndex = i.z.a1.a_2.e(cursor, "file_cloud_path");
            final int displayNameIndex = i.z.a1.a_2.e(cursor, "file_display_name");
            final int cloudSizeIndex = i.z.a1.a_2.e(cursor, "file_cloud_size");
            final int fileTypeIndex = i.z.a1.a_2.e(cursor, "file_type");
            final int encryptIndex = i.z.a1.a_2.e(cursor, "encrypt");
            final int etagIndex = i.z.a1.a_2.e(cursor, "etag");
            final int userIdIndex = i.z.a1.a_2.e(cursor, "user_id");
            final int localPathIndex = i.z.a1.a_2.e(cursor, "file_local_path");
            final int recycleFlagIndex = i.z.a1.a_2.e(cursor, "recycle_flag");
            final int recentFlagIndex = i.z.a1.a_2.e(cursor, "recent_flag");
            final int delFlagIndex = i.z.a1.a_2.e(cursor, "del_flag");
            final int modifyTimeIndex = i.z.a1.a_2.e(cursor, "modify_time");
            final int createTimeIndex = i.z.a1.a_2.e(cursor, "create_time");
            final int updateTimeIndex = i.z.a1.a_2.e(cursor, "update_time");
            final int workIdIndex = i.z.a1.a_2.e(cursor, "work_id");
            final int shareIdIndex = i.z.a1.a_2.e(cursor, "share_id");
            final int openedAtIndex = i.z.a1.a_2.e(cursor, "opened_at");
            final int dropboxRevIndex = i.z.a1.a_2.e(cursor, "dropbox_rev");
            final int cloudTypeIndex = i.z.a1.a_2.e(cursor, "cloud_type");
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
    
    // Returns rows whose file_id is in the list, in the order the database yields them, not the
    // list order. Duplicate ids give one row each, and a null id matches nothing.
    @Override
    public List<MapFile> findByIds(final List<Integer> list) {
        final StringBuilder builder = i.z.a1.e.b();
        builder.append("SELECT * FROM MapFile WHERE file_id IN (");
        final int size = list.size();
        i.z.a1.e.a(builder, size);
        builder.append(")");
        // One position per list entry. An empty list gives an IN list with no values, which
        // matches no row.
        final t0 query = t0.d(builder.toString(), size + 0);
        int index = 1;
        for (final Integer id : list) {
            if (id == null) {
                query.f0(index);
            }
            else {
                query.D(index, id);
            }
            ++index;
        }
        this.__db.b();
        final Cursor cursor = i.z.a1.b.b(this.__db, query, false, null);
        try {
            final int fileIdIndex = i.z.a1.a_2.e(cursor, "file_id");
            final int parentIdIndex = i.z.a1.a_2.e(cursor, "parent_id");
            final int cloudIdIndex = i.z.a1.a_2.e(cursor, "file_cloud_id");
            final int cloudPathIndex = i.z.a1.a_2.e(cursor, "file_cloud_path");
            final int displayNameIndex = i.z.a1.a_2.e(cursor, "file_display_name");
            final int cloudSizeIndex = i.z.a1.a_2.e(cursor, "file_cloud_size");
            final int fileTypeIndex = i.z.a1.a_2.e(cursor, "file_type");
            final int encryptIndex = i.z.a1.a_2.e(cursor, "encrypt");
            final int etagIndex = i.z.a1.a_2.e(cursor, "etag");
            final int userIdIndex = i.z.a1.a_2.e(cursor, "user_id");
            final int localPathIndex = i.z.a1.a_2.e(cursor, "file_local_path");
            final int recycleFlagIndex = i.z.a1.a_2.e(cursor, "recycle_flag");
            final int recentFlagIndex = i.z.a1.a_2.e(cursor, "recent_flag");
            final int delFlagIndex = i.z.a1.a_2.e(cursor, "del_flag");
            final int modifyTimeIndex = i.z.a1.a_2.e(cursor, "modify_time");
            final int createTimeIndex = i.z.a1.a_2.e(cursor, "create_time");
            final int updateTimeIndex = i.z.a1.a_2.e(cursor, "update_time");
            final int workIdIndex = i.z.a1.a_2.e(cursor, "work_id");
            final int shareIdIndex = i.z.a1.a_2.e(cursor, "share_id");
            final int openedAtIndex = i.z.a1.a_2.e(cursor, "opened_at");
            final int dropboxRevIndex = i.z.a1.a_2.e(cursor, "dropbox_rev");
            final int cloudTypeIndex = i.z.a1.a_2.e(cursor, "cloud_type");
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
    
    // Returns the first row whose cloud path equals the argument, or null if none does. Without
    // ORDER BY, which row comes first is not fixed when paths repeat. A null argument compares
    // with = NULL and always yields null.
    @Override
    public MapFile findByCloudPath(final String cloudPath) {
        MapFile mapFile = null;
        final t0 query = t0.d("SELECT * FROM MapFile WHERE file_cloud_path= ?", 1);
        if (cloudPath == null) {
            query.f0(1);
        }
        else {
            query.m(1, cloudPath);
        }
        this.__db.b();
        final Cursor cursor = i.z.a1.b.b(this.__db, query, false, null);
        try {
            final int fileIdIndex = i.z.a1.a_2.e(cursor, "file_id");
            final int parentIdIndex = i.z.a1.a_2.e(cursor, "parent_id");
            final int cloudIdIndex = i.z.a1.a_2.e(cursor, "file_cloud_id");
            final int cloudPathIndex = i.z.a1.a_2.e(cursor, "file_cloud_path");
            final int displayNameIndex = i.z.a1.a_2.e(cursor, "file_display_name");
            final int cloudSizeIndex = i.z.a1.a_2.e(cursor, "file_cloud_size");
            final int fileTypeIndex = i.z.a1.a_2.e(cursor, "file_type");
            final int encryptIndex = i.z.a1.a_2.e(cursor, "encrypt");
            final int etagIndex = i.z.a1.a_2.e(cursor, "etag");
            final int userIdIndex = i.z.a1.a_2.e(cursor, "user_id");
            final int localPathIndex = i.z.a1.a_2.e(cursor, "file_local_path");
            final int recycleFlagIndex = i.z.a1.a_2.e(cursor, "recycle_flag");
            final int recentFlagIndex = i.z.a1.a_2.e(cursor, "recent_flag");
            final int delFlagIndex = i.z.a1.a_2.e(cursor, "del_flag");
            final int modifyTimeIndex = i.z.a1.a_2.e(cursor, "modify_time");
            final int createTimeIndex = i.z.a1.a_2.e(cursor, "create_time");
            final int updateTimeIndex = i.z.a1.a_2.e(cursor, "update_time");
            final int workIdIndex = i.z.a1.a_2.e(cursor, "work_id");
            final int shareIdIndex = i.z.a1.a_2.e(cursor, "share_id");
            final int openedAtIndex = i.z.a1.a_2.e(cursor, "opened_at");
            final int dropboxRevIndex = i.z.a1.a_2.e(cursor, "dropbox_rev");
            final int cloudTypeIndex = i.z.a1.a_2.e(cursor, "cloud_type");
            // Only the first row is read; any further rows are ignored.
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
    
    // Matches paths that begin with the prefix. '%' and '_' in the prefix act as wildcards, and
    // ASCII case is ignored by default. A null prefix makes the pattern NULL, so the result is an
    // empty list.
    @Override
    public List<MapFile> findByCloudPathPrefix(final String pathPrefix) {
        final t0 query = t0.d("SELECT * FROM MapFile WHERE file_cloud_path LIKE ? || '%'", 1);
        if (pathPrefix == null) {
            query.f0(1);
        }
        else {
            query.m(1, pathPrefix);
        }
        this.__db.b();
        final Cursor cursor = i.z.a1.b.b(this.__db, query, false, null);
        try {
            final int fileIdIndex = i.z.a1.a_2.e(cursor, "file_id");
            final int parentIdIndex = i.z.a1.a_2.e(cursor, "parent_id");
            final int cloudIdIndex = i.z.a1.a_2.e(cursor, "file_cloud_id");
            final int cloudPathIndex = i.z.a1.a_2.e(cursor, "file_cloud_path");
            final int displayNameIndex = i.z.a1.a_2.e(cursor, "file_display_name");
            final int cloudSizeIndex = i.z.a1.a_2.e(cursor, "file_cloud_size");
            final int fileTypeIndex = i.z.a1.a_2.e(cursor, "file_type");
            final int encryptIndex = i.z.a1.a_2.e(cursor, "encrypt");
            final int etagIndex = i.z.a1.a_2.e(cursor, "etag");
            final int userIdIndex = i.z.a1.a_2.e(cursor, "user_id");
            final int localPathIndex = i.z.a1.a_2.e(cursor, "file_local_path");
            final int recycleFlagIndex = i.z.a1.a_2.e(cursor, "recycle_flag");
            final int recentFlagIndex = i.z.a1.a_2.e(cursor, "recent_flag");
            final int delFlagIndex = i.z.a1.a_2.e(cursor, "del_flag");
            final int modifyTimeIndex = i.z.a1.a_2.e(cursor, "modify_time");
            final int createTimeIndex = i.z.a1.a_2.e(cursor, "create_time");
            final int updateTimeIndex = i.z.a1.a_2.e(cursor, "update_time");
            final int workIdIndex = i.z.a1.a_2.e(cursor, "work_id");
            final int shareIdIndex = i.z.a1.a_2.e(cursor, "share_id");
            final int openedAtIndex = i.z.a1.a_2.e(cursor, "opened_at");
            final int dropboxRevIndex = i.z.a1.a_2.e(cursor, "dropbox_rev");
            final int cloudTypeIndex = i.z.a1.a_2.e(cursor, "cloud_type");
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
    
    @Override
    public MapFile findById(final int fileId) {
        MapFile mapFile = null;
        final t0 query = t0.d("SELECT * FROM MapFile WHERE file_id= ?", 1);
        query.D(1, (long)fileId);
        this.__db.b();
        final Cursor cursor = i.z.a1.b.b(this.__db, query, false, null);
        try {
            final int fileIdIndex = i.z.a1.a_2.e(cursor, "file_id");
            final int parentIdIndex = i.z.a1.a_2.e(cursor, "parent_id");
            final int cloudIdIndex = i.z.a1.a_2.e(cursor, "file_cloud_id");
            final int cloudPathIndex = i.z.a1.a_2.e(cursor, "file_cloud_path");
            final int displayNameIndex = i.z.a1.a_2.e(cursor, "file_display_name");
            final int cloudSizeIndex = i.z.a1.a_2.e(cursor, "file_cloud_size");
            final int fileTypeIndex = i.z.a1.a_2.e(cursor, "file_type");
            final int encryptIndex = i.z.a1.a_2.e(cursor, "encrypt");
            final int etagIndex = i.z.a1.a_2.e(cursor, "etag");
            final int userIdIndex = i.z.a1.a_2.e(cursor, "user_id");
            final int localPathIndex = i.z.a1.a_2.e(cursor, "file_local_path");
            final int recycleFlagIndex = i.z.a1.a_2.e(cursor, "recycle_flag");
            final int recentFlagIndex = i.z.a1.a_2.e(cursor, "recent_flag");
            final int delFlagIndex = i.z.a1.a_2.e(cursor, "del_flag");
            final int modifyTimeIndex = i.z.a1.a_2.e(cursor, "modify_time");
            final int createTimeIndex = i.z.a1.a_2.e(cursor, "create_time");
            final int updateTimeIndex = i.z.a1.a_2.e(cursor, "update_time");
            final int workIdIndex = i.z.a1.a_2.e(cursor, "work_id");
            final int shareIdIndex = i.z.a1.a_2.e(cursor, "share_id");
            final int openedAtIndex = i.z.a1.a_2.e(cursor, "opened_at");
            final int dropboxRevIndex = i.z.a1.a_2.e(cursor, "dropbox_rev");
            final int cloudTypeIndex = i.z.a1.a_2.e(cursor, "cloud_type");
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
    
    // Returns the largest file_id, or 0 when the cursor has no row.
    @Override
    public int findMaxFileId() {
        final t0 query = t0.d("select Max(file_id) from MapFile", 0);
        this.__db.b();
        final Cursor cursor = i.z.a1.b.b(this.__db, query, false, null);
        try {
            int maxId;
            // If the cursor has no row, the method returns 0.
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
    
    // Same filter as findActiveByParent without the recycle and delete checks, so recycled and
    // deleted rows are included. Here the arguments already come in SQL order.
    @Override
    public List<MapFile> findByParentAndUser(final int parentId, final int userId) {
        final t0 query = t0.d("SELECT * FROM MapFile WHERE parent_id= ? AND user_id =?", 2);
        query.D(1, (long)parentId);
        query.D(2, (long)userId);
        this.__db.b();
        final Cursor cursor = i.z.a1.b.b(this.__db, query, false, null);
        try {
            final int fileIdIndex = i.z.a1.a_2.e(cursor, "file_id");
            final int parentIdIndex = i.z.a1.a_2.e(cursor, "parent_id");
            final int cloudIdIndex = i.z.a1.a_2.e(cursor, "file_cloud_id");
            final int cloudPathIndex = i.z.a1.a_2.e(cursor, "file_cloud_path");
            final int displayNameIndex = i.z.a1.a_2.e(cursor, "file_display_name");
            final int cloudSizeIndex = i.z.a1.a_2.e(cursor, "file_cloud_size");
            final int fileTypeIndex = i.z.a1.a_2.e(cursor, "file_type");
            final int encryptIndex = i.z.a1.a_2.e(cursor, "encrypt");
            final int etagIndex = i.z.a1.a_2.e(cursor, "etag");
            final int userIdIndex = i.z.a1.a_2.e(cursor, "user_id");
            final int localPathIndex = i.z.a1.a_2.e(cursor, "file_local_path");
            final int recycleFlagIndex = i.z.a1.a_2.e(cursor, "recycle_flag");
            final int recentFlagIndex = i.z.a1.a_2.e(cursor, "recent_flag");
            final int delFlagIndex = i.z.a1.a_2.e(cursor, "del_flag");
            final int modifyTimeIndex = i.z.a1.a_2.e(cursor, "modify_time");
            final int createTimeIndex = i.z.a1.a_2.e(cursor, "create_time");
            final int updateTimeIndex = i.z.a1.a_2.e(cursor, "update_time");
            final int workIdIndex = i.z.a1.a_2.e(cursor, "work_id");
            final int shareIdIndex = i.z.a1.a_2.e(cursor, "share_id");
            final int openedAtIndex = i.z.a1.a_2.e(cursor, "opened_at");
            final int dropboxRevIndex = i.z.a1.a_2.e(cursor, "dropbox_rev");
            final int cloudTypeIndex = i.z.a1.a_2.e(cursor, "cloud_type");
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
    
    // Argument order is (userId, parentId), but parent_id fills position 1 and user_id fills
    // position 2, as the SQL requires. The query object is built once and reused by every run of
    // call().
    @Override
    public n_2<List<MapFile>> observeActiveByParent(final int userId, final int parentId) {
        final t0 query = t0.d("SELECT * FROM MapFile WHERE parent_id= ? AND user_id =? AND recycle_flag=0 AND del_flag=0", 2);
        query.D(1, (long)parentId);
        query.D(2, (long)userId);
        return i.z.z0.c.a(new Callable<List<MapFile>>() {
            @Override
            public void finalize() {
                query.release();
            }
            
            @Override
            public List<MapFile> call() throws Exception {
                final Cursor cursor = i.z.a1.b.b(MapFileDaoImpl2.this.__db, query, false, null);
                try {
                    final int fileIdIndex = i.z.a1.a_2.e(cursor, "file_id");
                    final int parentIdIndex = i.z.a1.a_2.e(cursor, "parent_id");
                    final int cloudIdIndex = i.z.a1.a_2.e(cursor, "file_cloud_id");
                    final int cloudPathIndex = i.z.a1.a_2.e(cursor, "file_cloud_path");
                    final int displayNameIndex = i.z.a1.a_2.e(cursor, "file_display_name");
                    final int cloudSizeIndex = i.z.a1.a_2.e(cursor, "file_cloud_size");
                    final int fileTypeIndex = i.z.a1.a_2.e(cursor, "file_type");
                    final int encryptIndex = i.z.a1.a_2.e(cursor, "encrypt");
                    final int etagIndex = i.z.a1.a_2.e(cursor, "etag");
                    final int userIdIndex = i.z.a1.a_2.e(cursor, "user_id");
                    final int localPathIndex = i.z.a1.a_2.e(cursor, "file_local_path");
                    final int recycleFlagIndex = i.z.a1.a_2.e(cursor, "recycle_flag");
                    final int recentFlagIndex = i.z.a1.a_2.e(cursor, "recent_flag");
                    final int delFlagIndex = i.z.a1.a_2.e(cursor, "del_flag");
                    final int modifyTimeIndex = i.z.a1.a_2.e(cursor, "modify_time");
                    final int createTimeIndex = i.z.a1.a_2.e(cursor, "create_time");
                    final int updateTimeIndex = i.z.a1.a_2.e(cursor, "update_time");
                    final int workIdIndex = i.z.a1.a_2.e(cursor, "work_id");
                    final int shareIdIndex = i.z.a1.a_2.e(cursor, "share_id");
                    final int openedAtIndex = i.z.a1.a_2.e(cursor, "opened_at");
                    final int dropboxRevIndex = i.z.a1.a_2.e(cursor, "dropbox_rev");
                    final int cloudTypeIndex = i.z.a1.a_2.e(cursor, "cloud_type");
                    // Same per-row mapping as the one-shot finders. Column positions are looked up
                    // once per run, not per row.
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
                    // Only the cursor is closed per run, and the query stays live for the next
                    // run.
                    cursor.close();
                }
            }
        }
);
    }
    
    // Same SQL and position layout as findByCloudIdsOrPaths. The bound query lives until finalize,
    // so later changes to either list are not seen by later runs.
    @Override
    public n_2<List<MapFile>> observeByCloudIdsOrPaths(final List<String> list, final List<String> list2) {
        final StringBuilder builder = i.z.a1.e.b();
        builder.append("SELECT * FROM MapFile WHERE file_cloud_id IN (");
        final int size = list.size();
        i.z.a1.e.a(builder, size);
        builder.append(") OR file_cloud_path IN (");
        final int size2 = list2.size();
        i.z.a1.e.a(builder, size2);
        builder.append(")");
        final int argCount = size + size2;
        final t0 query = t0.d(builder.toString(), argCount);
        int index = 1;
        for (final String cloudId : list) {
            if (cloudId == null) {
                query.f0(index);
            }
            else {
                query.m(index, cloudId);
            }
            ++index;
        }
        index = size + 1;
        for (final String cloudPath : list2) {
            if (cloudPath == null) {
                query.f0(index);
            }
            else {
                query.m(index, cloudPath);
            }
            ++index;
        }
        return i.z.z0.c.a(new Callable<List<MapFile>>() {
            @Override
            public void finalize() {
                query.release();
            }
            
            @Override
            public List<MapFile> call() throws Exception {
                final Cursor cursor = i.z.a1.b.b(MapFileDaoImpl2.this.__db, query, false, null);
                try {
                    final int fileIdIndex = i.z.a1.a_2.e(cursor, "file_id");
                    final int parentIdIndex = i.z.a1.a_2.e(cursor, "parent_id");
                    final int cloudIdIndex = i.z.a1.a_2.e(cursor, "file_cloud_id");
                    final int cloudPathIndex = i.z.a1.a_2.e(cursor, "file_cloud_path");
                    final int displayNameIndex = i.z.a1.a_2.e(cursor, "file_display_name");
                    final int cloudSizeIndex = i.z.a1.a_2.e(cursor, "file_cloud_size");
                    final int fileTypeIndex = i.z.a1.a_2.e(cursor, "file_type");
                    final int encryptIndex = i.z.a1.a_2.e(cursor, "encrypt");
                    final int etagIndex = i.z.a1.a_2.e(cursor, "etag");
                    final int userIdIndex = i.z.a1.a_2.e(cursor, "user_id");
                    final int localPathIndex = i.z.a1.a_2.e(cursor, "file_local_path");
                    final int recycleFlagIndex = i.z.a1.a_2.e(cursor, "recycle_flag");
                    final int recentFlagIndex = i.z.a1.a_2.e(cursor, "recent_flag");
                    final int delFlagIndex = i.z.a1.a_2.e(cursor, "del_flag");
                    final int modifyTimeIndex = i.z.a1.a_2.e(cursor, "modify_time");
                    final int createTimeIndex = i.z.a1.a_2.e(cursor, "create_time");
                    final int updateTimeIndex = i.z.a1.a_2.e(cursor, "update_time");
                    final int workIdIndex = i.z.a1.a_2.e(cursor, "work_id");
                    final int shareIdIndex = i.z.a1.a_2.e(cursor, "share_id");
                    final int openedAtIndex = i.z.a1.a_2.e(cursor, "opened_at");
                    final int dropboxRevIndex = i.z.a1.a_2.e(cursor, "dropbox_rev");
                    final int cloudTypeIndex = i.z.a1.a_2.e(cursor, "cloud_type");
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
    
    // Lists the user's rows with recent_flag=1 that are neither recycled nor deleted.
    @Override
    public n_2<List<MapFile>> observeRecentByUser(final int userId) {
        // opened_at is read back as text, so ORDER BY sorts by string comparison, not by number.
        // SQLite sorts NULL lowest, so rows with no opened_at come last under DESC.
        final t0 query = t0.d("SELECT * FROM MapFile WHERE user_id= ? AND recent_flag=1 AND recycle_flag=0 AND del_flag=0 ORDER BY opened_at DESC", 1);
        query.D(1, (long)userId);
        return i.z.z0.c.a(new Callable<List<MapFile>>() {
            @Override
            public void finalize() {
                query.release();
            }
            
            @Override
            public List<MapFile> call() throws Exception {
                final Cursor cursor = i.z.a1.b.b(MapFileDaoImpl2.this.__db, query, false, null);
                try {
                    final int fileIdIndex = i.z.a1.a_2.e(cursor, "file_id");
                    final int parentIdIndex = i.z.a1.a_2.e(cursor, "parent_id");
                    final int cloudIdIndex = i.z.a1.a_2.e(cursor, "file_cloud_id");
                    final int cloudPathIndex = i.z.a1.a_2.e(cursor, "file_cloud_path");
                    final int displayNameIndex = i.z.a1.a_2.e(cursor, "file_display_name");
                    final int cloudSizeIndex = i.z.a1.a_2.e(cursor, "file_cloud_size");
                    final int fileTypeIndex = i.z.a1.a_2.e(cursor, "file_type");
                    final int encryptIndex = i.z.a1.a_2.e(cursor, "encrypt");
                    final int etagIndex = i.z.a1.a_2.e(cursor, "etag");
                    final int userIdIndex = i.z.a1.a_2.e(cursor, "user_id");
                    final int localPathIndex = i.z.a1.a_2.e(cursor, "file_local_path");
                    final int recycleFlagIndex = i.z.a1.a_2.e(cursor, "recycle_flag");
                    final int recentFlagIndex = i.z.a1.a_2.e(cursor, "recent_flag");
                    final int delFlagIndex = i.z.a1.a_2.e(cursor, "del_flag");
                    final int modifyTimeIndex = i.z.a1.a_2.e(cursor, "modify_time");
                    final int createTimeIndex = i.z.a1.a_2.e(cursor, "create_time");
                    final int updateTimeIndex = i.z.a1.a_2.e(cursor, "update_time");
                    final int workIdIndex = i.z.a1.a_2.e(cursor, "work_id");
                    final int shareIdIndex = i.z.a1.a_2.e(cursor, "share_id");
                    final int openedAtIndex = i.z.a1.a_2.e(cursor, "opened_at");
                    final int dropboxRevIndex = i.z.a1.a_2.e(cursor, "dropbox_rev");
                    final int cloudTypeIndex = i.z.a1.a_2.e(cursor, "cloud_type");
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
    
    // Deletes the row whose file_id equals intHolder.value. If no row has that id, nothing
    // changes.
    @Override
    public void deleteById(final IntHolder intHolder) {
        this.__db.b();
        this.__db.c();
        try {
            this.__deletionAdapterOfMapFile.h(intHolder);
            this.__db.A();
        }
        finally {
            this.__db.g();
        }
    }
    
    // The whole list goes through the INSERT OR REPLACE statement inside one bracket. A throw
    // partway through skips A(), so none of the list is kept.
    @Override
    public void insertMapFiles(final List<MapFile> list) {
        this.__db.b();
        this.__db.c();
        try {
            this.__insertionAdapterOfMapFile.h(list);
            this.__db.A();
        }
        finally {
            this.__db.g();
        }
    }
    
    // Runs the INSERT OR REPLACE statement for one MapFile and returns the long produced by j()
    // for that write.
    @Override
    public long getFileSize(final MapFile mapFile) {
        this.__db.b();
        this.__db.c();
        try {
            final long rowId = this.__insertionAdapterOfMapFile.j(mapFile);
            this.__db.A();
            return rowId;
        }
        finally {
            this.__db.g();
        }
    }
    
    // Runs the recycle_flag UPDATE for one CountFlag, not the INSERT statement. If no row has
    // file_id equal to count, no row changes.
    @Override
    public void insertMapFileRecord(final CountFlag countFlag) {
        this.__db.b();
        this.__db.c();
        try {
            this.__updateAdapterOfCountFlagAsRecycleFlag.h(countFlag);
            this.__db.A();
        }
        finally {
            this.__db.g();
        }
    }
    
    // Sets recycle_flag on rows whose cloud path equals the argument exactly; there is no prefix
    // match, so child paths are untouched. A null path changes no row.
    @Override
    public void markRecycledByPath(final String cloudPath) {
        this.__db.b();
        final k_2 statement = this.__preparedStmtOfMarkRecycledByPath.a();
        if (cloudPath == null) {
            statement.f0(1);
        }
        else {
            statement.m(1, cloudPath);
        }
        // The statement is filled before c() and passed back through f() after g(), in every
        // outcome.
        this.__db.c();
        try {
            statement.p();
            this.__db.A();
        }
        finally {
            this.__db.g();
            this.__preparedStmtOfMarkRecycledByPath.f(statement);
        }
    }
    
    // Rewrites cloud paths through the REPLACE/LIKE statement. oldPath fills positions 1 and 3 and
    // newPath fills position 2, matching REPLACE(path, old, new) and LIKE old || '%'. If oldPath
    // is null, the LIKE operand is NULL and no row matches.
    @Override
    public void moveFile(final String oldPath, final String newPath) {
        this.__db.b();
        final k_2 statement = this.__preparedStmtOfReplacePath.a();
        if (oldPath == null) {
            statement.f0(1);
        }
        else {
            statement.m(1, oldPath);
        }
        if (newPath == null) {
            statement.f0(2);
        }
        else {
            statement.m(2, newPath);
        }
        // Position 3 takes oldPath again because the SQL names the old path twice. Keep positions
        // 1 and 3 in step if either changes.
        if (oldPath == null) {
            statement.f0(3);
        }
        else {
            statement.m(3, oldPath);
        }
        this.__db.c();
        try {
            statement.p();
            this.__db.A();
        }
        finally {
            this.__db.g();
            this.__preparedStmtOfReplacePath.f(statement);
        }
    }
    
    // The arguments arrive as (old, new), but the SQL needs new at position 1 (SET) and old at
    // position 2 (WHERE). For example, replaceShareId(7, 9) turns every share_id 7 into 9 across
    // all users. If old equals new, the update still matches rows but the values stay the same.
    @Override
    public void replaceShareId(final int oldShareId, final int newShareId) {
        this.__db.b();
        final k_2 statement = this.__preparedStmtOfReplaceShareId.a();
        // Position 1 is the SET value, so newShareId goes first here, the reverse of the argument
        // order.
        statement.D(1, (long)newShareId);
        statement.D(2, (long)oldShareId);
        this.__db.c();
        try {
            statement.p();
            this.__db.A();
        }
        finally {
            this.__db.g();
            this.__preparedStmtOfReplaceShareId.f(statement);
        }
    }
    
    // Full-row update keyed by mapFile.fileId. If no row has that id, nothing is written and no
    // row is added.
    @Override
    public void update(final MapFile mapFile) {
        this.__db.b();
        this.__db.c();
        try {
            this.__updateAdapterOfMapFile.h(mapFile);
            this.__db.A();
        }
        finally {
            this.__db.g();
        }
    }
    
    // Each element updates its own row by fileId inside one bracket. A throw on any element skips
    // A() for the whole list.
    @Override
    public void updateAll(final List<MapFile> list) {
        this.__db.b();
        this.__db.c();
        try {
            this.__updateAdapterOfMapFile.i(list);
            this.__db.A();
        }
        finally {
            this.__db.g();
        }
    }
    
    // Each TimestampFlag updates recent_flag on the row whose file_id equals its timestamp.
    @Override
    public void updateRecentFlags(final List<TimestampFlag> list) {
        this.__db.b();
        this.__db.c();
        try {
            this.__updateAdapterOfTimestampFlag.i(list);
            this.__db.A();
        }
        finally {
            this.__db.g();
        }
    }
    
    // Each TimedEntry updates four flag and time columns on the row whose file_id equals its
    // timestamp.
    @Override
    public void updateFlags(final List<TimedEntry> list) {
        this.__db.b();
        this.__db.c();
        try {
            this.__updateAdapterOfTimedEntry.i(list);
            this.__db.A();
        }
        finally {
            this.__db.g();
        }
    }
    
    // Each CountFlag updates recycle_flag on the row whose file_id equals its count.
    @Override
    public void updateRecycleFlags(final List<CountFlag> list) {
        this.__db.b();
        this.__db.c();
        try {
            this.__updateAdapterOfCountFlagAsRecycleFlag.i(list);
            this.__db.A();
        }
        finally {
            this.__db.g();
        }
    }
    
    // Each IntFlag updates del_flag on the row whose file_id equals its count.
    @Override
    public void updateDelFlags(final List<IntFlag> list) {
        this.__db.b();
        this.__db.c();
        try {
            this.__updateAdapterOfIntFlagAsDelFlag.i(list);
            this.__db.A();
        }
        finally {
            this.__db.g();
        }
    }
    
    // Sets share_id on rows whose cloud path matches exactly. shareId fills position 1 and the
    // path fills position 2, the reverse of the argument order. A null path compares with = NULL
    // and changes no row.
    @Override
    public void updateShareIdByPath(final String cloudPath, final int shareId) {
        this.__db.b();
        final k_2 statement = this.__preparedStmtOfUpdateShareIdByPath.a();
        statement.D(1, (long)shareId);
        if (cloudPath == null) {
            statement.f0(2);
        }
        else {
            statement.m(2, cloudPath);
        }
        this.__db.c();
        try {
            statement.p();
            this.__db.A();
        }
        finally {
            this.__db.g();
            this.__preparedStmtOfUpdateShareIdByPath.f(statement);
        }
    }
    
    // Same layout as updateShareIdByPath: workId fills position 1 and the path fills position 2. A
    // null path changes no row.
    @Override
    public void updateWorkIdByPath(final String cloudPath, final int workId) {
        this.__db.b();
        final k_2 statement = this.__preparedStmtOfUpdateWorkIdByPath.a();
        statement.D(1, (long)workId);
        if (cloudPath == null) {
            statement.f0(2);
        }
        else {
            statement.m(2, cloudPath);
        }
        this.__db.c();
        try {
            statement.p();
            this.__db.A();
        }
        finally {
            this.__db.g();
            this.__preparedStmtOfUpdateWorkIdByPath.f(statement);
        }
    }
    
    @Override
    public void clearWorkId(final int value) {
        this.__db.b();
        final k_2 statement = this.__preparedStmtOfClearWorkId.a();
        // Bound against file_cloud_path.
        statement.D(1, (long)value);
        this.__db.c();
        try {
            statement.p();
            this.__db.A();
        }
        finally {
            this.__db.g();
            this.__preparedStmtOfClearWorkId.f(statement);
        }
    }
}
