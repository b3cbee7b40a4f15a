// Stand-in for LiteOrm (not served here): the database of an earlier app version is not read, so no old table is found and queries give empty lists.
package com.litesuits.orm.db;

public class TableManager {
    public boolean isSQLTableCreated(String tableName) {
        return false;
    }
}
