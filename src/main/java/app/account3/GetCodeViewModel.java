/*
 * Requests a verification code for an account and publishes the outcome on resultLiveData as a
 * GetCodeResult. requestCode sends the call through viewerService on the IO scheduler, and the
 * ResponseObserver turns the reply into a result. The failure callback posts the server message
 * unchanged. The success callback posts a localized message, which it gets from translateError by
 * way of toMessage. No state is kept between calls, so overlapping requests each post their own
 * result.
 */
package app.account3;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.service.thrird.ViewerService;
import com.melnoro.mindmasterg.R;

import app.account2.SimpleResult;
import app.analytics3.AppController;
import app.livedata.BroadcastLiveData;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;

import io.reactivex.rxjava3.schedulers.Schedulers;

public class GetCodeViewModel {
    /**
     * Built once per view model by ServiceFactory and reused by every requestCode call.
     */
    public ViewerService viewerService = ServiceFactory.createService(ViewerService.class);
    public BroadcastLiveData<GetCodeResult> resultLiveData = new BroadcastLiveData<>();

    /**
     * An inner (non-static) class, so each instance needs an enclosing GetCodeViewModel; it is
     * only built inside the observer, which has one.
     */
    public class GetCodeResult extends SimpleResult {
        public GetCodeResult(boolean succeed, String message) {
            super(succeed, message);
        }
    }

    /**
     * Maps known server messages to localized strings, testing them in order, and returns any
     * other message unchanged. The first two branches match by substring and the last two by exact
     * text, so "exists" becomes has_regist_account while "already exists" passes through. contains
     * is called on getMsg() directly, so the message must be non-null here.
     */
    public final String translateError(BaseResponse baseResponse) {
        String message = baseResponse.getMsg();
        if (message.contains("The request is too frequent.") || message.contains("触发日发送限额") || message.contains("触发")) {
            message = AppController.getLocalizedString(R.string.tip_obtain_msg_code_limit);
        } else if (message.contains("invalid mobile number")) {
            message = AppController.getLocalizedString(R.string.invalid_mobile);
        }else if (message.equals("not exists")) {
            message = AppController.getLocalizedString(R.string.tip_mobile_not_found);
        }else if (message.equals("exists")) {
            message = AppController.getLocalizedString(R.string.has_regist_account);
        }
        return message;
    }

    public void requestCode(String account, String type) {
        viewerService.netGetCode(account,type)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ResponseObserver<BaseResponse>() {
                    @Override
                    public void onFailure(BaseResponse baseResponse) {
                        super.onFailure(baseResponse);
                        // This path keeps the server text as is; only onSuccess routes it through
                        // translateError.
                        resultLiveData.postValue(new GetCodeResult(baseResponse.isSuccess(), baseResponse.getMsg()));
                    }

                    @Override
                    public void onSuccess(BaseResponse baseResponse) {
                        resultLiveData.postValue(new GetCodeResult(baseResponse.isSuccess(), toMessage(GetCodeViewModel.this, baseResponse)));
                    }
                });
    }

    /**
     * Static bridge that lets the anonymous observer reach translateError through the explicit
     * outer instance.
     */
    public static String toMessage(GetCodeViewModel viewModel, BaseResponse baseResponse) {
        return viewModel.translateError(baseResponse);
    }
}
