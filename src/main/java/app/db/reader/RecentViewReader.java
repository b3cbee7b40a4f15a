/*
 * Reads every RecentView row from the database held by DatabaseHelper. It returns an empty list
 * when the helper is uninitialized or the Recent table does not exist.
 */
package app.db.reader;

import com.melnoro.edbean.data.RecentView;

import app.db.migrate.DatabaseHelper;

import com.litesuits.orm.db.assit.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近文件查询
 */
public class RecentViewReader {

    public boolean isRecentTableAvailable(){
        return DatabaseHelper.hasTable("Recent");
    }

    public List<RecentView> loadRecentViews(){
        if (!isRecentTableAvailable()){
            return new ArrayList<>();
        }
        return DatabaseHelper.getDatabase().query(new QueryBuilder<>(RecentView.class));
    }

}
