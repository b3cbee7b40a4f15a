/*
 * Gives every TaskCallback method an empty body, so an abstract subclass needs to override only
 * the events it handles.
 */
package app.cloud.sync;

public abstract class EmptyFileSyncListener implements TaskCallback {

    @Override
    public void onRetry(TaskManager.TaskKey taskKey, int code, String message) {

    }

    @Override
    public void onProgress(TaskManager.TaskKey taskKey, long progress, long total) {

    }

    @Override
    public void onFinish(TaskManager.TaskKey taskKey) {

    }

    @Override
    public void onFail(TaskManager.TaskKey taskKey, int code, String message) {

    }
}
