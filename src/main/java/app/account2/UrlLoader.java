/*
 * Starts a load; MasterUrlLoader reports the outcome of its load through a ResultListener.
 */
package app.account2;

public interface UrlLoader {
    void load();
}
