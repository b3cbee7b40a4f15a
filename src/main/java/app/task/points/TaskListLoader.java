/*
 * Fetches the user's task list, publishes it on liveData and pushes each group of task states into
 * the TaskManager singleton. The FinishWorkDetailData response is split into six int arrays:
 * everyday, newuser, advance and three fission groups. These are copied into a TaskListResult and
 * handed to the matching TaskManager setters before the result is posted. The request and
 * callbacks run on the RxJava io scheduler. A failure posts a result with no arrays and leaves
 * TaskManager untouched.
 */
package app.task.points;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.task.FinishWorkDetailData;
import com.melnoro.ednet.retrofit.service.task.TaskApiService;

import app.livedata.SingleEventLiveData;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import app.checkin.ui.TaskManager;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class TaskListLoader {

    public SingleEventLiveData<TaskListResult> liveData = new SingleEventLiveData<>();
    public TaskApiService taskApi;

    public TaskListLoader() {
        taskApi = ServiceFactory.createService(TaskApiService.class);
    }

    public void loadTaskList(int userId, String msg) {
        // A userId of 0 returns at once: there is no request, no TaskManager update and no result.
        if (userId == 0) {
            return;
        }

        taskApi.taskList(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse<FinishWorkDetailData>>() {
                    @Override
                    public void onSuccess(BaseResponse<FinishWorkDetailData> t) {
                        FinishWorkDetailData data = t.data;
                        // success depends only on status, yet the arrays are still copied and
                        // pushed into TaskManager whatever that status is.
                        TaskListResult result = new TaskListResult(
                                "success".equals(t.status),
                                msg,
                                data.getEverydayArr(),
                                data.getNewuserArr(),
                                data.getAdvanceArr(),
                                data.getFissionArr1(),
                                data.getFissionArr2(),
                                data.getFissionArr3());
                        // The setter names differ from the array names, so the pairing matters:
                        // everyday goes to daily, newuser to task, advance to once, fission1 to
                        // login, fission2 to invite and fission3 to bonus states. TaskManager is
                        // updated before liveData is posted.
                        TaskManager.getInstance().setDailyStates(result.getEveryday());
                        TaskManager.getInstance().setTaskStates(result.getNewuser());
                        TaskManager.getInstance().setOnceStates(result.getAdvance());
                        TaskManager.getInstance().setLoginStates(result.getFission1());
                        TaskManager.getInstance().setInviteStates(result.getFission2());
                        TaskManager.getInstance().setBonusStates(result.getFission3());
                        liveData.postValue(result);
                    }

                    @Override
                    public void onFailure(BaseResponse t) {
                        super.onFailure(t);
                        // This uses the short constructor, so every array in the result is null,
                        // and observers must check success before reading them.
                        liveData.postValue(new TaskListResult(false, msg));
                    }
                });
    }


    /**
     * The full constructor stores the arrays it is given without copying them, and the short
     * constructor leaves all six null.
     */
    public static class TaskListResult {
        public boolean success;
        public int everyday[];
        public int newuser[];
        public int advance[];
        public int fission1[];
        public int fission2[];
        public int fission3[];

        public TaskListResult(boolean success, String msg) {
            this.success = success;
        }

        public TaskListResult(boolean success,
                              String msg,
                              int[] everyday,
                              int[] newuser,
                              int[] advance, int[] fission1, int[] fission2, int[] fission3) {
            this.success = success;
            this.everyday = everyday;
            this.newuser = newuser;
            this.advance = advance;
            this.fission1 = fission1;
            this.fission2 = fission2;
            this.fission3 = fission3;
        }

        public int[] getAdvance() {
            return advance;
        }

        public int[] getEveryday() {
            return everyday;
        }

        public int[] getFission1() {
            return fission1;
        }

        public int[] getFission2() {
            return fission2;
        }

        public int[] getFission3() {
            return fission3;
        }

        public int[] getNewuser() {
            return newuser;
        }

        public boolean isSuccess() {
            return success;
        }
    }

}
