/*
 * Asks the credit service to create a payment order and turns the reply into an OrderResult that
 * carries the signing fields returned in OrderData. The request runs on the io scheduler, and the
 * result reaches observers through postValue on a single-event LiveData. The payment fields are
 * filled only when the server reports success, so observers must check isSuccess before reading
 * them.
 */
package app.community.action;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.community.OrderData;
import com.melnoro.ednet.retrofit.service.community.CreditApiService;

import app.account2.SimpleResult;
import app.livedata.SingleEventLiveData;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;

import io.reactivex.rxjava3.schedulers.Schedulers;

public class OrderCreator {
    public SingleEventLiveData<OrderResult> results = new SingleEventLiveData<>();
    public CreditApiService creditApi = ServiceFactory.createService(CreditApiService.class);

    public void createOrder(int userId, int orderNo, String payCode, String payType, int productId) {
        // orderNo is sent as an int, while the order number that comes back is a String read from
        // OrderData.
        creditApi.getOrder(userId, orderNo, payCode, payType,productId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse<OrderData>>() {
                    @Override
                    public void onSuccess(BaseResponse<OrderData> response) {
                        OrderResult result = new OrderResult(response.isSuccess(), response.getMsg());
                        // orderId is set from the caller's payCode before the success check, so it
                        // is present on every result posted from onSuccess but not on results
                        // posted from onFailure.
                        result.orderId = payCode;
                        if(response.isSuccess()) {
                            // Data is read only after isSuccess, because the payment fields are
                            // copied only for successful replies.
                            OrderData orderData = response.getData();
                            orderData.getAppid();
                            result.partnerId = orderData.getPartnerid();
                            result.prepayId = orderData.getPrepayid();
                            result.nonceStr = orderData.getNoncestr();
                            result.timestamp = orderData.getTimestamp();
                            result.packageValue = orderData.getPackageStr();
                            result.sign = orderData.getSign();
                            result.orderNo = orderData.getOrder();
                        }

                        results.postValue(result);
                    }

                    @Override
                    public void onFailure(BaseResponse response) {
                        super.onFailure(response);
                        // Failure results carry only status and message; every payment field,
                        // including orderId, stays null.
                        results.postValue(new OrderResult(response.isSuccess(), response.getMsg()));
                    }
                });
    }

    /**
     * Plain holder for the order fields; all of them are null unless onSuccess copied them from a
     * successful reply.
     */
    public static class OrderResult extends SimpleResult {
        public String nonceStr;
        public String orderNo;
        public String packageValue;
        public String partnerId;
        public String prepayId;
        public String sign;
        public String orderId;
        public String timestamp;

        public OrderResult(boolean status, String message) {
            super(status, message);
        }

        public String getNonceStr() {
            return nonceStr;
        }

        public String getOrderNo() {
            return orderNo;
        }

        public String getPackageValue() {
            return packageValue;
        }

        public String getPartnerId() {
            return partnerId;
        }

        public String getOrderId() {
            return orderId;
        }

        public String getPrepayId() {
            return prepayId;
        }

        public String getSign() {
            return sign;
        }

        public String getTimestamp() {
            return timestamp;
        }
    }
}
