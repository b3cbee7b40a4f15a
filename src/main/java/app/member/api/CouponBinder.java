/*
 * Redeems a coupon code for a user through the coupon API and reports the outcome as a
 * CouponBindResult. No observeOn is set, so the callbacks run on an io thread.
 */
package app.member.api;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.service.coupon.CouponApiService;

import app.account2.SimpleResult;
import app.livedata.SingleEventLiveData;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class CouponBinder {

    public class CouponBindResult extends SimpleResult {

        public CouponBindResult(boolean success, String msg) {
            super(success, msg);
        }
    }

    public SingleEventLiveData<CouponBindResult> result = new SingleEventLiveData<>();

    public CouponApiService api;

    public CouponBinder() {
        api = ServiceFactory.createService(CouponApiService.class);
    }

    /**
     * 绑定优惠码 （用户使用优惠码）
     *
     * @param userId 用户id
     */
    public void bindCoupon(int userId, String code) {
        // postValue is needed in both callbacks below because they are not on the main thread.
        api.bindCouponCode(userId, code).subscribeOn(Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onFailure(BaseResponse object) {
                        super.onFailure(object);
                        result.postValue(new CouponBindResult(false, object.getMsg()));
                    }

                    @Override
                    public void onSuccess(BaseResponse object) {
                        // A reply that reaches onSuccess can still carry an unsuccessful flag;
                        // isSuccess and the message are passed through unchanged.
                        result.postValue(new CouponBindResult(object.isSuccess(), object.getMsg()));
                    }
                });
    }
}
