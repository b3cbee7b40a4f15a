/*
 * Path templates for internal database storage; %s takes the package name.
 */
package app.db.migrate;

public class DbPaths {
    public static String databasePathFormat = "/data/data/%s/databases/MindMaster.db";
    public static String databaseDirFormat = "/data/data/%s/databases/";
}
