/*
 * Loads MapFileRecord rows from the User table. Unlike the other readers, it returns null rather
 * than an empty list when that table is unavailable.
 */
package app.db.reader;

import app.cache.model.MapFileRecord;
import app.db.migrate.DatabaseHelper;

import java.util.List;

public class UserReader {
    public boolean isUserAvailable() {
        return DatabaseHelper.hasTable("User");
    }

    public List<MapFileRecord> loadUsers(){
        if (!isUserAvailable()){
            return null;
        }
        com.litesuits.orm.LiteOrm database = DatabaseHelper.getDatabase();
        return database.query(MapFileRecord.class);
    }
}
