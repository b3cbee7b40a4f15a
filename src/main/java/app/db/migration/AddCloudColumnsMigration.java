package app.db.migration;

import i.b0.a.g;

/**
 * Migration 1→2: adds the dropbox_rev and cloud_type columns
 * to the MapFile table.
 */
public class AddCloudColumnsMigration extends i.z.y0.b {

    public AddCloudColumnsMigration() {
        super(1, 2);
    }

    @Override
    public void a(g database) {
        database.l("ALTER TABLE `MapFile` ADD COLUMN `dropbox_rev` TEXT DEFAULT NULL");
        // SQLite needs a non-null default to add a NOT NULL column, so existing rows get 0.
        database.l("ALTER TABLE `MapFile` ADD COLUMN `cloud_type` INTEGER NOT NULL DEFAULT 0");
    }
}
