/*
 * LiveData that hands each setValue to one observer. The pending flag is set with the value, and
 * the first observer wrapper LiveData dispatches to clears it and forwards the value, so the rest
 * skip it. A value no observer has consumed stays pending and goes to the next observer that
 * becomes active.
 */
package app.livedata;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 每次setValue后只有一个观察者收到一次通知
 */
@SuppressWarnings("all")
public class SingleEventLiveData<T> extends MainThreadLiveData<T> {
    public final AtomicBoolean pending = new AtomicBoolean(false);
    public final Map<Observer<? super T>, Observer<T>> observerMap = new HashMap<>();

    @Override
    public void observe(LifecycleOwner owner, final Observer<? super T> observer) {
        hasActiveObservers();
        Observer<T> liveDataObserver = new Observer<T>() {
            @Override
            public void onChanged(T t) {
                if (pending.compareAndSet(true, false)) {
                    observer.onChanged(t);
                }
            }
        };

        observerMap.put(observer, liveDataObserver);
        super.observe(owner, liveDataObserver);
    }

    @Override
    public void removeObserver(Observer<? super T> observer) {
        Observer<T> miniObserver = observerMap.remove(observer);
        if (miniObserver != null) {
            super.removeObserver(miniObserver);
        } else if (observerMap.values().remove(observer)) {
            // Called by LiveData with the internal wrapper when the owner is destroyed.
            super.removeObserver(observer);
        }
    }

    @Override
    public void setValue(T value) {
        pending.set(true);
        super.setValue(value);
    }

    /**
     * Drops a value not yet consumed, so no observer activated later receives it.
     */
    public void clearPending() {
        pending.set(false);
    }
}
