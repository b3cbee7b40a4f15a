/*
 * Android ViewModel that creates a Dropbox search helper, an account session and a file helper
 * once, at construction. It also holds a loading flag. Its methods only forward calls to those
 * helpers or set that flag.
 */
package app.cloud.dropbox.home;

import android.app.Application;

import androidx.annotation.NonNull;

import androidx.lifecycle.MutableLiveData;

import app.cloud.file.rename.CloudFileViewModel;
import app.cloud.importer.session.CloudMapSearcher;
import app.cloud.importer.session.DropboxAccountSession;

public class CloudViewModel extends androidx.lifecycle.AndroidViewModel {
    public CloudMapSearcher mapRepository;
    public DropboxAccountSession mapCache;
    public CloudFileViewModel uploadHelper;

    public MutableLiveData<Boolean> loadingState;

    public CloudViewModel(@NonNull Application application) {
        super(application);
        // Holds no value until resetLoadingState sets it to false.
        loadingState = new MutableLiveData<>();
        // instance is created but not kept
        new MutableLiveData<>();
        mapRepository = new CloudMapSearcher();
        mapCache = new DropboxAccountSession();
        uploadHelper = new CloudFileViewModel();
    }

    public void clearCache() {
        mapCache.requestDropboxAccount();
    }

    public void resetLoadingState() {
        // setValue must be called on the main thread.
        loadingState.setValue(false);
    }

    public void loadMap(String accountId) {
        // The second argument passed to search is always false from here.
        mapRepository.search(accountId, false);
    }
}
