/*
 * Runs a shared event bus of named LiveData channels, reached through getInstance() or get().
 * with(key) looks up or lazily creates a channel under a string key. Each public channel operation
 * runs on the main thread, directly when already there and otherwise through the channel's
 * main-looper Handler. Observers are wrapped in an ObserverWrapper whose pending flag drops the
 * replay of a value the channel already held at registration, so late subscribers see only new
 * values. When clearOnInactive is set, a channel is removed from the map once its last observer
 * goes. The created flag lowers the lifecycle state at which observers count as active.
 */
package app.livedata;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.ExternalLiveData;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import java.util.HashMap;
import java.util.Map;

public final class LiveDataBus {
    /**
     * Maps channel name to channel; getOrCreateChannel adds entries under this bus's lock, and
     * WrappedLiveData removes them under the singleton's lock.
     */
    public final Map<String, LiveChannelImpl<Object>> channels = new HashMap<>();
    public boolean created = false;
    public boolean clearOnInactive = false;

    public LiveDataBus() {
    }

    public static class InstanceHolder {
        public static final LiveDataBus INSTANCE = new LiveDataBus();

        public static LiveDataBus getInstance() {
            return INSTANCE;
        }
    }

    public static LiveDataBus getInstance() {
        return InstanceHolder.getInstance();
    }

    public static LiveDataBus get() {
        return InstanceHolder.getInstance();
    }

    public LiveChannel<Object> with(String key) {
        return this.getChannel(key);
    }

    /**
     * The type only drives an unchecked cast; a key first created with another type returns that
     * same channel.
     */
    public <T> LiveChannel<T> with(String key, Class<T> type) {
        return this.getOrCreateChannel(key, type);
    }

    public LiveChannel<Object> getChannel(String key) {
        return this.getOrCreateChannel(key, Object.class);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> LiveDataBus.LiveChannel<T> getOrCreateChannel(String key, Class<T> type) {
        if (!this.channels.containsKey(key)) {
            this.channels.put(key, new LiveChannelImpl<>(key));
        }
        return (LiveChannel<T>) this.channels.get(key);
    }

    public interface LiveChannel<T> {
        void observeForever(Observer<T> observer);

        void removeObserver(Observer<T> observer);

        void setValue(T value);

        void post(T value);

        void observe(LifecycleOwner owner, Observer<T> observer);
    }

    @SuppressWarnings("all")
    public class LiveChannelImpl<T> implements LiveChannel<T> {
        public final String key;
        public final WrappedLiveData<T> liveData;
        public final Handler mainHandler = new Handler(Looper.getMainLooper());
        /**
         * Holds only observeForever registrations, mapping the caller's observer to the wrapper
         * LiveData actually holds.
         */
        public final Map<Observer<T>, ObserverWrapper<T>> wrappers = new HashMap();

        public LiveChannelImpl(String key) {
            this.key = key;
            this.liveData = new WrappedLiveData();
        }

        @Override
        public void observeForever(final Observer<T> observer) {
            // From other threads, registration happens later, when the posted task runs on the
            // main thread.
            if (ThreadUtils.isMainThread()) {
                this.observeForeverInternal(observer);
            } else {
                this.mainHandler.post(new Runnable() {
                    public void run() {
                        LiveChannelImpl.this.observeForeverInternal(observer);
                    }
                });
            }
        }

        @Override
        public void removeObserver(final Observer<T> observer) {
            if (ThreadUtils.isMainThread()) {
                this.removeObserverInternal(observer);
            } else {
                this.mainHandler.post(new Runnable() {
                    public void run() {
                        LiveChannelImpl.this.removeObserverInternal(observer);
                    }
                });
            }
        }

        @Override
        public void setValue(T value) {
            // Called off the main thread, this returns before the value is set or observers are
            // notified.
            if (ThreadUtils.isMainThread()) {
                this.setValueInternal(value);
            } else {
                this.mainHandler.post(new SetValueTask(value));
            }
        }

        @Override
        public void post(T value) {
            // Always delivered later on the main thread, as LiveData.postValue does, but each
            // value gets its own task.
            this.mainHandler.post(new SetValueTask(value));
        }

        @Override
        public void observe(final LifecycleOwner owner, final Observer<T> observer) {
            if (ThreadUtils.isMainThread()) {
                this.observeInternal(owner, observer);
            } else {
                this.mainHandler.post(new Runnable() {
                    public void run() {
                        LiveChannelImpl.this.observeInternal(owner, observer);
                    }
                });
            }
        }

        public final void observeForeverInternal(Observer<T> observer) {
            ObserverWrapper<T> wrapper = new ObserverWrapper(observer);
            // LiveData versions start at -1 and rise with each setValue, so a higher version means
            // a value is held. observeForever replays that value at once, and pending swallows the
            // replay.
            wrapper.pending = this.liveData.getVersion() > -1;
            this.wrappers.put(observer, wrapper);
            this.liveData.observeForever(wrapper);
        }

        public final void observeInternal(LifecycleOwner owner, Observer<T> observer) {
            final int startVersion = this.liveData.getVersion();
            ObserverWrapper<T> wrapper = new ObserverWrapper<T>(observer) {
                @Override
                public void onChanged(T value) {
                    // Only the replay of the value held at registration is skipped.
                    if (this.pending && LiveChannelImpl.this.liveData.getVersion() != startVersion) {
                        this.pending = false;
                    }
                    super.onChanged(value);
                }
            };
            // Example: registering at version 2 sets pending. If the owner turns active with the
            // version still 2, the replay is dropped. If two values arrived first (version 4),
            // pending is cleared and the latest value is delivered.
            wrapper.pending = startVersion > -1;
            this.liveData.observe(owner, wrapper);
        }

        public final void setValueInternal(T value) {
            this.liveData.setValue(value);
        }

        public final void removeObserverInternal(Observer<T> observer) {
            Observer<T> wrapper = this.wrappers.containsKey(observer) ?
                    this.wrappers.remove(observer) : observer;
            this.liveData.removeObserver(wrapper);
        }

        public class WrappedLiveData<T> extends ExternalLiveData<T> {
            public WrappedLiveData() {
            }

            @Override
            public void removeObserver(Observer<? super T> observer) {
                super.removeObserver(observer);
                // Removing the channel means a later with(key) builds a new one with no value, at
                // version -1.
                if (LiveDataBus.this.clearOnInactive && !LiveChannelImpl.this.liveData.hasObservers()) {
                    synchronized (LiveDataBus.getInstance()) {
                        LiveDataBus.getInstance().channels.remove(LiveChannelImpl.this.key);
                    }
                }

            }

            @Override
            public Lifecycle.State observerActiveLevel() {
                // The returned state is the lifecycle level at which this channel treats an
                // owner's observers as active: CREATED when the bus's created flag is set,
                // otherwise STARTED.
                return LiveDataBus.this.created ? Lifecycle.State.CREATED : Lifecycle.State.STARTED;
            }
        }

        /**
         * Carries a value to the main thread; the unchecked cast back to T happens only when it
         * runs.
         */
        public class SetValueTask implements Runnable {
            public Object value;

            public SetValueTask(Object value) {
                this.value = value;
            }

            @Override
            public void run() {
                LiveChannelImpl.this.setValueInternal((T) this.value);
            }
        }
    }

    public static class ObserverWrapper<T> implements Observer<T> {
        public final Observer<T> observer;
        public boolean pending = false;

        public ObserverWrapper(Observer<T> observer) {
            this.observer = observer;
        }

        @Override
        public void onChanged(T value) {
            // Each wrapper drops at most one call, the replay; every later value is forwarded.
            if (this.pending) {
                this.pending = false;
            } else {
                try {
                    this.observer.onChanged(value);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }

            }
        }
    }
}
