package app.community.action;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.service.community.CommunityApiService;

import app.net.client.api.ServiceFactory;
import l.b.a.b.h_2;
import l.b.a.k.a_2;

/**
 * Thin wrapper around the community API for deleting a work. It holds no state besides the
 * service.
 */
public class WorkDeleteRepo {

    public CommunityApiService apiService;

    public WorkDeleteRepo() {
        apiService = ServiceFactory.createService(CommunityApiService.class);
    }

    public h_2<BaseResponse> deleteWork(int userId,int workId) {
        return apiService
                .deleteWork(userId,workId)
                .M(a_2.b())
                .z(a_2.b())
                ;
    }

}
