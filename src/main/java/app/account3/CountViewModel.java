/*
 * Holds three independent integer counters as LiveData in a ViewModel. The getters hand out the
 * same objects typed as read-only LiveData, while the setters are the write path callers are meant
 * to use.
 */
package app.account3;

import android.app.Application;

import androidx.lifecycle.LiveData;

import androidx.lifecycle.AndroidViewModel;

import app.livedata.DistinctLiveData;

public class CountViewModel extends AndroidViewModel {

    public final DistinctLiveData<Integer> firstCount;
    public final DistinctLiveData<Integer> thirdCount;
    public final DistinctLiveData<Integer> secondCount;

    public CountViewModel(Application application) {
        super(application);
        firstCount = new DistinctLiveData<>();
        thirdCount = new DistinctLiveData<>();
        secondCount = new DistinctLiveData<>();
    }

    public LiveData<Integer> getFirstCount() {
        return firstCount;
    }

    public LiveData<Integer> getSecondCount() {
        return secondCount;
    }

    public LiveData<Integer> getThirdCount() {
        return thirdCount;
    }

    /**
     * Uses setValue, so like any LiveData setValue it must be called on the main thread; the int
     * is boxed to Integer.
     */
    public void setFirstCount(int count){
        firstCount.setValue(count);
    }

    public void setSecondCount(int count){
        secondCount.setValue(count);
    }

    public void setThirdCount(int count){
        thirdCount.setValue(count);
    }
}
