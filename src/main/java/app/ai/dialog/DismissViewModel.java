package app.ai.dialog;

import android.app.Application;

import androidx.annotation.NonNull;

import i.r.c;

import app.livedata.SingleEventLiveData;

public class DismissViewModel extends c {
    public SingleEventLiveData<Boolean> dismissEvent = new SingleEventLiveData<>();

    public DismissViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Always passes true. The observer in SpeechOptionsDialog ignores the value and just
     * dismisses.
     */
    public void requestDismiss() {
        dismissEvent.n(true);
    }
}
