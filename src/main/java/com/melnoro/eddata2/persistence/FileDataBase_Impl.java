/*
 * Room database implementation for three tables, MapFile, LocalFileRecord and User, at schema
 * version 2. createOpenHelper wires a RoomOpenHelper delegate that creates, drops, validates and
 * opens the schema, and forwards each lifecycle event to every element of mCallbacks. Its open
 * hook stores the connection in mDatabase and starts the invalidation tracker built by
 * createInvalidationTracker. The three DAO getters build their implementation lazily on first call
 * and share that one object afterwards. clearAllTables empties all three tables in one transaction
 * and then compacts the file.
 */
package com.melnoro.eddata2.persistence;

import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import app.db.migration.AddCloudColumnsMigration;
import app.mapfile.dao.DownloadRecordDao;
import app.mapfile.dao.FileRecordDao;
import app.mapfile.dao.FileRecordDaoAltImpl;
import app.mapfile.dao.MapFileDao;
import app.mapfile.dao.MapFileDaoImpl;
import app.mapfile.dao.UserDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class FileDataBase_Impl extends FileDataBase {
    /**
     * Each DAO field starts null and is filled once by its getter below. volatile lets the
     * unlocked first read in a getter see a fully constructed object that another thread
     * published.
     */
    public volatile MapFileDao mapFileDao;
    public volatile FileRecordDao localFileRecordDao;
    public volatile DownloadRecordDao userDao;
    @Override
    public void clearAllTables() {
        // Room throws here when called on the main thread unless main-thread queries were allowed
        // in the configuration, so a wrong-thread call fails before any data is touched.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The three DELETEs share one transaction. Either every table is emptied or, if one
            // statement throws, none are.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `MapFile`");
            _db.execSQL("DELETE FROM `LocalFileRecord`");
            _db.execSQL("DELETE FROM `User`");
            super.setTransactionSuccessful();
        } finally {
            // Being in finally, endTransaction also runs after a failed DELETE. It then rolls
            // back, because setTransactionSuccessful was never reached.
            super.endTransaction();
            // This checkpoint runs whether or not the deletes succeeded. It copies write-ahead-log
            // pages back into the main file before the VACUUM.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction. It is skipped while an outer transaction
            // on this connection is still open, for example when clearAllTables was itself called
            // inside runInTransaction, where the inner endTransaction does not close the outer
            // one.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // The schema has no FTS shadow tables and no views, so both maps are empty. The tracker
        // watches only the three named tables and notifies observers of whichever one changes.
        HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "MapFile","LocalFileRecord","User");
    }

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration _configuration) {
        // Delegate(2) is the schema version. The two strings after the delegate are the identity
        // hash and legacy hash that RoomOpenHelper compares with the value stored in
        // room_master_table, to detect a schema that changed without a version bump.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(_configuration, new RoomOpenHelper.Delegate(2) {
            @Override
            public void createAllTables(final SupportSQLiteDatabase _db) {
                // These column defaults reappear as the expected default strings in
                // onValidateSchema. For example, parent_id's DEFAULT 0 pairs with "0" and
                // dropbox_rev's DEFAULT NULL with "NULL". A default changed here but not there
                // makes validation report a mismatch.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `MapFile` (`file_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `parent_id` INTEGER NOT NULL DEFAULT 0, `file_cloud_id` TEXT, `file_cloud_path` TEXT, `file_display_name` TEXT, `file_cloud_size` INTEGER NOT NULL, `file_type` INTEGER NOT NULL, `encrypt` INTEGER NOT NULL, `etag` TEXT, `user_id` INTEGER NOT NULL, `file_local_path` TEXT, `recycle_flag` INTEGER NOT NULL, `recent_flag` INTEGER NOT NULL, `del_flag` INTEGER NOT NULL, `modify_time` INTEGER NOT NULL, `create_time` INTEGER NOT NULL DEFAULT ('Created at'), `update_time` INTEGER NOT NULL DEFAULT ('Created at' || CURRENT_TIMESTAMP), `work_id` INTEGER NOT NULL, `share_id` INTEGER NOT NULL, `opened_at` TEXT, `dropbox_rev` TEXT DEFAULT NULL, `cloud_type` INTEGER NOT NULL DEFAULT 0)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_MapFile_parent_id` ON `MapFile` (`parent_id`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_MapFile_file_cloud_id` ON `MapFile` (`file_cloud_id`)");
                // Unique index: a second row with the same non-null file_cloud_path violates the
                // constraint on insert or update. SQLite still allows several rows whose path is
                // NULL.
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_MapFile_file_cloud_path` ON `MapFile` (`file_cloud_path`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_MapFile_modify_time` ON `MapFile` (`modify_time`)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `LocalFileRecord` (`local_file_record_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `file_id` INTEGER NOT NULL, `file_local_path` TEXT, `file_total_size` INTEGER NOT NULL, `etag` TEXT, `download_state` INTEGER NOT NULL, `del_flag` INTEGER NOT NULL, `create_time` INTEGER NOT NULL, `update_time` INTEGER NOT NULL, `modify_flag` INTEGER NOT NULL)");
                // This unique index allows at most one LocalFileRecord row per file_id.
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_LocalFileRecord_file_id` ON `LocalFileRecord` (`file_id`)");
                // user_id is the primary key without AUTOINCREMENT. Each row is stored under the
                // id it is inserted with, and a second insert with that id conflicts.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `User` (`user_id` INTEGER NOT NULL, `user_name` TEXT, `nick_name` TEXT, `user_token` TEXT, `user_avatar` TEXT, `user_avatar_url` TEXT, `user_reg_time` INTEGER NOT NULL, `user_max_storage` INTEGER NOT NULL, `user_used_storage` INTEGER NOT NULL, `user_activation` INTEGER NOT NULL, `user_email` TEXT, `user_mobile` TEXT, `user_qq_token` TEXT, `user_wechat` TEXT, `user_weibo` TEXT, `user_facebook` TEXT, `user_twitter` TEXT, `user_buy_deadtime` INTEGER NOT NULL, `user_lang` TEXT, `user_country` TEXT, `user_region` TEXT, `user_sex` TEXT, `user_birthday` TEXT, `user_check_in` TEXT, PRIMARY KEY(`user_id`))");
                // room_master_table holds a single row, id 42, whose hash RoomOpenHelper reads on
                // later opens to check the stored schema against this code.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '58650fb8f968ca66467b7030a6fb967a')");
            }

            @Override
            public void dropAllTables(final SupportSQLiteDatabase _db) {
                // The three tables are dropped before each mCallbacks element's b runs, so those calls
                // see the database without them.
                _db.execSQL("DROP TABLE IF EXISTS `MapFile`");
                _db.execSQL("DROP TABLE IF EXISTS `LocalFileRecord`");
                _db.execSQL("DROP TABLE IF EXISTS `User`");
                // A null mCallbacks means there is nothing to notify. The same holds in the two methods
                // below.
                if (FileDataBase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = FileDataBase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        FileDataBase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            public void onCreate(final SupportSQLiteDatabase _db) {
                // RoomOpenHelper calls this right after createAllTables on a new file, so each
                // callback already sees the finished tables.
                if (FileDataBase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = FileDataBase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        FileDataBase_Impl.this.mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(final SupportSQLiteDatabase _db) {
                // The handle is stored in a before r and the mCallbacks calls run, so both already see it
                // set.
                FileDataBase_Impl.this.mDatabase = _db;
                // Sets up change tracking on this connection for the three tables listed in
                // createInvalidationTracker. Without it, observers would not hear of writes.
                FileDataBase_Impl.this.internalInitInvalidationTracker(_db);
                if (FileDataBase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = FileDataBase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        FileDataBase_Impl.this.mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPostMigrate(final SupportSQLiteDatabase _db) {
            }

            @Override
            public void onPreMigrate(final SupportSQLiteDatabase _db) {
                // Removes the triggers Room uses to keep FTS tables in sync, before any migration
                // step runs. None of the three tables here is an FTS table.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase _db) {
                // Builds the expected shape of each table, reads the actual one with
                // TableInfo.read and returns at the first mismatch, so later tables go unchecked
                // once one fails. Column arguments are name, SQL type, not-null flag, position in
                // the primary key (1 for file_id, 0 for every non-key column), expected default
                // text and where the column definition came from.
                final HashMap<String, TableInfo.Column> _columnsMapFile = new HashMap<String, TableInfo.Column>(22);
                _columnsMapFile.put("file_id", new TableInfo.Column("file_id", "INTEGER", true, 1, null, 1));
                _columnsMapFile.put("parent_id", new TableInfo.Column("parent_id", "INTEGER", true, 0, "0", 1));
                _columnsMapFile.put("file_cloud_id", new TableInfo.Column("file_cloud_id", "TEXT", false, 0, null, 1));
                _columnsMapFile.put("file_cloud_path", new TableInfo.Column("file_cloud_path", "TEXT", false, 0, null, 1));
                _columnsMapFile.put("file_display_name", new TableInfo.Column("file_display_name", "TEXT", false, 0, null, 1));
                _columnsMapFile.put("file_cloud_size", new TableInfo.Column("file_cloud_size", "INTEGER", true, 0, null, 1));
                _columnsMapFile.put("file_type", new TableInfo.Column("file_type", "INTEGER", true, 0, null, 1));
                _columnsMapFile.put("encrypt", new TableInfo.Column("encrypt", "INTEGER", true, 0, null, 1));
                _columnsMapFile.put("etag", new TableInfo.Column("etag", "TEXT", false, 0, null, 1));
                _columnsMapFile.put("user_id", new TableInfo.Column("user_id", "INTEGER", true, 0, null, 1));
                _columnsMapFile.put("file_local_path", new TableInfo.Column("file_local_path", "TEXT", false, 0, null, 1));
                _columnsMapFile.put("recycle_flag", new TableInfo.Column("recycle_flag", "INTEGER", true, 0, null, 1));
                _columnsMapFile.put("recent_flag", new TableInfo.Column("recent_flag", "INTEGER", true, 0, null, 1));
                _columnsMapFile.put("del_flag", new TableInfo.Column("del_flag", "INTEGER", true, 0, null, 1));
                _columnsMapFile.put("modify_time", new TableInfo.Column("modify_time", "INTEGER", true, 0, null, 1));
                // The two expected timestamp defaults are kept exactly as the CREATE TABLE text
                // gives them, parentheses included, so the comparison with what the database
                // reports lines up.
                _columnsMapFile.put("create_time", new TableInfo.Column("create_time", "INTEGER", true, 0, "('Created at')", 1));
                _columnsMapFile.put("update_time", new TableInfo.Column("update_time", "INTEGER", true, 0, "('Created at' || CURRENT_TIMESTAMP)", 1));
                _columnsMapFile.put("work_id", new TableInfo.Column("work_id", "INTEGER", true, 0, null, 1));
                _columnsMapFile.put("share_id", new TableInfo.Column("share_id", "INTEGER", true, 0, null, 1));
                _columnsMapFile.put("opened_at", new TableInfo.Column("opened_at", "TEXT", false, 0, null, 1));
                _columnsMapFile.put("dropbox_rev", new TableInfo.Column("dropbox_rev", "TEXT", false, 0, "NULL", 1));
                _columnsMapFile.put("cloud_type", new TableInfo.Column("cloud_type", "INTEGER", true, 0, "0", 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysMapFile = new HashSet<TableInfo.ForeignKey>(0);
                // Four indices are expected. Only index_MapFile_file_cloud_path has the unique
                // flag set to true, matching the UNIQUE INDEX created above.
                final HashSet<TableInfo.Index> _indicesMapFile = new HashSet<TableInfo.Index>(4);
                _indicesMapFile.add(new TableInfo.Index("index_MapFile_parent_id", false, Arrays.asList("parent_id"), Arrays.asList("ASC")));
                _indicesMapFile.add(new TableInfo.Index("index_MapFile_file_cloud_id", false, Arrays.asList("file_cloud_id"), Arrays.asList("ASC")));
                _indicesMapFile.add(new TableInfo.Index("index_MapFile_file_cloud_path", true, Arrays.asList("file_cloud_path"), Arrays.asList("ASC")));
                _indicesMapFile.add(new TableInfo.Index("index_MapFile_modify_time", false, Arrays.asList("modify_time"), Arrays.asList("ASC")));
                final TableInfo _infoMapFile = new TableInfo("MapFile", _columnsMapFile, _foreignKeysMapFile, _indicesMapFile);
                // TableInfo.read describes the table as it exists on disk: columns, foreign keys
                // and indices. A missing column, a changed type or default, or a different index
                // all make equals false.
                final TableInfo _existingMapFile = TableInfo.read(_db, "MapFile");
                if (!_infoMapFile.equals(_existingMapFile)) {
                    // The message names the table and its entity class, then prints the expected
                    // and found shapes one after the other, to help spot where a migration left
                    // the schema out of step.
                    return new RoomOpenHelper.ValidationResult(false, "MapFile(com.melnoro.eddata2.entity.MapFile).\n"
                            + " Expected:\n" + _infoMapFile + "\n"
                            + " Found:\n" + _existingMapFile);
                }
                final HashMap<String, TableInfo.Column> _columnsLocalFileRecord = new HashMap<String, TableInfo.Column>(10);
                _columnsLocalFileRecord.put("local_file_record_id", new TableInfo.Column("local_file_record_id", "INTEGER", true, 1, null, 1));
                _columnsLocalFileRecord.put("file_id", new TableInfo.Column("file_id", "INTEGER", true, 0, null, 1));
                _columnsLocalFileRecord.put("file_local_path", new TableInfo.Column("file_local_path", "TEXT", false, 0, null, 1));
                _columnsLocalFileRecord.put("file_total_size", new TableInfo.Column("file_total_size", "INTEGER", true, 0, null, 1));
                _columnsLocalFileRecord.put("etag", new TableInfo.Column("etag", "TEXT", false, 0, null, 1));
                _columnsLocalFileRecord.put("download_state", new TableInfo.Column("download_state", "INTEGER", true, 0, null, 1));
                _columnsLocalFileRecord.put("del_flag", new TableInfo.Column("del_flag", "INTEGER", true, 0, null, 1));
                _columnsLocalFileRecord.put("create_time", new TableInfo.Column("create_time", "INTEGER", true, 0, null, 1));
                _columnsLocalFileRecord.put("update_time", new TableInfo.Column("update_time", "INTEGER", true, 0, null, 1));
                _columnsLocalFileRecord.put("modify_flag", new TableInfo.Column("modify_flag", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysLocalFileRecord = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesLocalFileRecord = new HashSet<TableInfo.Index>(1);
                // Unique, to mirror the one-record-per-file_id index in createAllTables. A
                // non-unique index of the same name would fail this check.
                _indicesLocalFileRecord.add(new TableInfo.Index("index_LocalFileRecord_file_id", true, Arrays.asList("file_id"), Arrays.asList("ASC")));
                final TableInfo _infoLocalFileRecord = new TableInfo("LocalFileRecord", _columnsLocalFileRecord, _foreignKeysLocalFileRecord, _indicesLocalFileRecord);
                final TableInfo _existingLocalFileRecord = TableInfo.read(_db, "LocalFileRecord");
                if (!_infoLocalFileRecord.equals(_existingLocalFileRecord)) {
                    return new RoomOpenHelper.ValidationResult(false, "LocalFileRecord(com.melnoro.eddata2.entity.DownloadRecord).\n"
                            + " Expected:\n" + _infoLocalFileRecord + "\n"
                            + " Found:\n" + _existingLocalFileRecord);
                }
                final HashMap<String, TableInfo.Column> _columnsUser = new HashMap<String, TableInfo.Column>(24);
                _columnsUser.put("user_id", new TableInfo.Column("user_id", "INTEGER", true, 1, null, 1));
                _columnsUser.put("user_name", new TableInfo.Column("user_name", "TEXT", false, 0, null, 1));
                _columnsUser.put("nick_name", new TableInfo.Column("nick_name", "TEXT", false, 0, null, 1));
                _columnsUser.put("user_token", new TableInfo.Column("user_token", "TEXT", false, 0, null, 1));
                _columnsUser.put("user_avatar", new TableInfo.Column("user_avatar", "TEXT", false, 0, null, 1));
                _columnsUser.put("user_avatar_url", new TableInfo.Column("user_avatar_url", "TEXT", false, 0, null, 1));
                _columnsUser.put("user_reg_time", new TableInfo.Column("user_reg_time", "INTEGER", true, 0, null, 1));
                _columnsUser.put("user_max_storage", new TableInfo.Column("user_max_storage", "INTEGER", true, 0, null, 1));
                _columnsUser.put("user_used_storage", new TableInfo.Column("user_used_storage", "INTEGER", true, 0, null, 1));
                _columnsUser.put("user_activation", new TableInfo.Column("user_activation", "INTEGER", true, 0, null, 1));
                _columnsUser.put("user_email", new TableInfo.Column("user_email", "TEXT", false, 0, null, 1));
                _columnsUser.put("user_mobile", new TableInfo.Column("user_mobile", "TEXT", false, 0, null, 1));
                _columnsUser.put("user_qq_token", new TableInfo.Column("user_qq_token", "TEXT", false, 0, null, 1));
                _columnsUser.put("user_wechat", new TableInfo.Column("user_wechat", "TEXT", false, 0, null, 1));
                _columnsUser.put("user_weibo", new TableInfo.Column("user_weibo", "TEXT", false, 0, null, 1));
                _columnsUser.put("user_facebook", new TableInfo.Column("user_facebook", "TEXT", false, 0, null, 1));
                _columnsUser.put("user_twitter", new TableInfo.Column("user_twitter", "TEXT", false, 0, null, 1));
                _columnsUser.put("user_buy_deadtime", new TableInfo.Column("user_buy_deadtime", "INTEGER", true, 0, null, 1));
                _columnsUser.put("user_lang", new TableInfo.Column("user_lang", "TEXT", false, 0, null, 1));
                _columnsUser.put("user_country", new TableInfo.Column("user_country", "TEXT", false, 0, null, 1));
                _columnsUser.put("user_region", new TableInfo.Column("user_region", "TEXT", false, 0, null, 1));
                _columnsUser.put("user_sex", new TableInfo.Column("user_sex", "TEXT", false, 0, null, 1));
                _columnsUser.put("user_birthday", new TableInfo.Column("user_birthday", "TEXT", false, 0, null, 1));
                _columnsUser.put("user_check_in", new TableInfo.Column("user_check_in", "TEXT", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysUser = new HashSet<TableInfo.ForeignKey>(0);
                // User has no secondary index, so the expected index set is empty.
                final HashSet<TableInfo.Index> _indicesUser = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoUser = new TableInfo("User", _columnsUser, _foreignKeysUser, _indicesUser);
                final TableInfo _existingUser = TableInfo.read(_db, "User");
                if (!_infoUser.equals(_existingUser)) {
                    return new RoomOpenHelper.ValidationResult(false, "User(com.melnoro.eddata2.entity.MMUser).\n"
                            + " Expected:\n" + _infoUser + "\n"
                            + " Found:\n" + _existingUser);
                }
                // Reached only when all three tables match.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "58650fb8f968ca66467b7030a6fb967a", "4032dad0c56c7646734cff8a6eeae481");
        // The helper is built from the configuration's context and name, with the RoomOpenHelper
        // as its callback, so create, upgrade and open events on the file all pass through the
        // delegate above. The configuration's factory chooses the SQLite helper implementation.
        final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(_configuration.context);
        _sqliteConfigBuilder.name(_configuration.name);
        _sqliteConfigBuilder.callback(_openCallback);
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
        final SupportSQLiteOpenHelper _helper = _configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public List<Migration> getAutoMigrations(final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        // Returns exactly one auto-migration and ignores the spec map. This fits
        // getRequiredAutoMigrationSpecs below, which asks for no spec classes.
        return Arrays.asList(new AddCloudColumnsMigration());
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // An empty set means no AutoMigrationSpec instance has to be registered for this database.
        final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Each DAO type is keyed to the converter list its implementation class reports. Room
        // checks these against the converters given to the builder, so a converter listed here but
        // not provided fails at initialisation.
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(MapFileDao.class, MapFileDaoImpl.getRequiredConverters());
        _typeConvertersMap.put(FileRecordDao.class, FileRecordDaoAltImpl.getRequiredConverters());
        _typeConvertersMap.put(DownloadRecordDao.class, UserDaoImpl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    public MapFileDao fileDao() {
        // Double-checked locking. The fast path reads the volatile field without a lock. The
        // second null check inside synchronized(this) stops two threads that both saw null from
        // each building an implementation. The two getters below follow the same pattern on the
        // same lock.
        if (mapFileDao != null) {
            return mapFileDao;
        } else {
            synchronized(this) {
                if(mapFileDao == null) {
                    mapFileDao = new MapFileDaoImpl(this);
                }
                return mapFileDao;
            }
        }
    }

    @Override
    public FileRecordDao recordDao() {
        if (localFileRecordDao != null) {
            return localFileRecordDao;
        } else {
            synchronized(this) {
                if(localFileRecordDao == null) {
                    // FileRecordDao is served by FileRecordDaoAltImpl, the same class whose
                    // converters are registered for FileRecordDao in getRequiredTypeConverters.
                    localFileRecordDao = new FileRecordDaoAltImpl(this);
                }
                return localFileRecordDao;
            }
        }
    }

    @Override
    public DownloadRecordDao userDao() {
        if (userDao != null) {
            return userDao;
        } else {
            synchronized(this) {
                if(userDao == null) {
                    // The userDao field has type DownloadRecordDao and is backed by UserDaoImpl.
                    // This matches the converter entry keyed by DownloadRecordDao.
                    userDao = new UserDaoImpl(this);
                }
                return userDao;
            }
        }
    }
}
