/*
 * Callbacks from FissionTaskFragment; its host context must implement this.
 */
package app.checkin.ui;

public interface TaskActionListener {
    void onRedeem(int taskId);

    void onTaskTodo(int taskId, int doneLevel);
}
