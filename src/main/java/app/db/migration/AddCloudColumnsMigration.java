package app.db.migration;

import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Migration 1→2: adds the dropbox_rev and cloud_type columns
 * to the MapFile table.
 */
public class AddCloudColumnsMigration extends androidx.room.migration.Migration {

    public AddCloudColumnsMigration() {
        super(1, 2);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        database.execSQL("ALTER TABLE `MapFile` ADD COLUMN `dropbox_rev` TEXT DEFAULT NULL");
        // SQLite needs a non-null default to add a NOT NULL column, so existing rows get 0.
        database.execSQL("ALTER TABLE `MapFile` ADD COLUMN `cloud_type` INTEGER NOT NULL DEFAULT 0");
    }
}
