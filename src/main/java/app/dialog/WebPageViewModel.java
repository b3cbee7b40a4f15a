/*
 * Carries web page requests to WebPageFragment through a single-event LiveData of WebPageState,
 * which the fragment reads from an activity-scoped instance.
 */
package app.dialog;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import app.livedata.SingleEventLiveData;

public class WebPageViewModel extends AndroidViewModel {
    public SingleEventLiveData<WebPageState> stateLiveData = new SingleEventLiveData();
    public WebPageViewModel(Application application) {
        super(application);
    }
    /**
     * Plain mutable state. The fragment loads url and shows title; hidden hides the title bar, and
     * navigable hides the back arrow.
     */
    public static class WebPageState {
        public String url;
        public String title;
        public boolean hidden;
        public boolean navigable;


        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public boolean isNavigable() {
            return navigable;
        }

        public boolean isHidden() {
            return hidden;
        }
    }
}
