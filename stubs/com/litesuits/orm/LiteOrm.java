// Stand-in for LiteOrm (not served here): the database of an earlier app version is not read, so no old table is found and queries give empty lists.
package com.litesuits.orm;

import com.litesuits.orm.db.DataBaseConfig;
import com.litesuits.orm.db.TableManager;
import com.litesuits.orm.db.assit.QueryBuilder;

import java.util.ArrayList;

public class LiteOrm {
    private final TableManager tableManager = new TableManager();

    private LiteOrm(DataBaseConfig config) {
    }

    public static LiteOrm newSingleInstance(DataBaseConfig config) {
        return new LiteOrm(config);
    }

    public void setDebugged(boolean debugged) {
    }

    public TableManager getTableManager() {
        return tableManager;
    }

    public <T> ArrayList<T> query(Class<T> claxx) {
        return new ArrayList<>();
    }

    public <T> ArrayList<T> query(QueryBuilder<T> builder) {
        return new ArrayList<>();
    }

    public void close() {
    }
}
