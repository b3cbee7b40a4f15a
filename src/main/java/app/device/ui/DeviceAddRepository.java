/*
 * Sends a request that registers a device with the server and publishes the outcome as an
 * AddResult on a LiveData. addDevice runs the call on an RxJava IO thread, and both callbacks turn
 * the response into an AddResult. Callers then read that result through its helpers for HTTP
 * status, expired login and loading.
 */
package app.device.ui;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.model.device.AddDeviceData;
import com.melnoro.ednet.retrofit.service.device.DeviceApiService;

import androidx.lifecycle.MutableLiveData;

import app.account2.SimpleResult;
import app.http.HttpClientHolder;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;

import io.reactivex.rxjava3.schedulers.Schedulers;

import java.net.HttpURLConnection;

public class DeviceAddRepository {
    public DeviceApiService deviceApiService;
    /**
     * Callbacks run on an IO thread, so results reach this LiveData through postValue, which hands
     * them to observers on the main thread; if several are posted before that happens, only the
     * latest is delivered.
     */
    public MutableLiveData<AddResult> addResult= new MutableLiveData<>();

    public DeviceAddRepository() {

        deviceApiService = ServiceFactory.createService(DeviceApiService.class);
    }

    /**
     * version is passed both as the second and as the last service argument, after the client's
     * version code from HttpClientHolder.
     */
    public void addDevice(String versionCode, String version, String deviceType) {
        deviceApiService.addDevice(HttpClientHolder.getInstance().getVersionCode(), versionCode, version, deviceType, version)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse<AddDeviceData>>() {

                    @Override
                    public void onFailure(BaseResponse deviceEmptyBaseResponse) {
                        super.onFailure(deviceEmptyBaseResponse);
                        // The failure message and HTTP code are kept so observers can act on the
                        // code through isAccepted, isUnauthorized and isGatewayTimeout.
                        AddResult result = new AddResult(false, deviceEmptyBaseResponse.getMsg(), deviceEmptyBaseResponse.httpCode);
                        result.loginExpired = deviceEmptyBaseResponse.isInvalidToken();
                        addResult.postValue(result);
                    }

                    @Override
                    public void onSuccess(BaseResponse<AddDeviceData> addDeviceDataBaseResponse) {
                        AddDeviceData data = addDeviceDataBaseResponse.data;
                        // Success comes from the status text, compared ignoring case, not from the
                        // HTTP code. data.error becomes the message when data is present,
                        // otherwise the message is null.
                        addResult.postValue(new AddResult("success".equalsIgnoreCase(addDeviceDataBaseResponse.status), data != null ? data.error : null, addDeviceDataBaseResponse.httpCode));
                    }
                });
    }

    /**
     * Inner, non-static class, so each instance is tied to the repository that created it.
     */
    public class AddResult extends SimpleResult {
        public int httpCode;
        // Set when the server answered with the "invalidToken" status of an expired login.
        public boolean loginExpired;

        public AddResult(boolean isSuccess, String msg, int httpCode) {
            super(isSuccess, msg);
            this.httpCode = httpCode;
        }
        /**
         * A success is always accepted; a failure is still accepted when the HTTP code is 200, 422
         * or 401. For example, a failed result with code 500 returns false, and one with 401
         * returns true.
         */
        public boolean isAccepted(){
            if (!isSuccess()) {
                // 422: unprocessable entity
                if (HttpURLConnection.HTTP_OK != httpCode &&
                        422 != httpCode &&
                        HttpURLConnection.HTTP_UNAUTHORIZED != httpCode) {
                    return false;
                }
            }
            return true;
        }
        public boolean isUnauthorized(){
            return HttpURLConnection.HTTP_UNAUTHORIZED == httpCode;
        }
        public boolean isGatewayTimeout(){
            return HttpURLConnection.HTTP_GATEWAY_TIMEOUT == httpCode;
        }
        public boolean isLoginExpired(){
            return loginExpired;
        }
        // Set on a result that stands for a request still running; addDevice posts only finished ones.
        public boolean loading;

        public boolean isLoading(){
            return loading;
        }
    }
}
