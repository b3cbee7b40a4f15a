/*
 * Reads every MindFile row from the database held by DatabaseHelper. It returns an empty list when
 * the helper is uninitialized or the SyncFile table is absent, so callers never need a null check.
 */
package app.db.reader;

import android.content.Context;

import com.melnoro.edbean.data.MindFile;

import app.db.migrate.DatabaseHelper;

import com.litesuits.orm.db.assit.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 同步文件查询
 */
public class MindFileReader {
    public boolean isSyncFileAvailable(){
        return DatabaseHelper.hasTable("SyncFile");
    }

    public List<MindFile> loadMindFiles(Context context){
        if (!isSyncFileAvailable()){
            return new ArrayList<>();
        }
        return DatabaseHelper.getDatabase().query(new QueryBuilder<>(MindFile.class));
    }

}
