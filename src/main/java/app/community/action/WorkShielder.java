package app.community.action;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.service.community.CommunityApiService;

import i.r.u;

import app.account2.SimpleResult;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;

import l.b.a.k.a_2;

/**
 * Hides a work and posts one ShieldWorkResult per request to results.
 */
public class WorkShielder {

    public u<ShieldWorkResult> results = new u<>();
    public CommunityApiService api = ServiceFactory.createService(CommunityApiService.class);

    public void shieldWork(int userId, int workId, int position, String content) {
        // The service takes content before workId and position, unlike this method's parameter
        // order. Keep the two orders matched when editing.
        api.shieldWork(userId, content, workId, position)
                .M(a_2.b())
                .z(a_2.b())
                .a(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        // The result holds only status and message; workId is not kept in it.
                        ShieldWorkResult result = new ShieldWorkResult(response.isSuccess(), response.getMsg(), workId);
                        results.n(result);
                    }

                    @Override
                    public void onFailure(BaseResponse response) {
                        super.onFailure(response);
                        // A failure always yields status false.
                        results.n(new ShieldWorkResult(false, response.getMsg(), workId));
                    }
                });
    }

    public class ShieldWorkResult extends SimpleResult {

        public ShieldWorkResult(boolean status, String message, int workId) {
            super(status, message);
        }
    }
}
