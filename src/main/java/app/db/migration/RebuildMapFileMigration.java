/*
 * Replaces the MapFile table with a freshly defined copy as the step from schema version 1 to 2.
 * migrate builds `_new_MapFile`, copies every row across, drops the old table, renames the copy
 * into its place and then adds four indices. The steps must run in that order. The copy needs the
 * old table to still exist, and the rename needs the old name to be free. The indices must come
 * last because SQLite drops a table's indices along with the table.
 */
package app.db.migration;

import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Migration 1→2: rebuilds the MapFile table, copying the existing rows
 * into the new table and recreating its indices.
 */
public class RebuildMapFileMigration extends androidx.room.migration.Migration {

    public RebuildMapFileMigration() {
        super(1, 2);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        // IF NOT EXISTS lets this succeed when a `_new_MapFile` table is already present. Any rows
        // in it stay and would meet the copied rows under the AUTOINCREMENT `file_id` key.
        database.execSQL("CREATE TABLE IF NOT EXISTS `_new_MapFile` (" +
            "`file_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
            "`parent_id` INTEGER NOT NULL DEFAULT 0, " +
            "`file_cloud_id` TEXT, " +
            "`file_cloud_path` TEXT, " +
            "`file_display_name` TEXT, " +
            "`file_cloud_size` INTEGER NOT NULL, " +
            "`file_type` INTEGER NOT NULL, " +
            "`encrypt` INTEGER NOT NULL, " +
            "`etag` TEXT, " +
            "`user_id` INTEGER NOT NULL, " +
            "`file_local_path` TEXT, " +
            "`recycle_flag` INTEGER NOT NULL, " +
            "`recent_flag` INTEGER NOT NULL, " +
            "`del_flag` INTEGER NOT NULL, " +
            "`modify_time` INTEGER NOT NULL, " +
            "`create_time` INTEGER NOT NULL DEFAULT ('Created at'), " +
            "`update_time` INTEGER NOT NULL DEFAULT ('Created at' || CURRENT_TIMESTAMP), " +
            "`work_id` INTEGER NOT NULL, " +
            "`share_id` INTEGER NOT NULL, " +
            "`opened_at` TEXT, " +
            "`dropbox_rev` TEXT DEFAULT NULL, " +
            "`cloud_type` INTEGER NOT NULL DEFAULT 0)");

        // Columns are listed by name on both sides, so the copy does not depend on column order.
        // The SELECT reads `dropbox_rev` and `cloud_type`, so the source table must already have
        // those columns when this runs.
        database.execSQL("INSERT INTO `_new_MapFile` (`file_id`,`parent_id`,`file_cloud_id`,`file_cloud_path`,`file_display_name`,`file_cloud_size`,`file_type`,`encrypt`,`etag`,`user_id`,`file_local_path`,`recycle_flag`,`recent_flag`,`del_flag`,`modify_time`,`create_time`,`update_time`,`work_id`,`share_id`,`opened_at`,`dropbox_rev`,`cloud_type`) SELECT `file_id`,`parent_id`,`file_cloud_id`,`file_cloud_path`,`file_display_name`,`file_cloud_size`,`file_type`,`encrypt`,`etag`,`user_id`,`file_local_path`,`recycle_flag`,`recent_flag`,`del_flag`,`modify_time`,`create_time`,`update_time`,`work_id`,`share_id`,`opened_at`,`dropbox_rev`,`cloud_type` FROM `MapFile`");

        // The table is dropped only after its rows are copied; reversing these two steps would
        // lose the data.
        database.execSQL("DROP TABLE `MapFile`");
        database.execSQL("ALTER TABLE `_new_MapFile` RENAME TO `MapFile`");

        // Recreate indices
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_MapFile_parent_id` ON `MapFile` (`parent_id`)");
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_MapFile_file_cloud_id` ON `MapFile` (`file_cloud_id`)");
        // SQLite treats NULLs in a unique index as distinct, so many rows may lack
        // `file_cloud_path`. Two copied rows with the same non-null path make this statement fail.
        database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_MapFile_file_cloud_path` ON `MapFile` (`file_cloud_path`)");
        database.execSQL("CREATE INDEX IF NOT EXISTS `index_MapFile_modify_time` ON `MapFile` (`modify_time`)");
    }
}
