/*
 * Sends a request to shield one work, together with a content text, and posts a ShieldWorkResult
 * to the results LiveData. The call runs on the io scheduler, and results are delivered with
 * postValue.
 */
package app.community.action;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.service.community.CommunityApiService;

import androidx.lifecycle.MutableLiveData;

import app.account2.SimpleResult;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;

import io.reactivex.rxjava3.schedulers.Schedulers;

public class WorkShielder {

    public MutableLiveData<ShieldWorkResult> results = new MutableLiveData<>();
    public CommunityApiService api = ServiceFactory.createService(CommunityApiService.class);

    public void shieldWork(int userId, int workId, int position, String content) {
        // The service takes the content before the work id and position, which differs from the
        // order of this method's parameters.
        api.shieldWork(userId, content, workId, position)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        // A reply posts the response's own success flag and message; onFailure
                        // posts false with the failure message.
                        ShieldWorkResult result = new ShieldWorkResult(response.isSuccess(), response.getMsg(), workId);
                        results.postValue(result);
                    }

                    @Override
                    public void onFailure(BaseResponse response) {
                        super.onFailure(response);
                        results.postValue(new ShieldWorkResult(false, response.getMsg(), workId));
                    }
                });
    }

    public class ShieldWorkResult extends SimpleResult {

        public ShieldWorkResult(boolean status, String message, int workId) {
            super(status, message);
        }
    }
}
