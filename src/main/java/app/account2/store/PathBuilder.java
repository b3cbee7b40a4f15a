package app.account2.store;

import androidx.lifecycle.MutableLiveData;

import app.account2.callback.PublishListListener;
import app.model.holder.AlbumListHolder;
import app.model.holder.FollowInfoHolder;
import app.model.holder.LabelHolder;
import app.model.holder.MedalListHolder;
import app.model.holder.PublishHolder;
import app.model.holder.TextPairResult;

/**
 * ServerApiClient listener of the community home (ClassificationController.getStore) and of the
 * outline page: the replies the pages observe are posted to their LiveData, because replies
 * arrive on a network thread: the album list, a downloaded thumbnail, the follow list, a work's
 * info, the operation pendant and the users' medals. The other replies are not used there; a
 * subclass may take any reply itself.
 */
public class PathBuilder extends PublishListListener {
    public final MutableLiveData<AlbumListHolder> albumList = new MutableLiveData<>();

    public final MutableLiveData<LabelHolder> thumbResult = new MutableLiveData<>();

    public final MutableLiveData<FollowInfoHolder> followResult = new MutableLiveData<>();

    public final MutableLiveData<PublishHolder> publishResult = new MutableLiveData<>();

    public final MutableLiveData<TextPairResult> pendantResult = new MutableLiveData<>();

    public final MutableLiveData<MedalListHolder> medalLive = new MutableLiveData<>();

    public MutableLiveData<AlbumListHolder> getAlbumList() {
        return albumList;
    }

    public MutableLiveData<LabelHolder> getThumbResult() {
        return thumbResult;
    }

    public MutableLiveData<FollowInfoHolder> getFollowResult() {
        return followResult;
    }

    public MutableLiveData<PublishHolder> getPublishResult() {
        return publishResult;
    }

    public MutableLiveData<TextPairResult> getPendantResult() {
        return pendantResult;
    }

    public MutableLiveData<MedalListHolder> getMedalLive() {
        return medalLive;
    }

    @Override
    public void showMedals(MedalListHolder holder) {
        medalLive.postValue(holder);
    }

    @Override
    public void showWorkList(PublishHolder holder) {
        publishResult.postValue(holder);
    }

    @Override
    public void showGift(AlbumListHolder holder) {
        albumList.postValue(holder);
    }

    @Override
    public void showAlbum(TextPairResult result) {
        pendantResult.postValue(result);
    }

    @Override
    public void showLevel(LabelHolder holder) {
        thumbResult.postValue(holder);
    }

    @Override
    public void showTheme(FollowInfoHolder result) {
        followResult.postValue(result);
    }

}
