/*
 * Contract for asking the server about an update for a given app name, OS id and app type.
 */
package app.account2;

public interface UpdateChecker {
    void checkUpdate(String appName, int osId, int appType);
}
