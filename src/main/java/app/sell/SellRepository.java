/*
 * Fetches sell user info and caches the logged-in user's level in static fields shared by every
 * instance, so hasPaidLevel answers without a request. Results are posted to the single-event
 * resultLiveData from the io thread.
 */
package app.sell;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.sell.SellUserInfo;
import com.melnoro.ednet.retrofit.service.sell.SellService;

import account.password.ui.UserSession;
import app.account2.SimpleResult;
import app.livedata.SingleEventLiveData;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class SellRepository {
    /**
     * Static and written only for the session user, so it holds the latest successful lookup of
     * that user, whichever instance made it.
     */
    public static int sellLevel;
    public static int sellUserId;
    public SingleEventLiveData<SellResult> resultLiveData = new SingleEventLiveData();
    public SellService sellService = ServiceFactory.createService(SellService.class);

    public static boolean hasPaidLevel() {
        // True only for level 1 or 2; the reset value 0 and any other level count as unpaid.
        return sellLevel == 1 || sellLevel == 2;
    }

    public void requestSellUserInfo(int userId, String authorization) {
        // Clears a level cached for a different user before asking again. For example, session
        // user 42 with sellUserId 7 and level 2 drops to 0 until the reply arrives.
        if (UserSession.getInstance().getUserId() == userId && sellUserId != userId) {
            sellLevel = 0;
        }
        // A user id of 0 sends no request and posts no result.
        if (userId != 0) {
            this.sellService.getSellUserInfo(userId, authorization).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new ResponseObserver<BaseResponse<SellUserInfo>>() {
                @Override
                public void onFailure(BaseResponse baseResponse) {
                    super.onFailure(baseResponse);
                    SellRepository.this.resultLiveData.postValue(new SellResult(false, baseResponse.getMsg()));
                }

                @Override
                public void onSuccess(BaseResponse<SellUserInfo> baseResponse) {
                    SellResult result = new SellResult("success".equals(baseResponse.status), baseResponse.getMsg());
                    // Only a reply for the session user updates the cache. Success is judged by
                    // status equal to success, and a null data field would throw here.
                    if (baseResponse.data.getUser_id() == UserSession.getInstance().getUserId()) {
                        SellRepository.sellLevel = baseResponse.data.getLevel();
                        SellRepository.sellUserId = userId;
                    }
                    SellRepository.this.resultLiveData.postValue(result);
                }
            });
        }
    }

    public static class SellResult extends SimpleResult {
        public SellResult(boolean success, String message) {
            super(success, message);
        }
    }
}
