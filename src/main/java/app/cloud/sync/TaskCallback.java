/*
 * Receives task events. TaskManager implements it and fans each event out, and executors report
 * step changes through onRetry.
 */
package app.cloud.sync;

public interface TaskCallback {

    void onProgress(TaskManager.TaskKey k, long s, long e);

    void onRetry(TaskManager.TaskKey k, int step, String error);

    void onFail(TaskManager.TaskKey k, int step, String error);

    void onFinish(TaskManager.TaskKey k);

}
