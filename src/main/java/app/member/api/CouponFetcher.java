/*
 * Looks up the coupon held by a user and reports it together with a pin value that callers can map
 * to an error category. Requests run on the io scheduler, and results are posted with postValue
 * from that thread.
 */
package app.member.api;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.coupon.CouponData;
import com.melnoro.ednet.retrofit.service.coupon.CouponApiService;

import app.account2.SimpleResult;
import app.livedata.SingleEventLiveData;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class CouponFetcher {

    public class CouponResult extends SimpleResult {

        /**
         * Both fields stay null when the request failed or the reply had no data.
         */
        public String pin = null;
        public String code = null;

        public CouponResult(boolean success, String msg, String pin, String code) {
            super(success, msg);
            this.pin = pin;
            this.code = code;
        }

        public String getCode() {
            return code;
        }

        /**
         * 根据 pin 确定错误类型
         **/
        public int getErrorType() {
            // The literals are compared against pin, so a null pin falls through to 0. For
            // example, "1013" gives 2, "1016" gives 3, and any pin not listed gives 0.
            if ("1011".equals(pin)) {
                return 1;
            } else if ("1012".equals(pin) || "1013".equals(pin) || "1017".equals(pin)) {
                return 2;
            } else if ("1014".equals(pin) || "1015".equals(pin) || "1016".equals(pin)) {
                return 3;
            } else {
                return 0;
            }
        }
    }


    public SingleEventLiveData<CouponResult> result = new SingleEventLiveData<>();

    public CouponApiService api;

    public CouponFetcher() {
        api = ServiceFactory.createService(CouponApiService.class);
    }

    /**
     * 获取用户名下的优惠码
     *
     * @param userId 用户id
     */
    public void fetchCoupon(int userId) {
        api.getCoupon(userId).subscribeOn(Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse<CouponData>>() {
                    @Override
                    public void onFailure(BaseResponse object) {
                        super.onFailure(object);
                        result.postValue(new CouponResult(false, object.getMsg(), null, null));
                    }

                    @Override
                    public void onSuccess(BaseResponse<CouponData> object) {
                        // Both slots default to null, so a reply without data still produces a
                        // result with a null pin and code.
                        String[] pinAndCode = new String[2];

                        CouponData data = object.data;
                        if (data != null) {
                            pinAndCode[0] = data.getPin();
                            pinAndCode[1] = data.getCode();
                        }
                        // Success comes from isSuccess rather than from the status text, and the
                        // message is passed on either way.
                        result.postValue(new CouponResult(object.isSuccess(), object.getMsg(), pinAndCode[0], pinAndCode[1]));
                    }
                });
    }
}
