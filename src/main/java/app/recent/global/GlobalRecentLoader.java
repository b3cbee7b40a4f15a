package app.recent.global;

import com.example.eddata.global_phone.GlobalRecentView;

import app.db.migrate.DatabaseHelper;

import j.q.a.b.e.c;

import java.util.ArrayList;
import java.util.List;

public class GlobalRecentLoader {
    public boolean isRecentEnabled(){
        // Returns an empty list without querying when the Recent table is absent or the database
        // is not initialized.
        return DatabaseHelper.hasTable("Recent");
    }
    public List<GlobalRecentView> loadRecentViews(){
        if (!isRecentEnabled()){
            return new ArrayList<>();
        }
        return DatabaseHelper.getDatabase().b(new c<>(GlobalRecentView.class));
    }
}
