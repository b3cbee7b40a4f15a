/*
 * Format string for an Android app's database directory, with the package name filled in for %s.
 */
package app.file2;

public class DbPaths {
    public static String databasePathFormat = "/data/data/%s/databases/";
}
