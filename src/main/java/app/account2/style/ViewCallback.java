package app.account2.style;

import androidx.lifecycle.MutableLiveData;

import app.account2.ResultListener2;
import app.model.holder.HeadlineHolder;

/**
 * Receives the update check of UpdateCheckerImpl and posts it to updateLiveData: the apk url, the
 * server's version name and whether the update is forced.
 */
public class ViewCallback implements ResultListener2 {

    public final MutableLiveData<HeadlineHolder> updateLiveData = new MutableLiveData<>();

    @Override
    public void onResult(HeadlineHolder headlineHolder) {
        updateLiveData.postValue(headlineHolder);
    }

    public MutableLiveData<HeadlineHolder> getUpdateLiveData() {
        return updateLiveData;
    }
}
