/*
 * Holds the single LiteOrm connection used by the migrator and readers, and chooses where its file
 * lives. initDatabase opens it at the path from getPreferredDbPath. The initialized flag gates
 * getOrInitDatabase and hasTable, so readers see no tables until it is set. Paths use the
 * FileUtils root when external storage is mounted, and otherwise the app's internal databases
 * directory from DbPaths.
 */
package app.db.migrate;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import app.livedata.LiveDataBus;
import app.util.FileUtils;

import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.DataBaseConfig;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

public class DatabaseHelper {
    /**
     * DatabaseMigrator.doMigrate sets this to true; while it is false, hasTable returns false and
     * getOrInitDatabase never opens the database.
     */
    public static boolean initialized;
    public static com.litesuits.orm.LiteOrm database;

    public static boolean hasTable(String tableName){
        if (!isInitialized()){
            return false;
        }
        if (getDatabase().getTableManager()==null){
            return false;
        }
        return getDatabase().getTableManager().isSQLTableCreated(tableName);
    }
    public static String getPreferredDbPath(Context context){
        String appBase = FileUtils.getRootDir();
        boolean hasSpace = Objects.equals(Environment.getExternalStorageState(),
                Environment.MEDIA_MOUNTED);
        // The root is joined to the file name with no separator added, so it must already end with
        // one. When storage is unmounted or the root is empty, the internal directory is created
        // and the DbPaths.databasePathFormat path for this package is returned.
        if (hasSpace&&!TextUtils.isEmpty(appBase)){
            String dbFilePath = appBase + "mindmaster.db";
            File file = new File(dbFilePath);
            if (file.exists()){
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    LiveDataBus.getInstance().getOrCreateChannel("bus_key_exception", Exception.class).post(e);
                    e.printStackTrace();
                }
            }
            return dbFilePath;
        }
        new File(String.format(DbPaths.databaseDirFormat,
                context.getPackageName())).mkdirs();
        return String.format(DbPaths.databasePathFormat, context.getPackageName());
    }
    /**
     * Chooses between the same two locations, but on mounted storage it uses the root without
     * checking that it is empty and creates no directory.
     */
    public static String getFallbackDbPath(Context context){
        boolean hasNoSpace = !Objects.equals(Environment.getExternalStorageState(),
                Environment.MEDIA_MOUNTED);
        if (hasNoSpace){
            new File(String.format(DbPaths.databaseDirFormat,
                    context.getPackageName())).mkdirs();
            return String.format(DbPaths.databasePathFormat, context.getPackageName());
        }else{
            String appBase = FileUtils.getRootDir();
            return appBase + "mindmaster.db";
        }
    }

    public static LiteOrm getDatabase() {
        return database;
    }

    public static LiteOrm getOrInitDatabase(Context context){
        if (database==null&&isInitialized()){
            initDatabase(context);
        }
        return database;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setInitialized(boolean initialized) {
        DatabaseHelper.initialized = initialized;
    }

    /**
     * Synchronized so that concurrent callers create one instance. Later calls do nothing, even if
     * the preferred path would now differ.
     */
    public synchronized static void initDatabase(Context context){
        if (database==null){
            DataBaseConfig config = new DataBaseConfig(context);
            config.dbName = getPreferredDbPath(context);
            config.dbVersion = 4;
            config.debugged = false;
            database = LiteOrm.newSingleInstance(config);
            database.setDebugged(false);
        }
    }

}
