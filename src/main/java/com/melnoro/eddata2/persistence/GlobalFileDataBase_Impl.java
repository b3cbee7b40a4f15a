/*
 * Implements a Room database over three tables, MapFile, LocalFileRecord and User, at schema
 * version 2. createOpenHelper passes a RoomOpenHelper delegate to the configured SQLite helper
 * factory; the delegate creates, drops, opens and validates those tables.
 * createInvalidationTracker watches the same three tables. The three DAO getters each lazily build
 * a single DAO instance, using this object's monitor as the lock. getRequiredTypeConverters
 * reports the converter classes those DAO implementations need, and clearAllTables empties the
 * tables in one transaction and then compacts the file.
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

import app.mapfile.dao.DownloadRecordDao;
import app.mapfile.dao.FileRecordDao;
import app.mapfile.dao.LocalFileRecordDao;
import app.mapfile.dao.MapFileDao;
import app.mapfile.dao.MapFileDaoImpl2;
import app.mapfile.dao.UserDaoImpl2;
import app.db.migration.RebuildMapFileMigration;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each instance holds its own three DAO caches, all guarded by synchronizing on the instance
 * itself.
 */
public final class GlobalFileDataBase_Impl extends GlobalFileDataBase {
  /**
   * Volatile so that a thread reading this field without the lock sees a fully built DAO; it is
   * written at most once, inside the lock in getMapFileDao().
   */
  public volatile MapFileDao cachedFileDao;

  /**
   * Cache for getLocalFileRecordDao(), written once under the lock and volatile for the same
   * reason as cachedFileDao.
   */
  public volatile FileRecordDao cachedLocalFileRecordDao;

  /**
   * Cache for getUserDao(), holding the UserDaoImpl2 instance once built; written only inside the
   * lock on this object.
   */
  public volatile DownloadRecordDao cachedUserDao;

  @Override
  public void clearAllTables() {
    // Room rejects this call on the main thread unless the builder allowed main-thread queries,
    // because the deletes and VACUUM below run synchronously.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The three deletes share one transaction: if any DELETE throws, setTransactionSuccessful()
      // is skipped and endTransaction() rolls back, so the tables are emptied all together or not
      // at all.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `MapFile`");
      _db.execSQL("DELETE FROM `LocalFileRecord`");
      _db.execSQL("DELETE FROM `User`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs in finally, even after a failed delete. The checkpoint copies write-ahead-log pages
      // into the main file, and the returned cursor is closed at once because only the side effect
      // is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside an open transaction, so compaction is skipped when a caller's
      // outer transaction is still active after endTransaction().
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // No FTS shadow tables and no views exist in this schema, so both maps stay empty and only the
    // three named tables are tracked; a write to any of them notifies observers of that table.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "MapFile","LocalFileRecord","User");
  }

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 2 passed to the delegate is the schema version. The first hash string after the
    // delegate must equal the one createAllTables stores in room_master_table, and RoomOpenHelper
    // compares the two on open to detect a database built from a different schema.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      // Creates all tables and indices of schema version 2.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The DEFAULT texts in this statement must match the default strings given in onValidateSchema() exactly,
        // since onValidateSchema() compares the expected layout with the stored one and fails on any difference.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MapFile` (`file_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `parent_id` INTEGER NOT NULL DEFAULT 0, `file_cloud_id` TEXT, `file_cloud_path` TEXT, `file_display_name` TEXT, `file_cloud_size` INTEGER NOT NULL, `file_type` INTEGER NOT NULL, `encrypt` INTEGER NOT NULL, `etag` TEXT, `user_id` INTEGER NOT NULL, `file_local_path` TEXT, `recycle_flag` INTEGER NOT NULL, `recent_flag` INTEGER NOT NULL, `del_flag` INTEGER NOT NULL, `modify_time` INTEGER NOT NULL, `create_time` INTEGER NOT NULL DEFAULT ('Created at'), `update_time` INTEGER NOT NULL DEFAULT ('Created at' || CURRENT_TIMESTAMP), `work_id` INTEGER NOT NULL, `share_id` INTEGER NOT NULL, `opened_at` TEXT, `dropbox_rev` TEXT DEFAULT NULL, `cloud_type` INTEGER NOT NULL DEFAULT 0)");
        // Four MapFile indices are created. Only the one on file_cloud_path is UNIQUE, so a second
        // row with the same non-null cloud path is rejected.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_MapFile_parent_id` ON `MapFile` (`parent_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_MapFile_file_cloud_id` ON `MapFile` (`file_cloud_id`)");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_MapFile_file_cloud_path` ON `MapFile` (`file_cloud_path`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_MapFile_modify_time` ON `MapFile` (`modify_time`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `LocalFileRecord` (`local_file_record_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `file_id` INTEGER NOT NULL, `file_local_path` TEXT, `file_total_size` INTEGER NOT NULL, `etag` TEXT, `download_state` INTEGER NOT NULL, `del_flag` INTEGER NOT NULL, `create_time` INTEGER NOT NULL, `update_time` INTEGER NOT NULL, `modify_flag` INTEGER NOT NULL)");
        // The unique index allows at most one LocalFileRecord row per file_id value.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_LocalFileRecord_file_id` ON `LocalFileRecord` (`file_id`)");
        // User declares its primary key in a separate PRIMARY KEY clause without AUTOINCREMENT,
        // unlike the other two tables.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `User` (`user_id` INTEGER NOT NULL, `user_name` TEXT, `nick_name` TEXT, `user_token` TEXT, `user_avatar` TEXT, `user_avatar_url` TEXT, `user_reg_time` INTEGER NOT NULL, `user_max_storage` INTEGER NOT NULL, `user_used_storage` INTEGER NOT NULL, `user_activation` INTEGER NOT NULL, `user_email` TEXT, `user_mobile` TEXT, `user_qq_token` TEXT, `user_wechat` TEXT, `user_weibo` TEXT, `user_facebook` TEXT, `user_twitter` TEXT, `user_buy_deadtime` INTEGER NOT NULL, `user_lang` TEXT, `user_country` TEXT, `user_region` TEXT, `user_sex` TEXT, `user_birthday` TEXT, `user_check_in` TEXT, PRIMARY KEY(`user_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id 42 combined with INSERT OR REPLACE keeps a single row in room_master_table,
        // even when this method runs again after dropAllTables.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '58650fb8f968ca66467b7030a6fb967a')");
      }

      // Drops all tables and notifies the registered callbacks.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the three entity tables are dropped. Because the create statements use IF NOT
        // EXISTS and the master row uses INSERT OR REPLACE, createAllTables can rebuild everything
        // afterwards.
        _db.execSQL("DROP TABLE IF EXISTS `MapFile`");
        _db.execSQL("DROP TABLE IF EXISTS `LocalFileRecord`");
        _db.execSQL("DROP TABLE IF EXISTS `User`");
        // mCallbacks is null when no callbacks were registered, so each loop is guarded; callbacks
        // are invoked in list order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Notifies the registered callbacks that the database was created.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Stores the opened database, sets up invalidation tracking and notifies the callbacks.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The field is assigned before internalInitInvalidationTracker(_db) and the callbacks run, so they all run after it
        // already holds this database.
        GlobalFileDataBase_Impl.this.mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Nothing needs to happen after migrations for this schema.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes Room's FTS sync triggers before migration steps run.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Compares the expected table layouts with the ones found in the database.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Column arguments are name, declared type, NOT NULL flag, position in the primary key (0
        // when not part of it) and default text. For example, file_id is NOT NULL with primary-key
        // position 1 and no default, while parent_id has the default "0".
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
        _columnsMapFile.put("create_time", new TableInfo.Column("create_time", "INTEGER", true, 0, "('Created at')", 1));
        _columnsMapFile.put("update_time", new TableInfo.Column("update_time", "INTEGER", true, 0, "('Created at' || CURRENT_TIMESTAMP)", 1));
        _columnsMapFile.put("work_id", new TableInfo.Column("work_id", "INTEGER", true, 0, null, 1));
        _columnsMapFile.put("share_id", new TableInfo.Column("share_id", "INTEGER", true, 0, null, 1));
        _columnsMapFile.put("opened_at", new TableInfo.Column("opened_at", "TEXT", false, 0, null, 1));
        _columnsMapFile.put("dropbox_rev", new TableInfo.Column("dropbox_rev", "TEXT", false, 0, "NULL", 1));
        _columnsMapFile.put("cloud_type", new TableInfo.Column("cloud_type", "INTEGER", true, 0, "0", 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMapFile = new HashSet<TableInfo.ForeignKey>(0);
        // Index arguments are name, unique flag, column list and sort orders. These four must
        // mirror the CREATE INDEX statements in createAllTables, or validation fails on a freshly
        // created database.
        final HashSet<TableInfo.Index> _indicesMapFile = new HashSet<TableInfo.Index>(4);
        _indicesMapFile.add(new TableInfo.Index("index_MapFile_parent_id", false, Arrays.asList("parent_id"), Arrays.asList("ASC")));
        _indicesMapFile.add(new TableInfo.Index("index_MapFile_file_cloud_id", false, Arrays.asList("file_cloud_id"), Arrays.asList("ASC")));
        _indicesMapFile.add(new TableInfo.Index("index_MapFile_file_cloud_path", true, Arrays.asList("file_cloud_path"), Arrays.asList("ASC")));
        _indicesMapFile.add(new TableInfo.Index("index_MapFile_modify_time", false, Arrays.asList("modify_time"), Arrays.asList("ASC")));
        final TableInfo _infoMapFile = new TableInfo("MapFile", _columnsMapFile, _foreignKeysMapFile, _indicesMapFile);
        // TableInfo.read builds the stored layout from SQLite's table metadata, and equals
        // compares columns, foreign keys and indices, so a changed type, nullability or index
        // makes the tables differ.
        final TableInfo _existingMapFile = TableInfo.read(_db, "MapFile");
        if (!_infoMapFile.equals(_existingMapFile)) {
          // Validation stops at the first table that differs. The message names the table and
          // entity class and prints both layouts, and later tables are not checked.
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
        _indicesLocalFileRecord.add(new TableInfo.Index("index_LocalFileRecord_file_id", true, Arrays.asList("file_id"), Arrays.asList("ASC")));
        final TableInfo _infoLocalFileRecord = new TableInfo("LocalFileRecord", _columnsLocalFileRecord, _foreignKeysLocalFileRecord, _indicesLocalFileRecord);
        final TableInfo _existingLocalFileRecord = TableInfo.read(_db, "LocalFileRecord");
        // The same check for LocalFileRecord, reached only if MapFile matched.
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
        // User declares no indices, so an empty set is expected.
        final HashSet<TableInfo.Index> _indicesUser = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUser = new TableInfo("User", _columnsUser, _foreignKeysUser, _indicesUser);
        final TableInfo _existingUser = TableInfo.read(_db, "User");
        if (!_infoUser.equals(_existingUser)) {
          return new RoomOpenHelper.ValidationResult(false, "User(com.melnoro.eddata2.entity.MMUser).\n"
                  + " Expected:\n" + _infoUser + "\n"
                  + " Found:\n" + _existingUser);
        }
        // Reached only when all three tables matched their expected layouts.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "58650fb8f968ca66467b7030a6fb967a", "4032dad0c56c7646734cff8a6eeae481");
    // The factory receives only the file name and this callback. Through the delegate above,
    // RoomOpenHelper then drives creation, migration, validation and opening.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    _sqliteConfigBuilder.name(configuration.name);
    _sqliteConfigBuilder.callback(_openCallback);
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfigBuilder.build());
  }

  @Override
  public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // The spec map argument is not consulted. The list holds one RebuildMapFileMigration, created
    // anew on each call.
    return Arrays.asList(new Migration[]{new RebuildMapFileMigration()});
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // The set is empty, so no AutoMigrationSpec instances have to be supplied to
    // getAutoMigrations.
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Each DAO interface maps to the list returned by a static method on its implementation class,
    // one entry per DAO that getMapFileDao(), getLocalFileRecordDao() and getUserDao() return.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(MapFileDao.class, MapFileDaoImpl2.getRequiredConverters());
    _typeConvertersMap.put(FileRecordDao.class, LocalFileRecordDao.emptyClassList());
    _typeConvertersMap.put(DownloadRecordDao.class, UserDaoImpl2.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public MapFileDao getMapFileDao() {
    // Unlocked fast path: once the field is set, later calls return it without taking the lock.
    if (cachedFileDao != null) {
      return cachedFileDao;
    } else {
      // The lock is this object, shared with the other two getters, so building one DAO briefly
      // blocks the slow path of the others.
      synchronized(this) {
        // Rechecked inside the lock. If threads A and B both saw null, A builds the DAO first; B
        // then finds the field set and returns A's instance instead of building a second one.
        if(cachedFileDao == null) {
          cachedFileDao = new MapFileDaoImpl2(this);
        }
        return cachedFileDao;
      }
    }
  }

  @Override
  public FileRecordDao getLocalFileRecordDao() {
    // Same double-checked pattern as getMapFileDao(), here building a LocalFileRecordDao.
    if (cachedLocalFileRecordDao != null) {
      return cachedLocalFileRecordDao;
    } else {
      synchronized(this) {
        // Only the first caller to get here with the field still null constructs the
        // LocalFileRecordDao, passing this database.
        if(cachedLocalFileRecordDao == null) {
          cachedLocalFileRecordDao = new LocalFileRecordDao(this);
        }
        return cachedLocalFileRecordDao;
      }
    }
  }

  @Override
  public DownloadRecordDao getUserDao() {
    // Same double-checked pattern as getMapFileDao(), here building a UserDaoImpl2.
    if (cachedUserDao != null) {
      return cachedUserDao;
    } else {
      synchronized(this) {
        // Only the first caller to get here with the field still null constructs the UserDaoImpl2,
        // passing this database.
        if(cachedUserDao == null) {
          cachedUserDao = new UserDaoImpl2(this);
        }
        return cachedUserDao;
      }
    }
  }
}
