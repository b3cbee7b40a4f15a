package com.melnoro.eddata2.persistence;

import i.b0.a.g;
import i.b0.a.h_2;
import i.z.a0;
import i.z.i0;
import i.z.s0;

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

/**
 * Room database for the MapFile, LocalFileRecord and User tables. Each DAO is created on first
 * request and then reused.
 */
public final class FileDataBase_Impl extends FileDataBase {
    /**
     * These fields are volatile so the unlocked read in the getters below cannot see a DAO
     * reference before its construction is visible to other threads.
     */
    public volatile MapFileDao mapFileDao;
    public volatile FileRecordDao localFileRecordDao;
    public volatile DownloadRecordDao userDao;
    @Override
    public i0 e() {
        // Both maps are empty, so no shadow tables and no views are declared. Only the three table
        // names that follow are tracked.
        HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new i0(this, _shadowTablesMap, _viewTables, "MapFile","LocalFileRecord","User");
    }

    @Override
    public h_2 f(final a0 _configuration) {
        final s0 _openCallback = new s0(_configuration, new s0.a_2(2) {
            @Override
            public void a(final g _db) {
                // Every statement uses IF NOT EXISTS, so running this against a file that already
                // holds some of these objects does not fail.
                _db.l("CREATE TABLE IF NOT EXISTS `MapFile` (`file_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `parent_id` INTEGER NOT NULL DEFAULT 0, `file_cloud_id` TEXT, `file_cloud_path` TEXT, `file_display_name` TEXT, `file_cloud_size` INTEGER NOT NULL, `file_type` INTEGER NOT NULL, `encrypt` INTEGER NOT NULL, `etag` TEXT, `user_id` INTEGER NOT NULL, `file_local_path` TEXT, `recycle_flag` INTEGER NOT NULL, `recent_flag` INTEGER NOT NULL, `del_flag` INTEGER NOT NULL, `modify_time` INTEGER NOT NULL, `create_time` INTEGER NOT NULL DEFAULT ('Created at'), `update_time` INTEGER NOT NULL DEFAULT ('Created at' || CURRENT_TIMESTAMP), `work_id` INTEGER NOT NULL, `share_id` INTEGER NOT NULL, `opened_at` TEXT, `dropbox_rev` TEXT DEFAULT NULL, `cloud_type` INTEGER NOT NULL DEFAULT 0)");
                _db.l("CREATE INDEX IF NOT EXISTS `index_MapFile_parent_id` ON `MapFile` (`parent_id`)");
                _db.l("CREATE INDEX IF NOT EXISTS `index_MapFile_file_cloud_id` ON `MapFile` (`file_cloud_id`)");
                // A UNIQUE index rejects a second row with the same non-null file_cloud_path.
                // SQLite still allows any number of rows where it is NULL.
                _db.l("CREATE UNIQUE INDEX IF NOT EXISTS `index_MapFile_file_cloud_path` ON `MapFile` (`file_cloud_path`)");
                _db.l("CREATE INDEX IF NOT EXISTS `index_MapFile_modify_time` ON `MapFile` (`modify_time`)");
                _db.l("CREATE TABLE IF NOT EXISTS `LocalFileRecord` (`local_file_record_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `file_id` INTEGER NOT NULL, `file_local_path` TEXT, `file_total_size` INTEGER NOT NULL, `etag` TEXT, `download_state` INTEGER NOT NULL, `del_flag` INTEGER NOT NULL, `create_time` INTEGER NOT NULL, `update_time` INTEGER NOT NULL, `modify_flag` INTEGER NOT NULL)");
                // A UNIQUE index on file_id allows at most one LocalFileRecord row per file_id.
                _db.l("CREATE UNIQUE INDEX IF NOT EXISTS `index_LocalFileRecord_file_id` ON `LocalFileRecord` (`file_id`)");
                // user_id has no AUTOINCREMENT, so callers must supply it.
                _db.l("CREATE TABLE IF NOT EXISTS `User` (`user_id` INTEGER NOT NULL, `user_name` TEXT, `nick_name` TEXT, `user_token` TEXT, `user_avatar` TEXT, `user_avatar_url` TEXT, `user_reg_time` INTEGER NOT NULL, `user_max_storage` INTEGER NOT NULL, `user_used_storage` INTEGER NOT NULL, `user_activation` INTEGER NOT NULL, `user_email` TEXT, `user_mobile` TEXT, `user_qq_token` TEXT, `user_wechat` TEXT, `user_weibo` TEXT, `user_facebook` TEXT, `user_twitter` TEXT, `user_buy_deadtime` INTEGER NOT NULL, `user_lang` TEXT, `user_country` TEXT, `user_region` TEXT, `user_sex` TEXT, `user_birthday` TEXT, `user_check_in` TEXT, PRIMARY KEY(`user_id`))");
                _db.l("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The fixed id 42 with INSERT OR REPLACE keeps a single row. This hash must stay
                // identical to the first hash string passed to the callback below.
                _db.l("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '58650fb8f968ca66467b7030a6fb967a')");
            }

            @Override
            public void b(final g _db) {
                // The three tables are dropped before each f_3 element's b runs, so those calls
                // see the database without them.
                _db.l("DROP TABLE IF EXISTS `MapFile`");
                _db.l("DROP TABLE IF EXISTS `LocalFileRecord`");
                _db.l("DROP TABLE IF EXISTS `User`");
                // A null f_3 means there is nothing to notify. The same holds in the two methods
                // below.
                if (FileDataBase_Impl.this.f_3 != null) {
                    for (int _i = 0, _size = FileDataBase_Impl.this.f_3.size(); _i < _size; _i++) {
                        FileDataBase_Impl.this.f_3.get(_i).b(_db);
                    }
                }
            }

            @Override
            public void c(final g _db) {
                if (FileDataBase_Impl.this.f_3 != null) {
                    for (int _i = 0, _size = FileDataBase_Impl.this.f_3.size(); _i < _size; _i++) {
                        FileDataBase_Impl.this.f_3.get(_i).a(_db);
                    }
                }
            }

            @Override
            public void d(final g _db) {
                // The handle is stored in a before r and the f_3 calls run, so both already see it
                // set.
                FileDataBase_Impl.this.a = _db;
                FileDataBase_Impl.this.r(_db);
                if (FileDataBase_Impl.this.f_3 != null) {
                    for (int _i = 0, _size = FileDataBase_Impl.this.f_3.size(); _i < _size; _i++) {
                        FileDataBase_Impl.this.f_3.get(_i).c(_db);
                    }
                }
            }

            @Override
            public void e(final g _db) {
            }

            @Override
            public void f(final g _db) {
                i.z.a1.b.a(_db);
            }

            @Override
            public s0.b g(final g _db) {
                // This compares the expected schema with the one found in the file, table by
                // table. The third argument follows NOT NULL, the fourth is 1 only on the primary
                // key column, and the fifth repeats the DEFAULT text verbatim. For example,
                // parent_id `NOT NULL DEFAULT 0` becomes true, 0, "0". A change to a CREATE
                // statement above needs the matching change here.
                final HashMap<String, i.z.a1.f.a_2> _columnsMapFile = new HashMap<String, i.z.a1.f.a_2>(22);
                _columnsMapFile.put("file_id", new i.z.a1.f.a_2("file_id", "INTEGER", true, 1, null, 1));
                _columnsMapFile.put("parent_id", new i.z.a1.f.a_2("parent_id", "INTEGER", true, 0, "0", 1));
                _columnsMapFile.put("file_cloud_id", new i.z.a1.f.a_2("file_cloud_id", "TEXT", false, 0, null, 1));
                _columnsMapFile.put("file_cloud_path", new i.z.a1.f.a_2("file_cloud_path", "TEXT", false, 0, null, 1));
                _columnsMapFile.put("file_display_name", new i.z.a1.f.a_2("file_display_name", "TEXT", false, 0, null, 1));
                _columnsMapFile.put("file_cloud_size", new i.z.a1.f.a_2("file_cloud_size", "INTEGER", true, 0, null, 1));
                _columnsMapFile.put("file_type", new i.z.a1.f.a_2("file_type", "INTEGER", true, 0, null, 1));
                _columnsMapFile.put("encrypt", new i.z.a1.f.a_2("encrypt", "INTEGER", true, 0, null, 1));
                _columnsMapFile.put("etag", new i.z.a1.f.a_2("etag", "TEXT", false, 0, null, 1));
                _columnsMapFile.put("user_id", new i.z.a1.f.a_2("user_id", "INTEGER", true, 0, null, 1));
                _columnsMapFile.put("file_local_path", new i.z.a1.f.a_2("file_local_path", "TEXT", false, 0, null, 1));
                _columnsMapFile.put("recycle_flag", new i.z.a1.f.a_2("recycle_flag", "INTEGER", true, 0, null, 1));
                _columnsMapFile.put("recent_flag", new i.z.a1.f.a_2("recent_flag", "INTEGER", true, 0, null, 1));
                _columnsMapFile.put("del_flag", new i.z.a1.f.a_2("del_flag", "INTEGER", true, 0, null, 1));
                _columnsMapFile.put("modify_time", new i.z.a1.f.a_2("modify_time", "INTEGER", true, 0, null, 1));
                _columnsMapFile.put("create_time", new i.z.a1.f.a_2("create_time", "INTEGER", true, 0, "('Created at')", 1));
                _columnsMapFile.put("update_time", new i.z.a1.f.a_2("update_time", "INTEGER", true, 0, "('Created at' || CURRENT_TIMESTAMP)", 1));
                _columnsMapFile.put("work_id", new i.z.a1.f.a_2("work_id", "INTEGER", true, 0, null, 1));
                _columnsMapFile.put("share_id", new i.z.a1.f.a_2("share_id", "INTEGER", true, 0, null, 1));
                _columnsMapFile.put("opened_at", new i.z.a1.f.a_2("opened_at", "TEXT", false, 0, null, 1));
                // `DEFAULT NULL` is recorded as the string "NULL", not Java null. Nullable columns
                // with no DEFAULT clause use null.
                _columnsMapFile.put("dropbox_rev", new i.z.a1.f.a_2("dropbox_rev", "TEXT", false, 0, "NULL", 1));
                _columnsMapFile.put("cloud_type", new i.z.a1.f.a_2("cloud_type", "INTEGER", true, 0, "0", 1));
                // This set is empty because the CREATE statements declare no foreign keys.
                final HashSet<i.z.a1.f.b> _foreignKeysMapFile = new HashSet<i.z.a1.f.b>(0);
                final HashSet<i.z.a1.f.d> _indicesMapFile = new HashSet<i.z.a1.f.d>(4);
                _indicesMapFile.add(new i.z.a1.f.d("index_MapFile_parent_id", false, Arrays.asList("parent_id"), Arrays.asList("ASC")));
                _indicesMapFile.add(new i.z.a1.f.d("index_MapFile_file_cloud_id", false, Arrays.asList("file_cloud_id"), Arrays.asList("ASC")));
                // The true flag marks this index as unique and must match UNIQUE on the
                // index_MapFile_file_cloud_path statement.
                _indicesMapFile.add(new i.z.a1.f.d("index_MapFile_file_cloud_path", true, Arrays.asList("file_cloud_path"), Arrays.asList("ASC")));
                _indicesMapFile.add(new i.z.a1.f.d("index_MapFile_modify_time", false, Arrays.asList("modify_time"), Arrays.asList("ASC")));
                final i.z.a1.f _infoMapFile = new i.z.a1.f("MapFile", _columnsMapFile, _foreignKeysMapFile, _indicesMapFile);
                final i.z.a1.f _existingMapFile = i.z.a1.f.a(_db, "MapFile");
                // The first mismatch returns at once with the expected and found schemas, so later
                // tables are not checked.
                if (!_infoMapFile.equals(_existingMapFile)) {
                    return new s0.b(false, "MapFile(com.melnoro.eddata2.entity.MapFile).\n"
                            + " Expected:\n" + _infoMapFile + "\n"
                            + " Found:\n" + _existingMapFile);
                }
                final HashMap<String, i.z.a1.f.a_2> _columnsLocalFileRecord = new HashMap<String, i.z.a1.f.a_2>(10);
                _columnsLocalFileRecord.put("local_file_record_id", new i.z.a1.f.a_2("local_file_record_id", "INTEGER", true, 1, null, 1));
                _columnsLocalFileRecord.put("file_id", new i.z.a1.f.a_2("file_id", "INTEGER", true, 0, null, 1));
                _columnsLocalFileRecord.put("file_local_path", new i.z.a1.f.a_2("file_local_path", "TEXT", false, 0, null, 1));
                _columnsLocalFileRecord.put("file_total_size", new i.z.a1.f.a_2("file_total_size", "INTEGER", true, 0, null, 1));
                _columnsLocalFileRecord.put("etag", new i.z.a1.f.a_2("etag", "TEXT", false, 0, null, 1));
                _columnsLocalFileRecord.put("download_state", new i.z.a1.f.a_2("download_state", "INTEGER", true, 0, null, 1));
                _columnsLocalFileRecord.put("del_flag", new i.z.a1.f.a_2("del_flag", "INTEGER", true, 0, null, 1));
                _columnsLocalFileRecord.put("create_time", new i.z.a1.f.a_2("create_time", "INTEGER", true, 0, null, 1));
                _columnsLocalFileRecord.put("update_time", new i.z.a1.f.a_2("update_time", "INTEGER", true, 0, null, 1));
                _columnsLocalFileRecord.put("modify_flag", new i.z.a1.f.a_2("modify_flag", "INTEGER", true, 0, null, 1));
                final HashSet<i.z.a1.f.b> _foreignKeysLocalFileRecord = new HashSet<i.z.a1.f.b>(0);
                final HashSet<i.z.a1.f.d> _indicesLocalFileRecord = new HashSet<i.z.a1.f.d>(1);
                _indicesLocalFileRecord.add(new i.z.a1.f.d("index_LocalFileRecord_file_id", true, Arrays.asList("file_id"), Arrays.asList("ASC")));
                final i.z.a1.f _infoLocalFileRecord = new i.z.a1.f("LocalFileRecord", _columnsLocalFileRecord, _foreignKeysLocalFileRecord, _indicesLocalFileRecord);
                final i.z.a1.f _existingLocalFileRecord = i.z.a1.f.a(_db, "LocalFileRecord");
                if (!_infoLocalFileRecord.equals(_existingLocalFileRecord)) {
                    return new s0.b(false, "LocalFileRecord(com.melnoro.eddata2.entity.DownloadRecord).\n"
                            + " Expected:\n" + _infoLocalFileRecord + "\n"
                            + " Found:\n" + _existingLocalFileRecord);
                }
                final HashMap<String, i.z.a1.f.a_2> _columnsUser = new HashMap<String, i.z.a1.f.a_2>(24);
                _columnsUser.put("user_id", new i.z.a1.f.a_2("user_id", "INTEGER", true, 1, null, 1));
                _columnsUser.put("user_name", new i.z.a1.f.a_2("user_name", "TEXT", false, 0, null, 1));
                _columnsUser.put("nick_name", new i.z.a1.f.a_2("nick_name", "TEXT", false, 0, null, 1));
                _columnsUser.put("user_token", new i.z.a1.f.a_2("user_token", "TEXT", false, 0, null, 1));
                _columnsUser.put("user_avatar", new i.z.a1.f.a_2("user_avatar", "TEXT", false, 0, null, 1));
                _columnsUser.put("user_avatar_url", new i.z.a1.f.a_2("user_avatar_url", "TEXT", false, 0, null, 1));
                _columnsUser.put("user_reg_time", new i.z.a1.f.a_2("user_reg_time", "INTEGER", true, 0, null, 1));
                _columnsUser.put("user_max_storage", new i.z.a1.f.a_2("user_max_storage", "INTEGER", true, 0, null, 1));
                _columnsUser.put("user_used_storage", new i.z.a1.f.a_2("user_used_storage", "INTEGER", true, 0, null, 1));
                _columnsUser.put("user_activation", new i.z.a1.f.a_2("user_activation", "INTEGER", true, 0, null, 1));
                _columnsUser.put("user_email", new i.z.a1.f.a_2("user_email", "TEXT", false, 0, null, 1));
                _columnsUser.put("user_mobile", new i.z.a1.f.a_2("user_mobile", "TEXT", false, 0, null, 1));
                _columnsUser.put("user_qq_token", new i.z.a1.f.a_2("user_qq_token", "TEXT", false, 0, null, 1));
                _columnsUser.put("user_wechat", new i.z.a1.f.a_2("user_wechat", "TEXT", false, 0, null, 1));
                _columnsUser.put("user_weibo", new i.z.a1.f.a_2("user_weibo", "TEXT", false, 0, null, 1));
                _columnsUser.put("user_facebook", new i.z.a1.f.a_2("user_facebook", "TEXT", false, 0, null, 1));
                _columnsUser.put("user_twitter", new i.z.a1.f.a_2("user_twitter", "TEXT", false, 0, null, 1));
                _columnsUser.put("user_buy_deadtime", new i.z.a1.f.a_2("user_buy_deadtime", "INTEGER", true, 0, null, 1));
                _columnsUser.put("user_lang", new i.z.a1.f.a_2("user_lang", "TEXT", false, 0, null, 1));
                _columnsUser.put("user_country", new i.z.a1.f.a_2("user_country", "TEXT", false, 0, null, 1));
                _columnsUser.put("user_region", new i.z.a1.f.a_2("user_region", "TEXT", false, 0, null, 1));
                _columnsUser.put("user_sex", new i.z.a1.f.a_2("user_sex", "TEXT", false, 0, null, 1));
                _columnsUser.put("user_birthday", new i.z.a1.f.a_2("user_birthday", "TEXT", false, 0, null, 1));
                _columnsUser.put("user_check_in", new i.z.a1.f.a_2("user_check_in", "TEXT", false, 0, null, 1));
                final HashSet<i.z.a1.f.b> _foreignKeysUser = new HashSet<i.z.a1.f.b>(0);
                // User declares no indices, so an extra index on the table in the file makes the
                // comparison fail.
                final HashSet<i.z.a1.f.d> _indicesUser = new HashSet<i.z.a1.f.d>(0);
                final i.z.a1.f _infoUser = new i.z.a1.f("User", _columnsUser, _foreignKeysUser, _indicesUser);
                final i.z.a1.f _existingUser = i.z.a1.f.a(_db, "User");
                if (!_infoUser.equals(_existingUser)) {
                    return new s0.b(false, "User(com.melnoro.eddata2.entity.MMUser).\n"
                            + " Expected:\n" + _infoUser + "\n"
                            + " Found:\n" + _existingUser);
                }
                // This is reached only when all three tables match.
                return new s0.b(true, null);
            }
        }, "58650fb8f968ca66467b7030a6fb967a", "4032dad0c56c7646734cff8a6eeae481");
        final h_2.b.a_2 _sqliteConfigBuilder = h_2.b.a(_configuration.b);
        _sqliteConfigBuilder.c(_configuration.c);
        _sqliteConfigBuilder.b(_openCallback);
        final h_2.b _sqliteConfig = _sqliteConfigBuilder.a();
        final h_2 _helper = _configuration.a.a(_sqliteConfig);
        return _helper;
    }

    @Override
    public List<i.z.y0.b> h(final Map<Class<? extends i.z.y0.a_2>, i.z.y0.a_2> autoMigrationSpecs) {
        // Only AddCloudColumnsMigration is returned, whatever map is passed in.
        return Arrays.asList(new AddCloudColumnsMigration());
    }

    @Override
    public Set<Class<? extends i.z.y0.a_2>> l() {
        // The set is empty, so no migration spec classes are required.
        final HashSet<Class<? extends i.z.y0.a_2>> _autoMigrationSpecsSet = new HashSet<Class<? extends i.z.y0.a_2>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    public Map<Class<?>, List<Class<?>>> m() {
        // Converter lists are keyed by DAO interface. DownloadRecordDao gets an empty list from
        // UserDaoImpl.
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(MapFileDao.class, MapFileDaoImpl.getRequiredConverters());
        _typeConvertersMap.put(FileRecordDao.class, FileRecordDaoAltImpl.getRequiredConverters());
        _typeConvertersMap.put(DownloadRecordDao.class, UserDaoImpl.emptyClassList());
        return _typeConvertersMap;
    }

    /**
     * Double-checked locking: once the field is set, the unlocked read returns it without locking.
     * The second check inside the lock stops two racing threads from each building an instance.
     * recordDao and userDao follow the same pattern.
     */
    @Override
    public MapFileDao fileDao() {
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
                    userDao = new UserDaoImpl(this);
                }
                return userDao;
            }
        }
    }
}
