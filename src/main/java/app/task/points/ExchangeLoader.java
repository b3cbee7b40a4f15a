/*
 * Asks the task service to exchange points for one item and publishes an ExchangeResult on
 * liveData. The call is subscribed and observed on the RxJava io scheduler, so results are posted.
 * The failure path separates a reply whose HTTP code is not 200 from an error reported inside a
 * 200 response. That lets observers tell a transport error from a server-side rejection.
 */
package app.task.points;

import com.melnoro.ednet.retrofit.model.BaseResponse;
import com.melnoro.ednet.retrofit.service.task.TaskApiService;

import app.livedata.SingleEventLiveData;
import app.net.client.api.ResponseObserver;
import app.net.client.api.ServiceFactory;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class ExchangeLoader {

    public SingleEventLiveData<ExchangeResult> liveData = new SingleEventLiveData<>();
    public TaskApiService taskApi;

    public ExchangeLoader() {
        taskApi = ServiceFactory.createService(TaskApiService.class);
    }

    public void exchangeCommodity(int userId, int goodsId) {
        if (userId == 0) return;

        taskApi.exchangeCommodity(userId, goodsId)
               .subscribeOn(Schedulers.io())
               .observeOn(Schedulers.io())
               .subscribe(new ResponseObserver<BaseResponse>() {
                   @Override
                   public void onSuccess(BaseResponse t) {
                       // Reaching onSuccess counts as a completed exchange without checking
                       // status, and no message is passed on.
                       ExchangeResult result = new ExchangeResult(true, false, null);
                       liveData.postValue(result);
                   }

                   @Override
                   public void onFailure(BaseResponse t) {
                       super.onFailure(t);
                       // For example, an httpCode of 200 gives httpFailed false with the server's
                       // message, while a 500 gives httpFailed true.
                       boolean ok = t.httpCode == 200;

                       ExchangeResult result = new ExchangeResult(false, !ok, t.getMsg());
                       liveData.postValue(result);
                   }
               });
    }

    public static class ExchangeResult {
        public boolean success;
        public String msg;
        public boolean httpFailed;

        /**
         * Note the parameter order: the second argument sets httpFailed and the third sets msg,
         * which differs from the order of the fields.
         */
        public ExchangeResult(boolean success, boolean httpErrFailed, String msg) {
            this.success = success;
            this.msg = msg;
            this.httpFailed = httpErrFailed;
        }

        public String getMsg() {
            return msg;
        }

        public boolean isHttpFailed() {
            return httpFailed;
        }

        public boolean isSuccess() {
            return success;
        }
    }

}
