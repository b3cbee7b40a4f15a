package app.search.settings.v1;

import android.app.Application;

import androidx.lifecycle.LiveData;

import i.r.c;
import i.r.u;

import app.livedata.SingleEventLiveData;

public class SearchViewModel extends c {
    public final u<Integer> matchCount = new u<>();
    public final SingleEventLiveData<Boolean> resetEvent = new SingleEventLiveData<>();


    public SearchViewModel(Application application) {
        super(application);
    }

    /**
     * Returned as LiveData, so outside writes go through setMatchCount.
     */
    public LiveData<Integer> getMatchCount() {
        return matchCount;
    }

    /**
     * Single-event holder for reset signals, returned as its own type.
     */
    public SingleEventLiveData<Boolean> getResetEvent() {
        return resetEvent;
    }

    public void setMatchCount(int matchCount) {
        this.matchCount.n(matchCount);
    }
}
