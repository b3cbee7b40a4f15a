package app.account2.callback;

import app.account2.TokenCallback;
import app.livedata.SingleEventLiveData;
import app.model.holder.NoteFlagHolder;

/**
 * TokenCallback that posts each finished download to result. A subclass may check the holder
 * first and then hand it on with super.
 */
public class FileCallback implements TokenCallback {
    public final SingleEventLiveData<NoteFlagHolder> result = new SingleEventLiveData<>();

    @Override
    public void onComplete(NoteFlagHolder holder) {
        result.postValue(holder);
    }

    public SingleEventLiveData<NoteFlagHolder> getResult() {
        return result;
    }
}
