package app.core.data.file;

import android.content.Context;

import java.io.File;

/**
 * Where the app's database files lie.
 */
public class DatabaseFileUtils {

    /** The file of the named database in the app's database folder (the folder is created if absent). */
    public static File getDatabaseFile(Context context, String name) {
        File file = context.getDatabasePath(name);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        return file;
    }
}
