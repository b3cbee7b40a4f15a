// Stand-in for LiteOrm (not served here): the database of an earlier app version is not read, so no old table is found and queries give empty lists.
package com.litesuits.orm.db;

import android.content.Context;

public class DataBaseConfig {
    public Context context;
    public boolean debugged;
    public String dbName;
    public int dbVersion;

    public DataBaseConfig(Context context) {
        this.context = context.getApplicationContext();
    }
}
