/*
 * Sends a like request for one work and posts a LikeResult to the results LiveData, with the call
 * subscribed and observed on the io scheduler. The list position is sent to the API and is also
 * echoed back in every result, success or failure, so an observer can update that row.
 */
package app.community.action;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.service.community.CommunityApiService;

import androidx.lifecycle.MutableLiveData;

import app.account2.SimpleResult;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;

import io.reactivex.rxjava3.schedulers.Schedulers;

public class WorkLiker {

    public MutableLiveData<LikeResult> results = new MutableLiveData<>();
    public CommunityApiService api = ServiceFactory.createService(CommunityApiService.class);

    public void likeWork(int userId, int workId, int position) {
        api.getLikeWork(userId, workId, position)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        // On a reply, status follows the response's success flag; onFailure posts
                        // status false with the same position.
                        LikeResult result = new LikeResult(response.isSuccess(), response.getMsg(), workId, position);
                        results.postValue(result);
                    }

                    @Override
                    public void onFailure(BaseResponse response) {
                        super.onFailure(response);
                        results.postValue(new LikeResult(false, response.getMsg(), workId, position));
                    }
                });
    }

    /**
     * Besides the status and message kept by SimpleResult, only the position is stored.
     */
    public class LikeResult extends SimpleResult {
        public int position;

        public LikeResult(boolean status, String message, int workId, int position) {
            super(status, message);
            this.position = position;
        }

        public int getPosition() {
            return position;
        }
    }
}
