/*
 * Result holder that carries six int arrays of task states and a task type string beside the two
 * BaseState flags. The getters hand back the stored arrays directly.
 */
package app.model.holder;

/**
 * The states of the user's tasks, one array per task group, and the task type the request was
 * made for.
 */
public class TaskConfigResult extends BaseState {
    public int[] dailyStates;
    public int[] taskStates;
    public int[] onceStates;
    public int[] loginStates;
    public int[] inviteStates;
    public int[] bonusStates;
    /**
     * Like the arrays, taskType is null after the two-flag constructor.
     */
    public String taskType;

    /**
     * Leaves the arrays null.
     */
    public TaskConfigResult(boolean enabled, boolean flagged) {
        super(enabled, flagged);
    }

    /**
     * Each array is stored by reference, so later writes by the caller show through the getters.
     * Null arrays are accepted and come back as null.
     */
    public TaskConfigResult(boolean enabled, boolean flagged, int[] dailyStates, int[] taskStates, int[] onceStates,
                            int[] loginStates, int[] inviteStates, int[] bonusStates, String taskType) {
        super(enabled, flagged);
        this.dailyStates = dailyStates;
        this.taskStates = taskStates;
        this.onceStates = onceStates;
        this.loginStates = loginStates;
        this.inviteStates = inviteStates;
        this.bonusStates = bonusStates;
        this.taskType = taskType;
    }

    /**
     * All six getters return the same array objects, so a reader that writes into one changes this
     * result for every other reader.
     */
    public int[] getDailyStates() {
        return dailyStates;
    }

    public int[] getTaskStates() {
        return taskStates;
    }

    public int[] getOnceStates() {
        return onceStates;
    }

    public int[] getLoginStates() {
        return loginStates;
    }

    public int[] getInviteStates() {
        return inviteStates;
    }

    public int[] getBonusStates() {
        return bonusStates;
    }

    public String getTaskType() {
        return taskType;
    }
}
