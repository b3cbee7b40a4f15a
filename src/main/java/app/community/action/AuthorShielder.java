/*
 * Sends a request to shield an author through the community API and publishes the outcome as a
 * ShieldAuthorResult on the results LiveData. The request is subscribed and observed on the RxJava
 * io scheduler. Both callbacks hand their result over with postValue, so observers get it on the
 * main thread even though it is produced on a background thread.
 */
package app.community.action;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.service.community.CommunityApiService;

import androidx.lifecycle.MutableLiveData;

import app.account2.SimpleResult;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;

import io.reactivex.rxjava3.schedulers.Schedulers;

public class AuthorShielder {

    public MutableLiveData<ShieldAuthorResult> results = new MutableLiveData<>();
    public CommunityApiService api = ServiceFactory.createService(CommunityApiService.class);

    public void shieldAuthor(int userId, int masterId, String content) {
        api.shieldAuthor(userId, masterId, content)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        // A reply that reaches onSuccess can still carry a negative outcome, so
                        // status follows the server's own success flag rather than being fixed to
                        // true.
                        ShieldAuthorResult result = new ShieldAuthorResult(response.isSuccess(), response.getMsg(), userId);
                        results.postValue(result);
                    }

                    @Override
                    public void onFailure(BaseResponse response) {
                        super.onFailure(response);
                        // Any failure is posted with status false and the failure message, so
                        // observers always receive exactly one result per call.
                        results.postValue(new ShieldAuthorResult(false, response.getMsg(), userId));
                    }
                });
    }

    public class ShieldAuthorResult extends SimpleResult {

        public ShieldAuthorResult(boolean status, String message, int userId) {
            super(status, message);
        }
    }
}
