/*
 * Keeps one process-wide Room database behind getInstance. It is created on the first call under
 * double-checked locking on the volatile INSTANCE, and it exposes three abstract DAO getters.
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

public abstract class GlobalFileDataBase extends RoomDatabase {
    public static volatile GlobalFileDataBase INSTANCE;

    public static GlobalFileDataBase getInstance(final Context context) {
        if (INSTANCE == null) {
            synchronized (GlobalFileDataBase.class) {
                if (INSTANCE == null) {
                    String dbName = DatabaseFileUtils.getDatabaseFile(context, "mm_file.db").getPath();

                    // When ScreenUtils.isDebug returns true, the path is switched to a separate
                    // test file, so those runs do not open the main database file.
                    if (ScreenUtils.isDebug(context)) {
                        dbName = DatabaseFileUtils.getDatabaseFile(context, "mm_file_test.db").getPath();
                    }

                    // Once INSTANCE is set, every later call returns it whatever context is
                    // passed.
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(), GlobalFileDataBase.class, dbName).build();

                }
            }
        }
        return INSTANCE;
    }

    public abstract MapFileDao getMapFileDao();

    public abstract FileRecordDao getLocalFileRecordDao();

    public abstract DownloadRecordDao getUserDao();
}
