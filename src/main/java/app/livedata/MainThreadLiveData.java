/*
 * Base LiveData whose postValue sets the value at once on the main thread and otherwise queues a
 * separate main-thread task per value.
 */
package app.livedata;

import android.os.Handler;
import android.os.Looper;

@SuppressWarnings("unused")
public abstract class MainThreadLiveData<T> extends BaseLiveData<T> {
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void postValue(final T value) {
        if (isMainThread()) {
            setValue(value);
        } else {
            // Unlike LiveData.postValue, values posted in a burst are not merged; each is set in
            // order.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    MainThreadLiveData.this.setValue(value);
                }
            });
        }
    }

    public boolean isMainThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }
}
