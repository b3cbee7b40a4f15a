package app.home.tabs;

import android.app.Application;

import androidx.lifecycle.LiveData;

import i.r.c;
import i.r.s_2;
import i.r.u;

import app.analytics.Analytics;
import app.livedata.DistinctLiveData;
import app.livedata.SingleEventLiveData;
import app.recent.cloud.RecentFileOperator;
import app.recent.cloud.RecentFilePresenter;
import app.recent.cloud.RecentSource;

/**
 * Tab, create-button and login state for the main screen. reset() clears the create flag and
 * selects MainLaunchConfig.stageOne.
 */
public class MainViewModel extends c {

    public final RecentFileOperator sharedState = new RecentFileOperator();
    public final RecentSource repository;

    public final SingleEventLiveData<Integer> selectedIndexData = new SingleEventLiveData<>();
    /**
     * Starts at -1 until setSelectedIndex is first called. setSelectedIndex keeps this field and
     * selectedIndexData in step.
     */
    public int selectedIndex = -1;

    public final DistinctLiveData<Boolean> loginVisible = new DistinctLiveData<>();

    public final u<Boolean> createVisible = new u<>();

    public final s_2<Boolean> navigationEvents;

    public final DistinctLiveData<Boolean> loadingState;
    public final DistinctLiveData<Boolean> refreshState;


    public final u<Integer> tabPosition = new u<>();

    /**
     * adjustOffset never leaves this below 0. For example, offset 3 with diff -5 gives 0.
     */
    public int offset;

    public MainViewModel(Application application) {
        super(application);
        repository = new RecentFilePresenter(application);
        navigationEvents = new s_2<>();
        loadingState = new DistinctLiveData<>();
        refreshState = new DistinctLiveData<>();

    }

    public void hideCreate() {
        createVisible.n(false);
    }


    public LiveData<Integer> getTabPosition() {
        return tabPosition;
    }

    public LiveData<Boolean> getRefreshState() {
        return refreshState;
    }

    public s_2<Boolean> getNavigationEvents() {
        return navigationEvents;
    }

    public LiveData<Boolean> getLoadingState() {
        return loadingState;
    }

    public u<Boolean> getCreateVisible() {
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
        loginVisible.n(false);
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        this.selectedIndexData.n(index);
    }

    public void adjustOffset(int diff) {
        this.offset += diff;
        if (this.offset < 0) {
            this.offset = 0;
        }
    }

    // A position of 0 falls back to the stored offset.
    public void updateTabPosition(int position) {
        // With offset 2, position 0 gives 2 and position 3 gives 3. Offset is ignored whenever
        // position is nonzero.
        int fixedPos = position == 0 ? offset : position;
        tabPosition.n(fixedPos);
    }

    public void showCreate() {
        // The analytics event fires only on this path; hideCreate records nothing.
        Analytics.trackEventPairNoContext("S_Navigation", "S_Navigation_Method", "New");
        createVisible.n(true);
    }

    public void showLogin() {
        loginVisible.n(true);
    }

    public void reset() {
        hideCreate();
        // stageOne is read at call time, so this follows the order initStages set. On the
        // reordered tablet layout it is 2.
        setSelectedIndex(MainLaunchConfig.stageOne);
    }
}
