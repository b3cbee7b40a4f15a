/*
 * Holds home screen state shared by the tabs: the selected index, whether the create and login
 * views show, a tab position with an offset fallback, and the recent files source built from the
 * Application. createVisible and tabPosition change through setValue, so the methods that set them
 * need the main thread. ActivityViewModel extends this class with further screen state.
 */
package app.home.tabs;

import android.app.Application;

import androidx.lifecycle.LiveData;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import app.analytics.Analytics;
import app.livedata.DistinctLiveData;
import app.livedata.SingleEventLiveData;
import app.recent.cloud.RecentFileOperator;
import app.recent.cloud.RecentFilePresenter;
import app.recent.cloud.RecentSource;

public class MainViewModel extends AndroidViewModel {

    public final RecentFileOperator sharedState = new RecentFileOperator();
    public final RecentSource repository;

    public final SingleEventLiveData<Integer> selectedIndexData = new SingleEventLiveData<>();
    /**
     * Stays -1 until setSelectedIndex is first called; kept beside selectedIndexData so the
     * current index can be read at any time.
     */
    public int selectedIndex = -1;

    public final DistinctLiveData<Boolean> loginVisible = new DistinctLiveData<>();

    public final MutableLiveData<Boolean> createVisible = new MutableLiveData<>();

    public final MediatorLiveData<Boolean> navigationEvents;

    public final DistinctLiveData<Boolean> loadingState;
    public final DistinctLiveData<Boolean> refreshState;


    public final MutableLiveData<Integer> tabPosition = new MutableLiveData<>();

    /**
     * Never negative, because adjustOffset clamps it at 0.
     */
    public int offset;

    public MainViewModel(Application application) {
        super(application);
        repository = new RecentFilePresenter(application);
        navigationEvents = new MediatorLiveData<>();
        loadingState = new DistinctLiveData<>();
        refreshState = new DistinctLiveData<>();

    }

    public void hideCreate() {
        createVisible.setValue(false);
    }


    public LiveData<Integer> getTabPosition() {
        return tabPosition;
    }

    public LiveData<Boolean> getRefreshState() {
        return refreshState;
    }

    public MediatorLiveData<Boolean> getNavigationEvents() {
        return navigationEvents;
    }

    public LiveData<Boolean> getLoadingState() {
        return loadingState;
    }

    public MutableLiveData<Boolean> getCreateVisible() {
        return createVisible;
    }

    public LiveData<Boolean> getLoginVisible() {
        return loginVisible;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public SingleEventLiveData<Integer> getSelectedIndexData() {
        return selectedIndexData;
    }

    public void hideLogin() {
        loginVisible.setValue(false);
    }

    public void setSelectedIndex(int index) {
        // The plain field is set before the live data, so an observer that reads getSelectedIndex
        // while handling the event sees the new index.
        this.selectedIndex = index;
        this.selectedIndexData.setValue(index);
    }

    public void adjustOffset(int diff) {
        // Example: offset 2 with diff -5 gives 0; offset 2 with diff 3 gives 5.
        this.offset += diff;
        if (this.offset < 0) {
            this.offset = 0;
        }
    }

    // A position of 0 falls back to the stored offset.
    public void updateTabPosition(int position) {
        // Example: position 0 with offset 3 sets 3, while position 2 sets 2 whatever the offset.
        int fixedPos = position == 0 ? offset : position;
        tabPosition.setValue(fixedPos);
    }

    public void showCreate() {
        // The analytics event is sent on every call, even when the create view already shows.
        Analytics.trackEventPairNoContext("S_Navigation", "S_Navigation_Method", "New");
        createVisible.setValue(true);
    }

    public void showLogin() {
        loginVisible.setValue(true);
    }

    public void reset() {
        hideCreate();
        // stageOne is 1 or 2, depending on which branch of MainLaunchConfig.initStages last ran;
        // MainPageFactory.createPage calls it.
        setSelectedIndex(MainLaunchConfig.stageOne);
    }
}
