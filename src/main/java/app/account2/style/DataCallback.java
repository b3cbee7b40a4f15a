package app.account2.style;

import androidx.lifecycle.MutableLiveData;

import app.account2.callback.PublishListListener;
import app.model.holder.PublishHolder;

/**
 * ServerApiClient listener of the main screen's work lookup: the work info reply (showWorkList)
 * is posted to publishLiveData (replies come from network threads); the other replies are not
 * used there.
 */
public class DataCallback extends PublishListListener {
    public final MutableLiveData<PublishHolder> publishLiveData = new MutableLiveData<>();

    public MutableLiveData<PublishHolder> getPublishLiveData() {
        return publishLiveData;
    }

    @Override
    public void showWorkList(PublishHolder holder) {
        publishLiveData.postValue(holder);
    }

}
