package app.account2.callback;

import androidx.lifecycle.MutableLiveData;

import app.model.holder.PublishListWithToken;

/**
 * ServerApiClient listener of the collect list: the interact-works reply (showProfile, the
 * user's collected publishes) is posted to resultLive, because replies arrive on a network
 * thread. The other replies are not used there.
 */
public class CollectCallback extends PublishListListener {
    public final MutableLiveData<PublishListWithToken> resultLive = new MutableLiveData<>();

    public MutableLiveData<PublishListWithToken> getResultLive() {
        return resultLive;
    }

    @Override
    public void showProfile(PublishListWithToken result) {
        resultLive.postValue(result);
    }

}
