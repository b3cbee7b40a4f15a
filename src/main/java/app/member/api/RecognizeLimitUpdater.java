/*
 * Pulls a user's remaining stylus recognition, to-do and calendar reminder counts from the member
 * API and normalizes them against the cached subscription flag. It then stores them in default
 * preferences and uploads the normalized values back. The fetch and the upload both run and
 * deliver on io threads, so the preference writes happen off the main thread. No LiveData is
 * exposed; readers use the stored preference keys.
 */
package app.member.api;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.member.RecognizeLimitData;
import com.melnoro.ednet.retrofit.service.member.MemberApiService;

import androidx.lifecycle.MutableLiveData;

import account.password.ui.UserSession;
import app.analytics3.AppController;
import app.member.order.VipLimitChecker;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import app.util.PrefsUtils;
import app.view.GsonUtils;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class RecognizeLimitUpdater {

    public MemberApiService api;

    public RecognizeLimitUpdater() {
        new MutableLiveData<>();
        this.api = ServiceFactory.createService(MemberApiService.class);
    }

    public void fetchRecognizeLimit(int userId) {
        // A user id of 0 sends no request and leaves the stored limits unchanged.
        if (userId == 0) {
            return;
        }
        api.recognizeLimit(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse<RecognizeLimitData>>() {
                    // A failed fetch only runs the base handler; the stored limits keep their
                    // previous values.
                    @Override
                    public void onFailure(BaseResponse object) {
                        super.onFailure(object);
                    }

                    @Override
                    public void onSuccess(BaseResponse<RecognizeLimitData> object) {
                        if ("success".equalsIgnoreCase(object.status)) {
                            RecognizeLimitData data = object.data;
                            int currentRemainingStylusRecognizeCount = data.getStylus_recog_limit();
                            int currentRemainingTodoSetCount = data.getTodo_set_limit();
                            int currentRemainingCalendarRemindCount = data.getCalendar_remind_limit();
                            // Reads the flag that SubscriptionFetcher.saveExpiry writes as 1 or 0.
                            // With no stored value it defaults to 0, which selects the
                            // non-subscriber branch.
                            int subscription = (int) PrefsUtils.getDefaultValue(AppController.getApplication(), "subscription", 0);
                            if (subscription > 0) {
                                // vip，将次数设置为 -1
                                currentRemainingStylusRecognizeCount = -1;
                                currentRemainingTodoSetCount = -1;
                                currentRemainingCalendarRemindCount = -1;
                            } else {
                                // 非 vip，次数不小于 0
                                currentRemainingStylusRecognizeCount = Math.max(currentRemainingStylusRecognizeCount, 0);
                                currentRemainingTodoSetCount = Math.max(currentRemainingTodoSetCount, 0);
                                currentRemainingCalendarRemindCount = Math.max(currentRemainingCalendarRemindCount, 0);
                            }

                            // The map uses the same three keys as the preferences below and is
                            // sent as JSON with the upload.
                            Map<String, Integer> map = new HashMap<>();
                            map.put("stylus_recog_limit", currentRemainingStylusRecognizeCount);
                            map.put("todo_set_limit", currentRemainingTodoSetCount);
                            map.put("calendar_remind_limit", currentRemainingCalendarRemindCount);
                            PrefsUtils.putDefaultValue(AppController.getApplication(), "stylus_recog_limit", currentRemainingStylusRecognizeCount);
                            PrefsUtils.putDefaultValue(AppController.getApplication(), "todo_set_limit", currentRemainingTodoSetCount);
                            PrefsUtils.putDefaultValue(AppController.getApplication(), "calendar_remind_limit", currentRemainingCalendarRemindCount);
                            // The upload takes the session's user id rather than the id passed to
                            // fetchRecognizeLimit, and it also sends the stylus count as a
                            // separate argument.
                            uploadRecognizeLimit(UserSession.getInstance().getUserId(), currentRemainingStylusRecognizeCount, GsonUtils.toJson(map));
                        } else {
                            // Any non-success status hands over to VipLimitChecker.resetLimits
                            // instead of writing values.
                            VipLimitChecker.resetLimits();
                        }
                    }
                });
    }

    /**
     * 上传 触控笔识别次数、待办、日历提醒相关的限额状态
     *
     * @param userId                       本地用户id
     * @param iRemainRecognizeTimesInTotal 触控笔识别次数
     */
    public final void uploadRecognizeLimit(int userId, int iRemainRecognizeTimesInTotal, String data) {
        // The user id fills two request parameters; the response is ignored whether it fails or
        // succeeds.
        api.setRecognizeLimit(userId, userId, iRemainRecognizeTimesInTotal, data)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse<RecognizeLimitData>>() {
                    @Override
                    public void onFailure(BaseResponse object) {

                    }

                    @Override
                    public void onSuccess(BaseResponse<RecognizeLimitData> object) {

                    }
                });
    }
}
