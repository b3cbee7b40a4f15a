/*
 * Lazily creates one Room database per process and hands the same instance to every caller of
 * getInstance. The database file is chosen once, on the first call: a debug check selects a
 * separate test file. Later calls return that instance, whatever context they pass.
 */
package com.melnoro.eddata2.persistence;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.core.data.file.DatabaseFileUtils;
import app.mapfile.dao.DownloadRecordDao;
import app.mapfile.dao.FileRecordDao;
import app.mapfile.dao.MapFileDao;
import app.util.ScreenUtils;

public abstract class FileDataBase extends RoomDatabase {

    public abstract MapFileDao fileDao();

    public abstract FileRecordDao recordDao();

    public abstract DownloadRecordDao userDao();

    public static volatile FileDataBase INSTANCE;

    /**
     * Uses double-checked locking on the class, so only the first callers take the lock. The
     * volatile INSTANCE field lets later threads read it without locking.
     */
    public static FileDataBase getInstance(final Context context) {
        if (INSTANCE == null) {
            synchronized (FileDataBase.class) {
                if (INSTANCE == null) {
                    String dbPath = DatabaseFileUtils.getDatabaseFile(context, "mm_file.db").getPath();
                    // Test mode keeps its data in a separate database file
                    if (ScreenUtils.isDebug(context)) dbPath = DatabaseFileUtils.getDatabaseFile(context, "mm_file_test.db").getPath();
                    // Passes the application context so the singleton does not keep the caller's
                    // context alive. The database is built with no migrations or callbacks added.
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(), FileDataBase.class, dbPath)
                            .build();
                }
            }
        }
        return INSTANCE;
    }
}
