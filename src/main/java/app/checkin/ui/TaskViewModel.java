/*
 * Holds the loaders behind the task and points screens and exposes one submit method per request,
 * each sending the current user id from UserSession. Screens observe the loaders' live data and
 * two SingleEventLiveData channels, one for tab positions and one for TaskEvent clicks.
 * checkReissue chooses between loading first, doing nothing, submitting a check-in reissue
 * directly, or asking through a ReissueDialog.
 */
package app.checkin.ui;

import android.app.Application;

import com.melnoro.mindmaster.view.base.EDBaseActivity;

import account.password.ui.UserSession;
import app.home.tabs.MainViewModel;
import app.livedata.SingleEventLiveData;
import app.task.points.AllPointLoader;
import app.task.points.CheckInLoader;
import app.task.points.ExchangeLoader;
import app.task.points.HasTakenPointLoader;
import app.task.points.PointCenterLoader;
import app.task.points.PointDetailLoader;
import app.task.points.TaskApiHolder;
import app.task.points.TaskListLoader;
import app.task.points.TaskPointExchangeLoader;
import app.task.points.WeedCheckInLoader;

public class TaskViewModel extends MainViewModel {
    public ExchangeLoader repository;
    public TaskPointExchangeLoader taskActions;
    public PointCenterLoader reward;
    public CheckInLoader rewardDialogs = new CheckInLoader();
    public TaskListLoader linkTask;
    public AllPointLoader shareTask = new AllPointLoader();
    public WeedCheckInLoader publishTask = new WeedCheckInLoader();
    public HasTakenPointLoader useTask = new HasTakenPointLoader();
    public SingleEventLiveData<Integer> clickCountLiveData = new SingleEventLiveData<>();
    /**
     * RewardTaskFragment posts to this channel with a task type of 4, 5 or 6 and a count of 1.
     */
    public SingleEventLiveData<TaskEvent> taskEvents;
    public boolean reissuePending;
    public boolean ready;

    public TaskViewModel(Application application) {
        super(application);
        reward = new PointCenterLoader();
        taskActions = new TaskPointExchangeLoader();
        new PointDetailLoader();
        linkTask = new TaskListLoader();
        repository = new ExchangeLoader();
        new TaskApiHolder();
        taskEvents = new SingleEventLiveData<>();
    }

    public static class TaskEvent {
        public int taskId;
        public int count;

        public TaskEvent(int taskId, int count) {
            this.taskId = taskId;
            this.count = count;
        }
    }

    public void submitTaskAction(int type) {
        taskActions.exchangeTaskPoints(UserSession.getInstance().getUserId(), type);
    }

    public void submitPublishTask() {
        publishTask.loadWeedCheckIn(UserSession.getInstance().getUserId());
    }

    public void submitUseTask() {
        useTask.loadTakenPoints(UserSession.getInstance().getUserId());
    }

    public void submitShareTask() {
        shareTask.loadAllPoints(UserSession.getInstance().getUserId());
    }

    public void submitReissueTask() {
        rewardDialogs.loadCheckIn(UserSession.getInstance().getUserId());
    }

    public void submitLinkTask(String type) {
        linkTask.loadTaskList(UserSession.getInstance().getUserId(), type);
    }

    public void selectTab(int position) {
        clickCountLiveData.setValue(position);
    }

    public void checkReissue(EDBaseActivity activity) {
        // Until ready is true, only the publish request is sent and no reissue is considered.
        if (!ready) {
            submitPublishTask();
            return;
        }
        if (!reissuePending) {
            return;
        }
        // The flag is cleared before any dialog is shown, so a repeated call cannot show a second
        // dialog until reissuePending is set again.
        reissuePending = false;
        int unfinished = countUnfinishedTasks();
        // With nothing unfinished there is nothing to confirm, so the reissue is submitted
        // directly.
        if (unfinished == 0) {
            submitReissueTask();
            return;
        }
        ReissueDialog dialog = new ReissueDialog();
        dialog.setCount(unfinished);
        dialog.setListener(new ReissueDialog.ReissueListener() {
            @Override
            public void onConfirm() {
                submitReissueTask();
            }
        });
        dialog.show(activity.getSupportFragmentManager(), "reissueDialog");
    }

    /**
     * Counts entries at or below zero among the first taskCount entries of taskStatus. Example:
     * {1, 0, 1, -1, 1, 1, 1} with taskCount 4 gives 2. The default taskCount of 0 gives 0, and a
     * taskCount above 7 throws ArrayIndexOutOfBoundsException.
     */
    public final int countUnfinishedTasks() {
        int sum = 0;
        for (int i = 0; i < taskCount; i++) {
            if (taskStatus[i] > 0) continue;
            sum++;
        }
        return sum;
    }

    /**
     * Every entry starts at 1, so all tasks count as finished until this array is replaced or
     * written.
     */
    public int[] taskStatus = new int[]{1, 1, 1, 1, 1, 1, 1};
    public int taskCount;
}
