package app.account2.state;

import androidx.lifecycle.MutableLiveData;

import app.account2.callback.PublishListListener;
import app.model.holder.BoundsHolder;

/**
 * ServerApiClient listener of the mine page: it keeps the user statistics (works, views, likes)
 * that getUserStatistics reports, posted because replies arrive on a network thread. The other
 * results are not used there and are ignored.
 */
public class PaymentSignal extends PublishListListener {
    public final MutableLiveData<BoundsHolder> boundsLive = new MutableLiveData<>();

    public MutableLiveData<BoundsHolder> getBoundsLive() {
        return boundsLive;
    }

    @Override
    public void showWorkDetail(BoundsHolder holder) {
        boundsLive.postValue(holder);
    }

}
