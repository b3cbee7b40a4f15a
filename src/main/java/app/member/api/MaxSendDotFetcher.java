package app.member.api;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.member.SendMaxDotData;
import com.melnoro.ednet.retrofit.service.member.MemberApiService;

import i.r.u;

import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import l.b.a.k.a_2;

/**
 * Posts the maximum number of AI dots that can be sent. It posts 0 both on failure and on a
 * non-success status, so observers cannot tell a real 0 from a failed request.
 */
public class MaxSendDotFetcher {

    public u<Integer> result = new u<>();

    public MemberApiService api;

    public MaxSendDotFetcher() {
        this.api = ServiceFactory.createService(MemberApiService.class);
    }

    public void fetchMaxSendAiDot() {
        api.getMaxSendAIDot()
                .M(a_2.b())
                .z(a_2.b())
                .a(new ResponseObserver<BaseResponse<SendMaxDotData>>() {
                    @Override
                    public void onFailure(BaseResponse object) {
                        super.onFailure(object);
                        result.n(0);
                    }

                    @Override
                    public void onSuccess(BaseResponse<SendMaxDotData> object) {
                        if ("success".equalsIgnoreCase(object.status)) {
                            // Assumes data is present whenever status is success.
                            SendMaxDotData aiDotData = object.data;
                            int maxAi = aiDotData.getMaxAi();
                            result.n(maxAi);
                        } else {
                            result.n(0);
                        }
                    }
                });
    }
}
