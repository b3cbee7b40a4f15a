/*
 * Sends a user's database migration to one of two migrators, chosen by device-state flags with the
 * first flag winning; with neither flag set nothing migrates and false is returned.
 */
package app.cache;

import android.content.Context;

import app.util.DeviceState;
import app.db.migrate.DatabaseMigrator;
import app.cache.impl.MapFileMigrator;

public class CacheDispatcher {

    public static boolean migrateDatabase(Context context, String userId) {
        if (DeviceState.getInstance().isMindMasterFlag()) {
            return DatabaseMigrator.getInstance().migrate(context, userId);
        } else if (DeviceState.getInstance().isMindMasterGAlias()) {
            return MapFileMigrator.getInstance().migrateOnce(context, userId);
        }

        return false;
    }

}
