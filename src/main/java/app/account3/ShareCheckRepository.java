/*
 * Asks the server whether a user id may share and posts a ShareCheckResult to the single-event
 * checkResult. Work runs on the io scheduler and results are published with postValue. A failure
 * always posts false with the server message.
 */
package app.account3;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.service.userinfo.UserInfoApiService;

import app.account2.SimpleResult;
import app.livedata.SingleEventLiveData;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;

import io.reactivex.rxjava3.schedulers.Schedulers;

public class ShareCheckRepository {

    public UserInfoApiService shareService = ServiceFactory.createService(UserInfoApiService.class);

    public SingleEventLiveData<ShareCheckResult> checkResult = new SingleEventLiveData<>();

    public void checkCanShare(int userId) {
        shareService.checkCanShare(userId).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onFailure(BaseResponse baseResponse) {
                        super.onFailure(baseResponse);
                        checkResult.postValue(new ShareCheckResult(false, baseResponse.getMsg()));
                    }

                    @Override
                    public void onSuccess(BaseResponse baseResponse) {
                        boolean canShare = false;
                        // The payload counts only when it is a Boolean; null or any other type
                        // leaves canShare false instead of throwing ClassCastException.
                        if (baseResponse.getData() instanceof Boolean) {
                            canShare = (boolean) baseResponse.getData();
                        }

                        // Both the response status and the flag must be true: a success with data
                        // false posts false. The server message is passed on unmapped.
                        checkResult.postValue(new ShareCheckResult(baseResponse.isSuccess() && canShare, baseResponse.getMsg()));
                    }
                });
    }

    public class ShareCheckResult extends SimpleResult {

        public ShareCheckResult(boolean succeed, String error) {
            super(succeed, error);
        }
    }
}
