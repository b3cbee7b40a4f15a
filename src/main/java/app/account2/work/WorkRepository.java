package app.account2.work;

import androidx.lifecycle.MutableLiveData;

import app.account2.callback.PublishListListener;
import app.model.holder.DraftListHolder;
import app.model.holder.MedalListHolder;
import app.model.holder.PublishListBase;
import app.model.holder.PublishListBuffer;
import app.model.holder.PublishListCache;
import app.model.holder.PublishListHolder;
import app.model.holder.PublishListHolder2;
import app.model.holder.PublishListSafe;
import app.model.holder.PublishListStore;

/**
 * ServerApiClient listener of the community feed (CommunityViewModel.getRepository): the users'
 * medals reply (showMedals), a user's works (showUserWorks) and the works found by a search
 * (showSearchWorks) are posted to their LiveData, because replies arrive on a network thread.
 * The other replies are not used there.
 */
public class WorkRepository extends PublishListListener {
    public final MutableLiveData<MedalListHolder> medalListData = new MutableLiveData<>();

    public MutableLiveData<MedalListHolder> getMedalListData() {
        return medalListData;
    }

    /**
     * Published works found by a search; observed by the template list and both search screens.
     */
    public final MutableLiveData<PublishListSafe> publishListSafeData = new MutableLiveData<>();

    public MutableLiveData<PublishListSafe> getPublishListSafeData() {
        return publishListSafeData;
    }

    /**
     * One user's published works; observed by the template list and the work detail screen.
     */
    public final MutableLiveData<PublishListHolder> publishListHolderData = new MutableLiveData<>();

    public MutableLiveData<PublishListHolder> getPublishListHolderData() {
        return publishListHolderData;
    }

    /*
     * The lists below are observed by the template list; no ServerApiClient reply of this version
     * carries them.
     */
    public final MutableLiveData<PublishListHolder2> publishListHolder2Data = new MutableLiveData<>();
    public final MutableLiveData<DraftListHolder> draftListData = new MutableLiveData<>();
    public final MutableLiveData<PublishListBase> publishListBaseData = new MutableLiveData<>();
    public final MutableLiveData<PublishListCache> publishListCacheData = new MutableLiveData<>();
    public final MutableLiveData<PublishListStore> publishListStoreData = new MutableLiveData<>();
    public final MutableLiveData<PublishListBuffer> publishListBufferData = new MutableLiveData<>();

    public MutableLiveData<PublishListHolder2> getPublishListHolder2Data() {
        return publishListHolder2Data;
    }

    public MutableLiveData<DraftListHolder> getDraftListData() {
        return draftListData;
    }

    public MutableLiveData<PublishListBase> getPublishListBaseData() {
        return publishListBaseData;
    }

    public MutableLiveData<PublishListCache> getPublishListCacheData() {
        return publishListCacheData;
    }

    public MutableLiveData<PublishListStore> getPublishListStoreData() {
        return publishListStoreData;
    }

    public MutableLiveData<PublishListBuffer> getPublishListBufferData() {
        return publishListBufferData;
    }

    @Override
    public void showMedals(MedalListHolder holder) {
        medalListData.postValue(holder);
    }

    @Override
    public void showUserWorks(PublishListHolder holder) {
        publishListHolderData.postValue(holder);
    }

    @Override
    public void showSearchWorks(PublishListSafe holder) {
        publishListSafeData.postValue(holder);
    }

}
