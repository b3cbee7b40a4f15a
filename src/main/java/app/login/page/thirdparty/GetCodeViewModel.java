/*
 * Requests an SMS verification code for a phone number and posts the outcome to getCodeResults.
 * Before calling the service, requestCode derives a check key from the phone and the current time.
 * translateErrorMessage turns server responses, including a JSON error body, into localized tips.
 */
package app.login.page.thirdparty;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.service.thrird.ThirdLoginService;
import com.melnoro.mindmasterg.R;

import app.account2.SimpleResult;
import app.agreement.UserInfoStore;
import app.analytics3.AppController;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import app.util.StringEncoder;
import androidx.lifecycle.MutableLiveData;

public class GetCodeViewModel extends UserInfoStore {

    /**
     * A plain MutableLiveData, unlike the login view models. postValue is used because the
     * callbacks run on IO threads.
     */
    public MutableLiveData<GetCodeResult> getCodeResults = new MutableLiveData<>();

    public ThirdLoginService loginService = ServiceFactory.createService(ThirdLoginService.class);

    public void requestCode(String phone, String region) {
        //由手机号与时间戳生成校验串
        String md5 = StringEncoder.encode(phone);
        // Takes the 8 characters at indices 17 to 24 of the encoded phone, so the encoded phone
        // must be at least 25 characters long or substring throws.
        String base64_mobile2 = md5.substring(17, 25);
        String md5_mobile2 = StringEncoder.encode(base64_mobile2);
        String md5_token = md5.substring(md5.length() - 10);
        String timestamp = String.valueOf(System.currentTimeMillis());
        String md5_timestamp = StringEncoder.encode(timestamp);
        String token8 = md5_timestamp.substring(24);
        // The key is built from three parts in order: the last 10 characters of the encoded phone,
        // the encoding of the 8-character slice, and the encoded timestamp from index 24 on.
        // Because of the timestamp, each call produces a different key.
        String md5_key = md5_token + md5_mobile2 + token8;
        loginService.netGetCode(phone, region, md5_key).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()).subscribe(new ResponseObserver<BaseResponse>() {

                    @Override
                    public void onSuccess(BaseResponse response) {
                        //通知结果
                        getCodeResults.postValue(new GetCodeResult(response.isSuccess(), translateErrorMessage(response)));
                    }

                    @Override
                    public void onFailure(BaseResponse response) {
                        super.onFailure(response);
                        //通知结果
                        getCodeResults.postValue(new GetCodeResult(false, translateErrorMessage(response)));
                    }
                });
    }

    public String translateErrorMessage(BaseResponse response) {
        String msg = response.getMsg();
        if ("Forbidden".equals(msg)) {
            // Data is cast to String, so a "Forbidden" response is expected to carry its details
            // as JSON text. The first entry of the "mobile" array is taken, or of "code" when
            // there is no "mobile" key. For example, {"mobile":["invalid mobile number"]} yields
            // that text, which the checks below map to invalid_mobile.
            JSONObject json = JSON.parseObject((String) response.getData());
            if(json != null){
                JSONArray arr = null;
                if (json.containsKey("mobile")) {
                    arr = json.getJSONArray("mobile");
                } else if (json.containsKey("code")) {
                    arr = json.getJSONArray("code");
                }
                if (arr != null && arr.size() > 0) {
                    msg = (String) arr.get(0);
                }
            }
        }

        // A null message becomes empty, so the contains and equals checks below cannot throw; an
        // empty message is returned as empty.
        if (null == msg) {
            msg = "";
        }

        // Any text containing the English rate-limit phrase or "触发" maps to the send-limit tip.
        // "not exists" and "exists" must match exactly.
        if (msg.contains("The request is too frequent.") || msg.contains("触发日发送限额") || msg.contains("触发")) {
            msg = AppController.getLocalizedString(R.string.tip_obtain_msg_code_limit);
        } else if (msg.contains("invalid mobile number")) {
            msg = AppController.getLocalizedString(R.string.invalid_mobile);
        } else if (msg.equals("not exists")) {
            msg = AppController.getLocalizedString(R.string.tip_mobile_not_found);
        } else if (msg.equals("exists")) {
            msg = AppController.getLocalizedString(R.string.has_regist_account);
        }

        return msg;
    }

    public class GetCodeResult extends SimpleResult {
        public GetCodeResult(boolean success, String message) {
            super(success, message);
        }
    }

}
