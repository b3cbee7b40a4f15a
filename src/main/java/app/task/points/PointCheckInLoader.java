/*
 * Performs the daily points check-in for a user and publishes a PointCheckInResult with a
 * localized message on liveData. The network is skipped when the session already records a login
 * for today. checkIn moves to a ThreadPools worker to query UserSession, then either posts that
 * answer or calls requestCheckIn, whose RxJava callbacks run on the io scheduler. A successful
 * response writes today's date and two storage values from the reply into the session's FileInfo
 * and saves it through the item DAO. A server reply saying the user has already checked in is
 * turned into a success and recorded in the session.
 */
package app.task.points;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.task.GetPointData;
import com.melnoro.ednet.retrofit.service.task.TaskApiService;
import com.melnoro.mindmasterg.R;

import app.livedata.SingleEventLiveData;
import app.executor.ThreadPools;
import app.file2.DatabaseManager;
import app.download.FileInfo;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import account.password.ui.UserSession;
import app.analytics3.AppController;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PointCheckInLoader {

    public SingleEventLiveData<PointCheckInResult> liveData = new SingleEventLiveData<>();
    public TaskApiService taskApi;

    public PointCheckInLoader() {
        taskApi = ServiceFactory.createService(TaskApiService.class);
    }

    public void checkIn(final int userId, final String sign) {
        // The session check runs on a pool thread rather than the caller's, and its result is sent
        // with postValue.
        ThreadPools.submit(new Runnable() {
            @Override
            public void run() {
                // When today's login is already recorded, a success result with the has-checked-in
                // string is posted and no request is made.
                if (UserSession.getInstance().hasLoggedInToday()) {
                    liveData.postValue(new PointCheckInResult(true, AppController.getLocalizedString(R.string.tip_has_check_in)));
                } else {
                    requestCheckIn(userId, sign);
                }
            }
        });
    }

    private void requestCheckIn(int userId, String sign) {
        // A userId of 0 sends nothing. Because this runs after the session check, no result is
        // posted in that case.
        if (userId == 0) return;
        taskApi.getPoint(userId, sign)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse<GetPointData>>() {
                    @Override
                    public void onSuccess(BaseResponse<GetPointData> t) {
                        GetPointData data = t.data;
                        // The date is formatted as year-month-day using the device's default
                        // locale and stored as the info's hash; max and used storage go into
                        // createTime and updateTime.
                        String todayString = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
                        FileInfo info = UserSession.getInstance().getUserInfo();
                        info.setHash(todayString);
                        info.setCreateTime(data.getMax_storage());
                        info.setUpdateTime(data.getUsed_storage());
                        // The updated info is saved before the result is posted.
                        DatabaseManager.getItemDao().insertItem(info);

                        // success still depends on status, so a status other than "success" yields
                        // a failed result with the server message even though the info was already
                        // saved.
                        PointCheckInResult result = new PointCheckInResult("success".equals(t.status), t.getMsg());
                        liveData.postValue(result);
                    }

                    @Override
                    public void onFailure(BaseResponse t) {
                        super.onFailure(t);
                        // Starts as a failure with an empty message; each branch below then fills
                        // in a localized message.
                        PointCheckInResult result = new PointCheckInResult(false, "");
                        // A repeated check-in comes back as an error; it still counts as checked in
                        if ("already checked in".equalsIgnoreCase(t.getMsg())) {
                            UserSession.getInstance().recordDailyLogin();
                            result.msg = AppController.getLocalizedString(R.string.tip_has_sign);
                            result.success = true;
                        } else {
                            result.msg = AppController.getLocalizedString(R.string.tip_sign_fail);
                        }
                        liveData.postValue(result);
                    }
                });
    }

    /**
     * Declared as an inner, non-static class, so each result holds a reference to its loader and
     * can only be created from a loader instance.
     */
    public class PointCheckInResult {
        public boolean success;
        public String msg;

        public PointCheckInResult(boolean success, String msg) {
            this.success = success;
            this.msg = msg;
        }

        public String getMsg() {
            return msg;
        }

        public boolean isSuccess() {
            return success;
        }
    }

}
