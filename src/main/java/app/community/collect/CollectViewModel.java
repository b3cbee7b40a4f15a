/*
 * Requests the collect list and sends collect-status changes through a ServerApiClient built
 * around collectCallback. Before a successful result reaches the callback's base showProfile, each
 * publish gets an image path. The path comes from a matching FileEntry in the application's
 * listeners list whose file still exists, or else from an ImageLoader download. The path is stored
 * in category, and the two values BitmapUtils.getImageSize writes go into downloadCount and
 * ratingCount. refreshState tells the list to redraw; the controller posts it, and so does the
 * last pending download callback.
 */
package app.community.collect;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import com.melnoro.edbean.data.EDPublish;
import com.melnoro.mindmasterg.R;

import account.password.ui.UserSession;
import app.account2.ServerApiClient;
import app.account2.WorkView;
import app.account2.callback.CollectCallback;
import app.analytics3.AppController;
import app.livedata.SingleEventLiveData;
import app.mindmap.model.FileEntry;
import app.model.holder.PublishListWithToken;
import app.util.BitmapUtils;
import app.util.ImageLoader;

import androidx.lifecycle.AndroidViewModel;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

public class CollectViewModel extends AndroidViewModel {
    /**
     * The base showProfile is called at once, even while downloads are still pending. Those
     * downloads update the same publish objects later and then post a refresh.
     */
    public final CollectCallback collectCallback = new CollectCallback() {

        @Override
        public void showProfile(PublishListWithToken result) {
            if (result.isSuccess()) {
                // Counts pending downloads. For example, three publishes with two uncached raise
                // it to 2, and the second callback to finish brings it to 0 and posts the refresh.
                AtomicInteger atomicInteger = new AtomicInteger(0);
                for (int i = 0; i < result.getPublishes().size(); i++) {
                    // A one-element array lets the anonymous callback below assign the downloaded
                    // path.
                    String[] path_ref = {findCachedPath(result.getPublishes().get(i))};
                    if (TextUtils.isEmpty(path_ref[0])) {
                        atomicInteger.incrementAndGet();
                        final int finalI = i;
                        ImageLoader.loadFilePath(AppController.getApplication(), result.getPublishes().get(i).getTags(), new ImageLoader.StringCallback() {
                            @Override
                            public void onResult(String cachedPath) {
                                File file = new File(cachedPath);
                                // A missing file leaves the publish unchanged, but the counter
                                // still decrements, so a failed download counts toward completion.
                                if (file.exists()) {
                                    path_ref[0] = cachedPath;
                                    int[] bounds = new int[2];
                                    BitmapUtils.getImageSize(path_ref[0], bounds);
                                    result.getPublishes().get(finalI).setDownloadCount(bounds[0]);
                                    result.getPublishes().get(finalI).setRatingCount(bounds[1]);
                                    FileEntry re = new FileEntry();
                                    re.setTimestamp(System.currentTimeMillis());
                                    re.setPath(path_ref[0]);
                                    re.setName(result.getPublishes().get(finalI).getTags());
                                    // The new entry is recorded so that findCachedPath finds this
                                    // file on later loads.
                                    if (AppController.getApplication().getListeners() != null) {
                                        AppController.getApplication().getListeners().add(re);
                                    }
                                    result.getPublishes().get(finalI).setCategory(path_ref[0]);

                                }
                                if (atomicInteger.decrementAndGet() == 0) {
                                    postRefresh();
                                }
                            }
                        });
                    } else {
                        int[] bounds = new int[2];

                        BitmapUtils.getImageSize(path_ref[0], bounds);
                        result.getPublishes().get(i).setDownloadCount(bounds[0]);

                        result.getPublishes().get(i).setRatingCount(bounds[1]);

                        result.getPublishes().get(i).setCategory(path_ref[0]);
                    }
                }
            }
            super.showProfile(result);
        }
    };
    public final WorkView repository = new ServerApiClient(collectCallback);
    /**
     * postRefresh uses setValue, so it must be called on the main thread.
     */
    public final SingleEventLiveData<Boolean> refreshState = new SingleEventLiveData<>();

    public CollectViewModel(Application application) {
        super(application);
    }

    public void postRefresh() {
        refreshState.setValue(true);
    }

    public CollectCallback getCollectCallback() {
        return collectCallback;
    }

    public LiveData<Boolean> getRefreshState() {
        return refreshState;
    }

    public void requestCollect(int userId, String token, String uriType, String lang) {
        repository.saveWorkDetail(userId, token, uriType, lang);
    }

    public final String findCachedPath(EDPublish publish) {
        // Scans linearly and returns the first entry whose name equals the publish's tags and
        // whose file exists. If none matches, it returns an empty string, which showProfile treats
        // as not cached.
        for (int i = 0; i < AppController.getApplication().getListeners().size(); i++) {
            if (AppController.getApplication().getListeners().get(i) != null) {
                if (AppController.getApplication().getListeners().get(i).getName().equals(publish.getTags())) {
                    File file = new File(AppController.getApplication().getListeners().get(i).getPath());
                    if (file.exists()) {
                        return AppController.getApplication().getListeners().get(i).getPath();
                    }
                }

            }

        }
        return "";
    }

    public void requestLike(int userId, int id, String uriType, int status) {
        // The status is 1 to collect and 0 to uncollect, as computed by the controller's delete
        // handler.
        repository.showWorkItem(userId, id, uriType, status);
    }

    public void requestCollectList() {
        // Reads the user id, token and language from the current session on every call, so it
        // always uses the latest login.
        requestCollect(UserSession.getInstance().getUserId(), UserSession.getInstance().getToken(),
                AppController.getLocalizedString(R.string.collect_str), AppController.getApplication().getLanguageCode());
    }
}
