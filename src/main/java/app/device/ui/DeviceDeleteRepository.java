/*
 * Asks the server to delete one device and posts the outcome, with the caller's mobile flag
 * carried along, to a LiveData that the device dialog observes.
 */
package app.device.ui;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.service.device.DeviceApiService;

import app.account2.SimpleResult;
import app.http.HttpClientHolder;
import app.livedata.SingleEventLiveData;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;

import io.reactivex.rxjava3.schedulers.Schedulers;

public class DeviceDeleteRepository {
    public DeviceApiService deviceApiService;
    public SingleEventLiveData<DeleteResult> deleteResult= new SingleEventLiveData<>();
    public DeviceDeleteRepository() {

        deviceApiService = ServiceFactory.createService(DeviceApiService.class);
    }

    /**
     * isMobile is not sent to the server; it is only copied into the result for the observer.
     * Callbacks run on an IO thread, hence postValue.
     */
    public void deleteDevice(String versionCode, boolean isMobile) {
        deviceApiService.deleteDevice(HttpClientHolder.getInstance().getVersionCode(), versionCode)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse>() {

                    @Override
                    public void onFailure(BaseResponse baseResponse) {
                        super.onFailure(baseResponse);
                        deleteResult.postValue(new DeleteResult(false, baseResponse.getMsg(), isMobile));
                    }

                    @Override
                    public void onSuccess(BaseResponse baseResponse) {
                        // Success here means the response status equals "success", ignoring case;
                        // the server's message is kept either way.
                        deleteResult.postValue(new DeleteResult("success".equalsIgnoreCase(baseResponse.status), baseResponse.getMsg(), isMobile));
                    }
                });
    }

    public class DeleteResult extends SimpleResult {
        public boolean isMobile;
        public DeleteResult(boolean isSuccess, String msg, boolean isMobile) {
            super(isSuccess, msg);
            this.isMobile = isMobile;
        }

         /**
          * Returns the isMobile flag given to deleteDevice, not anything the server answered.
          */
         public boolean getDeleted(){
            return this.isMobile;
         }
    }
}
