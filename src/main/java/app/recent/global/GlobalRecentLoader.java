/*
 * Returns every RecentView row from DatabaseHelper's database. Until the helper is initialized and
 * the Recent table exists, it returns a new empty list.
 */
package app.recent.global;

import com.melnoro.edbean.data.RecentView;

import app.db.migrate.DatabaseHelper;

import com.litesuits.orm.db.assit.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class GlobalRecentLoader {
    public boolean isRecentEnabled(){
        return DatabaseHelper.hasTable("Recent");
    }
    public List<RecentView> loadRecentViews(){
        if (!isRecentEnabled()){
            return new ArrayList<>();
        }
        return DatabaseHelper.getDatabase().query(new QueryBuilder<>(RecentView.class));
    }
}
