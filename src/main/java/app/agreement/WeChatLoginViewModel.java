/*
 * Requests the values for a WeChat QR-code login and posts them on qrCodeResult. On a successful
 * reply, the nonce, timestamp and signature from the payload are copied into a QRCodeResult.
 * Otherwise only the success flag and message are set. Requests run on RxJava io threads, and
 * results are posted with postValue.
 */
package app.agreement;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.userinfo.WeChatCodeData;
import com.melnoro.ednet.retrofit.service.thrird.ThirdLoginService;

import app.account2.SimpleResult;
import app.livedata.SingleEventLiveData;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;

public class WeChatLoginViewModel extends UserInfoStore {

    public ThirdLoginService thirdLoginService;

    /**
     * Observers should read the three login values only when isSuccess() is true; otherwise they
     * are null.
     */
    public SingleEventLiveData<QRCodeResult> qrCodeResult = new SingleEventLiveData<>();

    public WeChatLoginViewModel() {
        thirdLoginService = ServiceFactory.createService(ThirdLoginService.class);
    }

    public void loadQRCode() {
        thirdLoginService.loginQRCode()
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse<WeChatCodeData>>() {

                    @Override
                    public void onFailure(BaseResponse baseData) {
                        super.onFailure(baseData);
                        // Failure builds the result with success=false and the server message,
                        // leaving the three login values null.
                        QRCodeResult result = new QRCodeResult(false, baseData.getMsg());
                        qrCodeResult.postValue(result);
                    }

                    @Override
                    public void onSuccess(BaseResponse<WeChatCodeData> baseData) {
                        QRCodeResult result = new QRCodeResult(baseData.isSuccess(), baseData.getMsg());
                        // The payload is read only after isSuccess() is true, so an unsuccessful
                        // reply never touches data.
                        if (result.isSuccess()) {
                            result.nonceStr = baseData.data.noncestr;
                            result.timestamp = baseData.data.timestamp;
                            result.signature = baseData.data.signature;
                        }
                        qrCodeResult.postValue(result);
                    }
                });
    }

    /**
     * Extends SimpleResult for success and message, and adds the three values taken from
     * WeChatCodeData, which stay null until filled.
     */
    public class QRCodeResult extends SimpleResult {


        public String nonceStr;

        public String timestamp;

        public String signature;

        public QRCodeResult(boolean success, String message) {
            super(success, message);
        }

        public String getNonceStr() {
            return nonceStr;
        }

        public String getSignature() {
            return signature;
        }

        public String getTimestamp() {
            return timestamp;
        }

    }
}
