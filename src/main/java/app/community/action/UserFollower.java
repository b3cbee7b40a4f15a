/*
 * Sends a follow request for another user, with the given action value, and posts a FollowResult
 * to the results LiveData; the call runs on the io scheduler. When the reply succeeds, it also
 * passes the same user and action to PublishCache.updateFollowCount, so the cached follow count
 * changes only after the server confirms.
 */
package app.community.action;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.service.community.CommunityApiService;

import androidx.lifecycle.MutableLiveData;

import app.account2.SimpleResult;
import app.community.home.PublishCache;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;

import io.reactivex.rxjava3.schedulers.Schedulers;

public class UserFollower {

    public MutableLiveData<FollowResult> results = new MutableLiveData<>();
    public CommunityApiService api = ServiceFactory.createService(CommunityApiService.class);

    public void focusUser(int userId, int masterId, int action) {
        api.focusUser(userId, masterId, action)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        // Success is judged by comparing the raw status field with "success", not
                        // by calling isSuccess.
                        FollowResult result = new FollowResult("success".equals(response.status), response.getMsg());
                        // userId holds the followed user (masterId) and ownerId holds the action
                        // value, letting observers tell which user and which action a result
                        // belongs to.
                        result.userId = masterId;
                        result.ownerId = action;
                        results.postValue(result);
                        if (result.isSuccess()) {
                            // This runs after the result is posted, and only for a successful
                            // result.
                            PublishCache.getInstance().updateFollowCount(masterId, action);
                        }
                    }

                    @Override
                    public void onFailure(BaseResponse response) {
                        super.onFailure(response);
                        // Failure results leave userId and ownerId at their default 0.
                        results.postValue(new FollowResult(false, response.getMsg()));

                    }
                });
    }

    public class FollowResult extends SimpleResult {
        public int userId;
        public int ownerId;

        public FollowResult(boolean status, String message) {
            super(status, message);
        }

        public int getUserId() {
            return userId;
        }

        public int getOwnerId() {
            return ownerId;
        }
    }
}
