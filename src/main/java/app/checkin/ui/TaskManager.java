/*
 * Keeps per-user task progress arrays in one process-wide instance and talks to the task server
 * through a TaskRemoteClient, which reports back to this object as its ResultCallback2. Each start
 * method checks its array slot, stores the caller's DataCallback and reports a task type.
 * internalListener is the single fan-out point: it posts finished types to the LiveDataBus channel
 * "bus_key_task_finish" and forwards messages and arrays to whichever listener was stored last.
 * Because that field is shared, a later start call replaces the callback of an earlier request
 * still in flight.
 */
package app.checkin.ui;

import account.password.ui.UserSession;
import app.account2.ParamApi;
import app.account2.ResultCallback2;
import app.account2.TaskRemoteClient;
import app.livedata.LiveDataBus;
import app.model.holder.DefaultState;
import app.model.holder.EntryListHolder;
import app.model.holder.ErrorState;
import app.model.holder.GroupListHolder;
import app.model.holder.IntArrayHolder;
import app.model.holder.IntResult;
import app.model.holder.MarkerState;
import app.model.holder.MessageHolder;
import app.model.holder.OrderedTextPairResult;
import app.model.holder.TaskConfigResult;
import app.util.AppLogger;
import app.util.DeviceState;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Lazily created single holder of task progress arrays. Reporting goes through reportTask. On
 * success, onMessage queries the state for that task type. onTaskConfig then replaces all arrays and
 * announces a task whose flag reached its completion value.
 */
public class TaskManager implements ResultCallback2 {
    public final String tag = TaskManager.class.getName();
    /**
     * Created by getInstance on the first call and never replaced afterwards; resetStates swaps
     * its arrays, not the instance.
     */
    public static TaskManager instance;
    public Timer writeTimer;
    /**
     * Set to true by every setter and by each successful onTaskConfig; nothing in this class sets
     * it back to false, so once it is set fetchStatesIfNeeded stops requesting.
     */
    public boolean dirty;
    /**
     * Indexes, as onTaskConfig reads them: 0 CLOCKIN, 1 WRITE, 2 the VIEW5 count (complete at 5), 3
     * SHARE1.
     */
    public int[] everydayArr = new int[4];
    /**
     * As onTaskConfig reads it: 0 is SHAREONCE and 1 is PUBLISH.
     */
    public int[] onetimeArr = new int[2];
    /**
     * As onTaskConfig reads it: 0 NEW1, 1 LIKE1, 2 USE1, 3 LOGINPC.
     */
    public int[] taskNewArr = new int[4];
    /**
     * RewardTaskFragment reads element 0 of this array and the next two through the getters as its
     * three row flags.
     */
    public int[] taskLoginArr = new int[1];
    public int[] inviteShareArr = new int[1];
    public int[] imInviteArr = new int[1];
    /**
     * May be null; internalListener checks it before each forward.
     */
    public DataCallback listener;
    /**
     * Built with this as its callback, so every server reply arrives in the callback methods
     * below.
     */
    public final ParamApi repository = new TaskRemoteClient(this);

    public static TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }
        return instance;
    }

    /**
     * The bus post happens before the null check, so bus observers get the finished type even when
     * no listener is set.
     */
    public DataCallback internalListener = new DataCallback() {
        @Override
        public void onMessage(String msg) {
            LiveDataBus.getInstance().getChannel("bus_key_task_finish").setValue(msg);
            if (listener != null) listener.onMessage(msg);
        }

        @Override
        public void onArraysReceived(int[] arr2, int[] arr3, int[] arr4, int[] arr5, int[] arr6, int[] arr7) {
            if (listener != null)
                listener.onArraysReceived(arr2, arr3, arr4, arr5, arr6, arr7);
        }
    };

    /**
     * Getters return the live arrays, not copies. The setters and onTaskConfig swap in new arrays
     * rather than writing into the old ones.
     */
    public int[] getOnceStates() {
        return onetimeArr;
    }

    public int[] getDailyStates() {
        return everydayArr;
    }

    public int[] getTaskStates() {
        return taskNewArr;
    }

    public int[] getLoginStates() {
        return taskLoginArr;
    }

    public int[] getInviteStates() {
        return inviteShareArr;
    }

    public int[] getBonusStates() {
        return imInviteArr;
    }

    public void setOnceStates(int[] onetimeArrI) {
        onetimeArr = onetimeArrI;
        this.dirty = true;
    }

    public void setDailyStates(int[] everydayArrI) {
        everydayArr = everydayArrI;
        this.dirty = true;
    }

    public void setTaskStates(int[] taskArr) {
        taskNewArr = taskArr;
        this.dirty = true;
    }

    public void setLoginStates(int[] taskFlashArr) {
        taskLoginArr = taskFlashArr;
        this.dirty = true;
    }

    public void setInviteStates(int[] inviteShareArrI) {
        this.inviteShareArr = inviteShareArrI;
        this.dirty = true;
    }

    public void setBonusStates(int[] imInviteArrI) {
        this.imInviteArr = imInviteArrI;
        this.dirty = true;
    }

    /**
     * Gives fresh zeroed arrays of the default sizes, but leaves dirty, the listener and any
     * pending write timer as they are.
     */
    public void resetStates() {
        everydayArr = new int[4];
        taskNewArr = new int[4];
        onetimeArr = new int[2];
        taskLoginArr = new int[1];
        inviteShareArr = new int[1];
        imInviteArr = new int[1];
    }

    public void startClockInTask(DataCallback listenerI) {
        // CLOCKIN is skipped only when the slot is exactly 1. The listener is stored after this
        // check, so an early return keeps the previous listener, unlike the other start methods,
        // which store it first.
        if (everydayArr[0] == 1) {
            return;
        }
        listener = listenerI;
        repository.reportTask(UserSession.getInstance().getUserId(), "CLOCKIN");
    }

    public void startShareTask(DataCallback listenerI) {
        listener = listenerI;
        if (everydayArr[3] > 0) {
            // A share already counted is only logged, and no report is sent.
            AppLogger.logError(tag, "startShareWorkTask everydayArr[3] result = " + everydayArr[3]);
            return;
        }
        repository.reportTask(UserSession.getInstance().getUserId(), "SHARE1");
    }

    public void startWriteTask(DataCallback listenerI) {
        if (everydayArr[1] > 0) {
            return;
        }
        listener = listenerI;
        // Any pending write report is cancelled first, so calling this again within the minute
        // restarts the 60 second delay instead of queuing a second report.
        cancelWriteTimer();
        final Timer timer = new Timer();
        writeTimer = timer;
        // The report runs on the Timer's own background thread, 60 * 1000 ms = 60 seconds later.
        writeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                repository.reportTask(UserSession.getInstance().getUserId(), "WRITE");
                // Cancelling after the run ends the timer's thread; writeTimer still refers to it
                // until cancelWriteTimer clears it.
                timer.cancel();
            }
        }, 60 * 1000);
    }

    public void cancelWriteTimer() {
        if (null != writeTimer) {
            writeTimer.cancel();
        }
        writeTimer = null;
    }

    public void startNewTask(DataCallback listenerI) {
        listener = listenerI;
        if (taskNewArr[0] > 0) {
            return;
        }
        repository.reportTask(UserSession.getInstance().getUserId(), "NEW1");
    }

    public void startLikeTask(DataCallback listenerI) {
        listener = listenerI;
        if (taskNewArr[1] > 0) {
            return;
        }
        repository.reportTask(UserSession.getInstance().getUserId(), "LIKE1");
    }

    public void startUseTask(DataCallback listenerI) {
        listener = listenerI;
        if (taskNewArr[2] > 0) {
            return;
        }
        repository.reportTask(UserSession.getInstance().getUserId(), "USE1");
    }

    public void startViewTask(DataCallback listenerI) {
        listener = listenerI;
        // The view count stops at 5: a count of 4 still reports VIEW5, while a count of 5 does
        // not.
        if (everydayArr[2] >= 5) {
            return;
        }
        repository.reportTask(UserSession.getInstance().getUserId(), "VIEW5");
    }

    public void startShareOnceTask(DataCallback listenerI) {
        listener = listenerI;
        if (onetimeArr[0] > 0) {
            return;
        }
        repository.reportTask(UserSession.getInstance().getUserId(), "SHAREONCE");
    }

    public void startTask(DataCallback listenerI, String taskTypeI) {
        listener = listenerI;
        // The type is sent with the request and returns in TaskConfigResult, where it selects
        // which slot onTaskConfig announces.
        repository.requestTaskStates(UserSession.getInstance().getUserId(), UserSession.getInstance().getToken(), taskTypeI);
    }

    public void fetchStatesIfNeeded() {
        // Passing a null listener and an empty type clears any stored callback; the reply then
        // hits the default branch and only replaces the arrays.
        if (!dirty && !DeviceState.getInstance().isMindMasterGFlag()) {
            startTask(null, "");
        }
    }

    public void clearListener() {
        this.listener = null;
    }

    @Override
    public void onErrorState(ErrorState result) {

    }

    @Override
    public void onDefaultState(DefaultState result) {

    }

    @Override
    public void onMessage(MessageHolder result) {
        if (result.isSuccess()) {
            startTask(listener, result.getMessage());
        }
    }

    @Override
    public void onEntryList(EntryListHolder result) {

    }

    @Override
    public void onMarkerState(MarkerState result) {

    }

    @Override
    public void onIntArray(IntArrayHolder result) {
        if (result.isSuccess()) {
            // The returned values are read and discarded; only an empty message is posted, to the
            // bus and to the listener.
            result.getValues();
            if (internalListener != null) internalListener.onMessage("");
        }
    }

    @Override
    public void onIntResult(IntResult result) {

    }

    @Override
    public void onOrderedTextPair(OrderedTextPairResult result) {

    }

    @Override
    public void onGroupList(GroupListHolder result) {

    }

    @Override
    public void onTaskConfig(TaskConfigResult result) {
        // A failed reply leaves every array untouched.
        if (result.isSuccess()) {
            this.dirty = true;
            // The arrays are used as returned, and the switch reads indexes up to 3, so the
            // result's arrays need at least the default lengths.
            this.everydayArr = result.getDailyStates();
            this.taskNewArr = result.getTaskStates();
            this.onetimeArr = result.getOnceStates();
            this.taskLoginArr = result.getLoginStates();
            this.inviteShareArr = result.getInviteStates();
            this.imInviteArr = result.getBonusStates();
            AppLogger.logInfo(tag, "taskType = " + result.getTaskType());
            String typeStr = result.getTaskType();
            // A null type throws NullPointerException here, after the arrays were already
            // replaced. Each case announces only when its slot equals the completion value, 1 or 5
            // for VIEW5: a VIEW5 reply with a count of 3 announces nothing but still broadcasts
            // the arrays.
            switch (typeStr) {
                case "CLOCKIN":
                    if (everydayArr[0] == 1 && internalListener != null) {
                        internalListener.onMessage(typeStr);
                    }
                    break;
                case "SHARE1":
                    if (everydayArr[3] == 1 && internalListener != null) {
                        internalListener.onMessage(typeStr);
                    }
                    break;
                case "VIEW5":
                    if (everydayArr[2] == 5 && internalListener != null) {
                        internalListener.onMessage(typeStr);
                    }
                    break;
                case "WRITE":
                    if (everydayArr[1] == 1 && internalListener != null) {
                        internalListener.onMessage(typeStr);
                    }
                    break;
                case "NEW1":
                    if (taskNewArr[0] == 1 && internalListener != null) {
                        internalListener.onMessage(typeStr);
                    }
                    break;
                case "LIKE1":
                    if (taskNewArr[1] == 1 && internalListener != null) {
                        internalListener.onMessage(typeStr);
                    }
                    break;
                case "USE1":
                    if (taskNewArr[2] == 1 && internalListener != null) {
                        internalListener.onMessage(typeStr);
                    }
                    break;
                case "LOGINPC":
                    if (taskNewArr[3] == 1 && internalListener != null) {
                        internalListener.onMessage(typeStr);
                    }
                    break;
                case "SHAREONCE":
                    if (onetimeArr[0] == 1 && internalListener != null) {
                        internalListener.onMessage(typeStr);
                    }
                    break;
                case "PUBLISH":
                    if (onetimeArr[1] == 1 && internalListener != null) {
                        internalListener.onMessage(typeStr);
                    }
                    break;
                default:
                    break;
            }
            // The arrays go out after any announcement, so a listener sees the finished type first
            // and then the new state.
            if (internalListener != null)
                internalListener.onArraysReceived(everydayArr, taskNewArr, onetimeArr, taskLoginArr, inviteShareArr, imInviteArr);
        }
    }

}
