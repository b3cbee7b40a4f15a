package app.account2;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.task.GetPointData;
import com.melnoro.ednet.retrofit.service.task.TaskApiService;

import account.password.ui.UserSession;
import app.download.FileInfo;
import app.file2.DatabaseManager;
import app.model.holder.DoneState;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Sends the daily check-in (POST api/user/{userId}/point with the check-in type). The reply
 * carries the user's new storage (max in createTime, used in updateTime of the user info, as
 * PointCheckInLoader stores it), saved before the result is reported. A repeated check-in comes
 * back as an error and is reported as done; the caller records the day's check-in.
 */
public class StorageController implements StorageSource {
    public final StorageCallback callback;
    public final TaskApiService api;

    public StorageController(StorageCallback callback) {
        this.callback = callback;
        this.api = ServiceFactory.createService(TaskApiService.class);
    }

    @Override
    public void fetchStorage(int userId, String type) {
        if (userId == 0) return;
        api.getPoint(userId, type)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse<GetPointData>>() {
                    @Override
                    public void onSuccess(BaseResponse<GetPointData> response) {
                        GetPointData data = response.data;
                        FileInfo info = UserSession.getInstance().getUserInfo();
                        if (data != null && info != null) {
                            info.setCreateTime(data.getMax_storage());
                            info.setUpdateTime(data.getUsed_storage());
                            DatabaseManager.getItemDao().insertItem(info);
                        }
                        callback.onResult(new DoneState("success".equals(response.status), false, response.getMsg(), 0, 0));
                    }

                    @Override
                    public void onFailure(BaseResponse failure) {
                        super.onFailure(failure);
                        DoneState state = new DoneState(false, false, failure == null ? "" : failure.getMsg(), 0, 0);
                        state.setDone(failure != null && "already checked in".equalsIgnoreCase(failure.getMsg()));
                        callback.onResult(state);
                    }
                });
    }
}
