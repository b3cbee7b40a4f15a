package app.livedata;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Observer注册1个或者更多，当设置setValue，全部都调用
 */
public class BroadcastLiveData<T> extends MainThreadLiveData<T> {
    /**
     * Set by every setValue, including postValue through MainThreadLiveData. Consumed by whichever
     * wrapper fires first.
     */
    public final AtomicBoolean pending = new AtomicBoolean(false);
    public final Map<Observer<? super T>, Observer<T>> observerMap = new LinkedHashMap<>();

    @Override
    public void observe(LifecycleOwner owner, final Observer<? super T> observer) {
        hasActiveObservers();
        Observer<T> liveDataObserver = new Observer<T>() {
            @Override
            public void onChanged(T t) {
                // The first wrapper to fire calls every registered observer, in the order they
                // were registered, even those whose owners are inactive. Later wrappers find the
                // flag cleared, so each observer runs once per value.
                if (pending.compareAndSet(true, false)) {
                    // Removing or adding an observer from inside onChanged modifies observerMap
                    // during this loop and throws ConcurrentModificationException.
                    for (Map.Entry<Observer<? super T>, Observer<T>> entry : observerMap.entrySet()) {
                        entry.getKey().onChanged(t);
                    }
                }
            }
        };

        observerMap.put(observer, liveDataObserver);
        super.observe(owner, liveDataObserver);
    }

    @Override
    public void removeObserver(Observer<? super T> observer) {
        // Observers that were never registered through observe() are ignored.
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
        // The flag must be set before super.setValue, which dispatches synchronously.
        pending.set(true);
        super.setValue(value);
    }
}
