package app.account2.work;

import androidx.lifecycle.MutableLiveData;

import app.account2.callback.PublishListListener;
import app.model.holder.MedalListHolder;

/**
 * ServerApiClient listener of the community feed (CommunityViewModel.getRepository): the users'
 * medals reply (showMedals) is posted to medalListData, because replies arrive on a network
 * thread. The other replies are not used there.
 */
public class WorkRepository extends PublishListListener {
    public final MutableLiveData<MedalListHolder> medalListData = new MutableLiveData<>();

    public MutableLiveData<MedalListHolder> getMedalListData() {
        return medalListData;
    }

    @Override
    public void showMedals(MedalListHolder holder) {
        medalListData.postValue(holder);
    }

}
