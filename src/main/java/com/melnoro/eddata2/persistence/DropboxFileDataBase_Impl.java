/*
 * Room-generated implementation of DropboxFileDataBase that owns three tables, MapFile,
 * LocalFileRecord and User. createOpenHelper hands Room a delegate that creates the schema at
 * version 1, drops it for destructive migration, runs the registered callbacks and checks each
 * table's live structure against an expected description. The two DAO getters each build their DAO
 * at most once per database instance and pass this object to it. clearAllTables empties all three
 * tables together and then compacts the file. The table names are repeated in the create
 * statements, the invalidation tracker, clearAllTables, dropAllTables and validation, so renaming
 * a table means changing every one of these places.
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

import app.mapfile.dao.FileRecordDao;
import app.mapfile.dao.FileRecordDaoImpl;
import app.mapfile.dao.MapFileDao;
import app.mapfile.dao.MapFileDao2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Generated database class with three tables. The schema in the create statements, the table names
 * passed to InvalidationTracker and the column checks in SupportSQLiteDatabase must all describe the same tables.
 */
public final class DropboxFileDataBase_Impl extends DropboxFileDataBase {
    /**
     * Written only inside the synchronized block in getFileDao. It is volatile so that a thread
     * taking the unlocked fast path sees a fully built DAO, not a half-published reference.
     */
    public volatile MapFileDao fileDao;

    /**
     * Lazily built by getFileInfoDao under the same lock and visibility rule as fileDao.
     */
    public volatile FileRecordDao recordDao;

    /**
     * Uses double-checked locking. Once fileDao is set, a call returns it without locking. The
     * first callers race into the synchronized block, where the second null check ensures that
     * only one MapFileDao2 is built and that every caller gets that same instance.
     */
    @Override
    public MapFileDao getFileDao() {
        if (fileDao != null) {
            return fileDao;
        } else {
            // Locks on this database object, which is also the lock getFileInfoDao uses, so the
            // two getters' first calls serialize against each other.
            synchronized(this) {
                if(fileDao == null) {
                    fileDao = new MapFileDao2(this);
                }
                return fileDao;
            }
        }
    }

    /**
     * Follows the same lazy pattern as getFileDao, but builds a FileRecordDaoImpl and stores it in
     * recordDao.
     */
    @Override
    public FileRecordDao getFileInfoDao() {
        if (recordDao != null) {
            return recordDao;
        } else {
            synchronized(this) {
                if(recordDao == null) {
                    recordDao = new FileRecordDaoImpl(this);
                }
                return recordDao;
            }
        }
    }

    /**
     * Room's contract for wiping all data. It must not run on the main thread, and it leaves the
     * schema and room_master_table intact.
     */
    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, unless the database allows main-thread queries,
        // before any connection is opened.
        super.assertNotMainThread();
        // The deletes run directly on this connection, while the transaction is managed through
        // the RoomDatabase methods, which use the same open helper.
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The three deletes either all commit or all roll back. setTransactionSuccessful is
            // reached only if every DELETE succeeds, so a failure in any of them makes
            // endTransaction undo the earlier ones.
            super.beginTransaction();
            // No foreign keys are declared between the tables, so the order of these deletes has
            // no effect on the result.
            _db.execSQL("DELETE FROM `MapFile`");
            _db.execSQL("DELETE FROM `LocalFileRecord`");
            _db.execSQL("DELETE FROM `User`");
            super.setTransactionSuccessful();
        } finally {
            // Ends the transaction on the failure path as well as on success. If this call was
            // nested inside a caller's transaction, only the inner level ends here.
            super.endTransaction();
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite rejects VACUUM inside a transaction. When clearAllTables was called from
            // within an outer transaction that is still open, the file is left uncompacted rather
            // than throwing.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    /**
     * The tracker is told about exactly the three tables. The maps are empty because the schema
     * has no FTS shadow tables and no views.
     */
    @Override
    public InvalidationTracker createInvalidationTracker() {
        HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // These names must match the table names in the create statements. A table missing here
        // would never notify observers of its changes.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "MapFile","LocalFileRecord","User");
    }

    /**
     * Wraps the schema delegate in a RoomOpenHelper and asks the configured factory for the SQLite
     * helper. The delegate is built for version 1. The first hash given to RoomOpenHelper must
     * equal the identity hash written into room_master_table by createAllTables, so that an
     * existing file is recognised as having this schema.
     */
    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // file_id uses AUTOINCREMENT, so SQLite never reuses an id of a deleted row.
                // Columns with a DEFAULT clause get that value when an insert leaves them out, and
                // the default text here must match the default strings in onValidateSchema.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `MapFile` (`file_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `parent_id` INTEGER NOT NULL DEFAULT 0, `file_cloud_id` TEXT, `file_cloud_path` TEXT, `file_display_name` TEXT, `file_cloud_size` INTEGER NOT NULL, `file_type` INTEGER NOT NULL, `encrypt` INTEGER NOT NULL, `etag` TEXT, `user_id` INTEGER NOT NULL, `file_local_path` TEXT, `recycle_flag` INTEGER NOT NULL, `recent_flag` INTEGER NOT NULL, `del_flag` INTEGER NOT NULL, `modify_time` INTEGER NOT NULL, `create_time` INTEGER NOT NULL DEFAULT ('Created at'), `update_time` INTEGER NOT NULL DEFAULT ('Created at' || CURRENT_TIMESTAMP), `work_id` INTEGER NOT NULL, `share_id` INTEGER NOT NULL, `opened_at` TEXT, `dropbox_rev` TEXT DEFAULT NULL, `cloud_type` INTEGER NOT NULL DEFAULT 0)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_MapFile_parent_id` ON `MapFile` (`parent_id`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_MapFile_file_cloud_id` ON `MapFile` (`file_cloud_id`)");
                // This is the only unique index on MapFile. Two rows with the same non-null
                // file_cloud_path are rejected, while rows whose path is NULL do not conflict,
                // because SQLite treats NULLs as distinct.
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_MapFile_file_cloud_path` ON `MapFile` (`file_cloud_path`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_MapFile_modify_time` ON `MapFile` (`modify_time`)");
                // file_id carries a unique index, which allows at most one LocalFileRecord per
                // file_id value.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `LocalFileRecord` (`local_file_record_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `file_id` INTEGER NOT NULL, `file_local_path` TEXT, `file_total_size` INTEGER NOT NULL, `etag` TEXT, `download_state` INTEGER NOT NULL, `del_flag` INTEGER NOT NULL, `create_time` INTEGER NOT NULL, `update_time` INTEGER NOT NULL, `modify_flag` INTEGER NOT NULL)");
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_LocalFileRecord_file_id` ON `LocalFileRecord` (`file_id`)");
                // user_id is a plain primary key without AUTOINCREMENT, so callers supply the id.
                // Inserting an existing id conflicts, unless the DAO chooses a replace strategy.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `User` (`user_id` INTEGER NOT NULL, `user_name` TEXT, `nick_name` TEXT, `user_token` TEXT, `user_avatar` TEXT, `user_avatar_url` TEXT, `user_reg_time` INTEGER NOT NULL, `user_max_storage` INTEGER NOT NULL, `user_used_storage` INTEGER NOT NULL, `user_activation` INTEGER NOT NULL, `user_email` TEXT, `user_mobile` TEXT, `user_qq_token` TEXT, `user_wechat` TEXT, `user_weibo` TEXT, `user_facebook` TEXT, `user_twitter` TEXT, `user_buy_deadtime` INTEGER NOT NULL, `user_lang` TEXT, `user_country` TEXT, `user_region` TEXT, `user_sex` TEXT, `user_birthday` TEXT, `user_check_in` TEXT, PRIMARY KEY(`user_id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE on the fixed id keeps room_master_table at a single row, even
                // when createAllTables runs again on a file that already has one.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '58650fb8f968ca66467b7030a6fb967a')");
            }



            // Drops all three tables, then hands the same connection to every entry of mCallbacks in list
            // order. It does nothing more when mCallbacks is null.
            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `MapFile`");
                _db.execSQL("DROP TABLE IF EXISTS `LocalFileRecord`");
                _db.execSQL("DROP TABLE IF EXISTS `User`");
                if (DropboxFileDataBase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = DropboxFileDataBase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        DropboxFileDataBase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            // Runs the entries of mCallbacks in list order. It is skipped when mCallbacks is null.
            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                if (DropboxFileDataBase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = DropboxFileDataBase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        DropboxFileDataBase_Impl.this.mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            // Field a is set before r and the mCallbacks entries run, so they already see the stored
            // connection.
            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                DropboxFileDataBase_Impl.this.mDatabase = _db;
                DropboxFileDataBase_Impl.this.internalInitInvalidationTracker(_db);
                if (DropboxFileDataBase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = DropboxFileDataBase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        DropboxFileDataBase_Impl.this.mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            // Removes Room's FTS sync triggers before migrations run.
            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                DBUtil.dropFtsSyncTriggers(_db);
            }

            // Nothing needs to happen after migration, since the schema has no FTS tables whose
            // triggers would need recreating.
            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            // Checks MapFile, then LocalFileRecord, then User, and returns at the first mismatch
            // with an Expected/Found message, so later tables are not checked once one fails. The
            // result is a success only when all three match.
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Each Column gives the name, the SQL type, the not-null flag, the position in the
                // primary key (0 when the column is not part of it), the default text and its
                // origin. For example, file_id is INTEGER, not null, key position 1, with no
                // default.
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
                // The default is compared as text, so '(\'Created at\')' here must match the
                // DEFAULT clause in the MapFile create statement character for character, or the
                // check fails.
                _columnsMapFile.put("create_time", new TableInfo.Column("create_time", "INTEGER", true, 0, "('Created at')", 1));
                _columnsMapFile.put("update_time", new TableInfo.Column("update_time", "INTEGER", true, 0, "('Created at' || CURRENT_TIMESTAMP)", 1));
                _columnsMapFile.put("work_id", new TableInfo.Column("work_id", "INTEGER", true, 0, null, 1));
                _columnsMapFile.put("share_id", new TableInfo.Column("share_id", "INTEGER", true, 0, null, 1));
                _columnsMapFile.put("opened_at", new TableInfo.Column("opened_at", "TEXT", false, 0, null, 1));
                // The DDL declares DEFAULT NULL, so the expected default is the string "NULL", not
                // a Java null.
                _columnsMapFile.put("dropbox_rev", new TableInfo.Column("dropbox_rev", "TEXT", false, 0, "NULL", 1));
                _columnsMapFile.put("cloud_type", new TableInfo.Column("cloud_type", "INTEGER", true, 0, "0", 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysMapFile = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesMapFile = new HashSet<TableInfo.Index>(4);
                _indicesMapFile.add(new TableInfo.Index("index_MapFile_parent_id", false, Arrays.asList("parent_id"), Arrays.asList("ASC")));
                _indicesMapFile.add(new TableInfo.Index("index_MapFile_file_cloud_id", false, Arrays.asList("file_cloud_id"), Arrays.asList("ASC")));
                _indicesMapFile.add(new TableInfo.Index("index_MapFile_file_cloud_path", true, Arrays.asList("file_cloud_path"), Arrays.asList("ASC")));
                _indicesMapFile.add(new TableInfo.Index("index_MapFile_modify_time", false, Arrays.asList("modify_time"), Arrays.asList("ASC")));
                final TableInfo _infoMapFile = new TableInfo("MapFile", _columnsMapFile, _foreignKeysMapFile, _indicesMapFile);
                // Reads the columns, foreign keys and indices that SQLite actually reports for
                // MapFile on this connection.
                final TableInfo _existingMapFile = TableInfo.read(_db, "MapFile");
                // TableInfo equality covers the table name, columns, foreign keys and indices. An
                // index that is added to the DDL but not listed here, or the other way round, also
                // counts as a mismatch.
                if (!_infoMapFile.equals(_existingMapFile)) {
                    return new RoomOpenHelper.ValidationResult(false, "MapFile(com.melnoro.eddata2.entity.MapFile).\n"
                            + " Expected:\n" + _infoMapFile + "\n"
                            + " Found:\n" + _existingMapFile);
                }
                // The initial capacity of 10 equals the number of LocalFileRecord columns put
                // below, just as MapFile uses 22 and User uses 24.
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
                // The unique flag must agree with the UNIQUE keyword in the CREATE INDEX statement
                // for this table.
                final HashSet<TableInfo.Index> _indicesLocalFileRecord = new HashSet<TableInfo.Index>(1);
                _indicesLocalFileRecord.add(new TableInfo.Index("index_LocalFileRecord_file_id", true, Arrays.asList("file_id"), Arrays.asList("ASC")));
                final TableInfo _infoLocalFileRecord = new TableInfo("LocalFileRecord", _columnsLocalFileRecord, _foreignKeysLocalFileRecord, _indicesLocalFileRecord);
                final TableInfo _existingLocalFileRecord = TableInfo.read(_db, "LocalFileRecord");
                if (! _infoLocalFileRecord.equals(_existingLocalFileRecord)) {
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
                // User declares no indices, so the expected set stays empty, and an index created
                // on User by any other path would fail validation.
                final HashSet<TableInfo.Index> _indicesUser = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoUser = new TableInfo("User", _columnsUser, _foreignKeysUser, _indicesUser);
                final TableInfo _existingUser = TableInfo.read(_db, "User");
                if (! _infoUser.equals(_existingUser)) {
                    return new RoomOpenHelper.ValidationResult(false, "User(com.melnoro.eddata2.entity.MMUser).\n"
                            + " Expected:\n" + _infoUser + "\n"
                            + " Found:\n" + _existingUser);
                }
                // Reached only after all three tables compared equal.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "58650fb8f968ca66467b7030a6fb967a", "4032dad0c56c7646734cff8a6eeae481");
        // The helper configuration takes its context and file name from the Room configuration, so
        // the file opened is the one named when the database was built.
        final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
        _sqliteConfigBuilder.name(config.name);
        _sqliteConfigBuilder.callback(_openCallback);
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
        // Which SQLite implementation backs the database is decided by the factory in the
        // configuration, not here.
        return config.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    /**
     * No automatic migrations exist for this database, so the list is always empty.
     */
    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        return Arrays.asList();
    }

    /**
     * Returns a new, empty set because no auto-migration spec classes are needed.
     */
    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    /**
     * Maps each DAO interface to the converter classes its generated implementation declares. Room
     * uses these entries to check that the needed type converters have been supplied.
     */
    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(MapFileDao.class, MapFileDao2.getRequiredConverters());
        _typeConvertersMap.put(FileRecordDao.class, FileRecordDaoImpl.getRequiredConverters());
        return _typeConvertersMap;
    }
}
