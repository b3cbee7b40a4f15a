/*
 * Activity-scoped signal from the options list to its hosting dialog: requestDismiss sets true on
 * dismissEvent, and SpeechOptionsDialog dismisses itself when it observes that.
 */
package app.ai.dialog;

import android.app.Application;

import androidx.annotation.NonNull;

import androidx.lifecycle.AndroidViewModel;

import app.livedata.SingleEventLiveData;

public class DismissViewModel extends AndroidViewModel {
    public SingleEventLiveData<Boolean> dismissEvent = new SingleEventLiveData<>();

    public DismissViewModel(@NonNull Application application) {
        super(application);
    }

    public void requestDismiss() {
        dismissEvent.setValue(true);
    }
}
