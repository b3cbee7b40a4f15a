/*
 * Builds the request that deletes a user's work, leaving subscribing and result handling to the
 * caller.
 */
package app.community.action;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.service.community.CommunityApiService;

import app.net.client.api.ServiceFactory;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class WorkDeleteRepo {

    public CommunityApiService apiService;

    public WorkDeleteRepo() {
        apiService = ServiceFactory.createService(CommunityApiService.class);
    }

    /**
     * Both subscription and delivery use io threads, so a caller that touches the UI must switch
     * threads itself.
     */
    public Observable<BaseResponse> deleteWork(int userId,int workId) {
        return apiService
                .deleteWork(userId,workId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                ;
    }

}
