/*
 * Gives the app one shared Room database of file records, reached through two DAO accessors that
 * Room implements.
 */
package com.melnoro.eddata2.persistence;

import android.content.Context;

import app.mapfile.dao.FileRecordDao;
import app.mapfile.dao.MapFileDao;
import app.core.data.file.DatabaseFileUtils;
import app.util.ScreenUtils;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class DropboxFileDataBase extends RoomDatabase {

    /**
     * Volatile so a thread seeing a non-null reference also sees the fully built database, which
     * the double-checked lock relies on.
     */
    public static volatile DropboxFileDataBase instance;

    public abstract MapFileDao getFileDao();

    public abstract FileRecordDao getFileInfoDao();



    /**
     * The outer null check skips locking once built; the inner check stops two threads that both
     * saw null from building two instances.
     */
    public static DropboxFileDataBase getInstance(Context context) {
        if (instance == null) {
            synchronized (DropboxFileDataBase.class) {
                if (instance == null) {
                    String path = DatabaseFileUtils.getDatabaseFile(context, "dropbox_file.db").getPath();
                    // a separate database file is used in the test environment
                    if (ScreenUtils.isDebug(context)) {
                        path = DatabaseFileUtils.getDatabaseFile(context, "dropbox_file_test.db").getPath();
                    }
                    // The application context keeps the singleton from holding a short-lived
                    // context alive.
                    instance =
                            Room.databaseBuilder(context.getApplicationContext(), DropboxFileDataBase.class, path)
                                    .build();
                }
            }
        }
        return instance;
    }
}
