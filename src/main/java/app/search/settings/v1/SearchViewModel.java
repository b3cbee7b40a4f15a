/*
 * Holds search state for observers: a match count as MutableLiveData exposed read-only through
 * getMatchCount, and a reset event of type SingleEventLiveData, both created once per view model.
 */
package app.search.settings.v1;

import android.app.Application;

import androidx.lifecycle.LiveData;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import app.livedata.SingleEventLiveData;

public class SearchViewModel extends AndroidViewModel {
    public final MutableLiveData<Integer> matchCount = new MutableLiveData<>();
    public final SingleEventLiveData<Boolean> resetEvent = new SingleEventLiveData<>();


    public SearchViewModel(Application application) {
        super(application);
    }

    public LiveData<Integer> getMatchCount() {
        return matchCount;
    }

    public SingleEventLiveData<Boolean> getResetEvent() {
        return resetEvent;
    }

    /**
     * Uses setValue, so it must be called on the main thread; the int is boxed into the LiveData.
     */
    public void setMatchCount(int matchCount) {
        this.matchCount.setValue(matchCount);
    }
}
