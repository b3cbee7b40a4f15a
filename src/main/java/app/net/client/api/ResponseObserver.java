/*
 * Base RxJava observer for Retrofit calls whose results extend BaseResponse. It routes every
 * outcome to either onSuccess or onFailure, so subclasses implement onSuccess and may override
 * onStart and onFailure. HTTP errors and other exceptions are both converted into a BaseResponse
 * before onFailure sees them.
 */
package app.net.client.api;

import com.melnoro.ednet.retrofit.model.BaseResponse;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.util.EndConsumerHelper;

import retrofit2.HttpException;
import retrofit2.Response;

/**
 * 网络请求回调
 * @param <T> 决定返回的实体
 */
public abstract class ResponseObserver<T extends BaseResponse> implements Observer<T> {
    public Disposable disposable;

    public void onStart(Disposable disposable) {
        // ignore
    }

    public abstract void onSuccess(T response);

    public void onFailure(BaseResponse response) {
        // ignore
    }

    @Override
    public final void onSubscribe(Disposable disposable) {
        // validate accepts only the first Disposable; a second subscription is disposed and
        // reported, so onStart runs once.
        if (EndConsumerHelper.validate(this.disposable, disposable, getClass())) {
            this.disposable = disposable;
            onStart(disposable);
        }
    }

    @Override
    public final void onNext(T response) {
        // A null item, or one whose isSuccess is false, goes to onFailure, which may therefore
        // receive null.
        if (response != null && response.isSuccess()) {
            onSuccess(response);
        } else onFailure(response);
    }

    @Override
    public void onComplete() {
        // ignore
    }

    @Override
    public final void onError(Throwable e) {
        // For HttpException errors, the response carries the status code, the message and the raw error
        // body. If reading the body fails, data stays null.
        if (e instanceof HttpException) {
            BaseResponse response = new BaseResponse();
            HttpException httpException = (HttpException) e;
            int code = httpException.code();
            String message = httpException.message();
            String err = null;
            Response<?> errorResponse = httpException.response();
            try {
                err = errorResponse.errorBody().string();
            } catch (Exception et) {
                et.printStackTrace();
            }

            response.httpCode = code;
            response.status = "error";
            response.msg = message;
            response.data = err;

            onFailure(response);
        } else {
            // An IOException thrown by TokenAuthenticator on a 401 arrives here with authEnabled
            // already false, so the failure carries status invalidToken; other transport errors
            // carry error.
            if (!TokenAuthenticator.isAuthEnabled()) {
                onFailure(BaseResponse.getResponse("invalidToken", e.getMessage()));
            } else {
                onFailure(BaseResponse.getResponse("error", e.getMessage()));
            }
        }
    }
}
