/*
 * Declares a start call returning a boolean and a destroy call.
 */
package app.cloud.sync;

public interface SyncLifecycle {
    boolean start();

    void destroy();
}
