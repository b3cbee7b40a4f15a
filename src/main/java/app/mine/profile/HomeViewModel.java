/*
 * Holds the sign-in controller, the storage view model and a single-event stream of tab indexes
 * that HomeFragment observes. setProgress pushes an index that the fragment turns into a selectTab
 * call.
 */
package app.mine.profile;

import android.app.Application;

import androidx.annotation.NonNull;

import app.account.dialog.StorageViewModel;
import app.home.tabs.MainViewModel;
import app.livedata.SingleEventLiveData;
import app.signin.SignInController;

public class HomeViewModel extends MainViewModel {
    public SignInController homeHelper;
    public SingleEventLiveData<Integer> progressLive = new SingleEventLiveData<>();
    public StorageViewModel checkInState;

    public HomeViewModel(@NonNull Application application) {
        super(application);
        homeHelper = new SignInController();
        checkInState = new StorageViewModel();
    }

    public void setProgress(int progress) {
        progressLive.setValue(progress);
    }
}
