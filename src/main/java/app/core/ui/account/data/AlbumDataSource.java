package app.core.ui.account.data;

import androidx.lifecycle.MutableLiveData;

import app.account2.callback.PublishListListener;
import app.model.holder.AlbumListHolder;
import app.model.holder.LabelHolder;

/**
 * ServerApiClient listener of the topic pages (more topics, topic detail): the album list
 * (showGift) and each finished cover download (showLevel, labelled with the cover URL) are posted
 * to their LiveData, because replies arrive on a network thread. The other replies are not used
 * there.
 */
public class AlbumDataSource extends PublishListListener {
    public final MutableLiveData<AlbumListHolder> albums = new MutableLiveData<>();

    public final MutableLiveData<LabelHolder> coverUpdates = new MutableLiveData<>();

    public MutableLiveData<AlbumListHolder> getAlbums() {
        return albums;
    }

    public MutableLiveData<LabelHolder> getCoverUpdates() {
        return coverUpdates;
    }

    @Override
    public void showGift(AlbumListHolder holder) {
        albums.postValue(holder);
    }

    @Override
    public void showLevel(LabelHolder holder) {
        coverUpdates.postValue(holder);
    }

}
