package com.melnoro.mindmaster.view.back_pressed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import share.backpress.BackPressHost;
import share.backpress.BackPressedCallback;
import share.backpress.Cancellable;

import java.util.ArrayDeque;
import java.util.Iterator;

/**
 * Keeps the registered {@link BackPressedCallback} instances and decides, when back is
 * pressed, whether one of them is enabled or the fallback host has to answer.
 * <p>
 * Callbacks are checked in reverse order of registration, so newer ones come first.
 */
public final class EDBackPressedDispatcher {
    /**
     * Newest registrations sit at the tail. ArrayDeque rejects null elements, so a null callback
     * throws here rather than at dispatch.
     */
    public final ArrayDeque<BackPressedCallback> callbacks = new ArrayDeque<>();
    public final BackPressHost fallback;

    /**
     * Create a new dispatcher with the given fallback behavior.
     *
     * @param fallbackOnBackPressed fallback consulted when callbacks are registered
     *                              but none of them is enabled
     */
    public EDBackPressedDispatcher(BackPressHost fallbackOnBackPressed) {
        fallback = fallbackOnBackPressed;
    }

    /**
     * Add a new {@link BackPressedCallback} for the given {@link LifecycleOwner}.
     * The callback is registered while the owner is resumed, unregistered when it is
     * paused, and removed for good on {@link Lifecycle.Event#ON_DESTROY}.
     * Nothing is added if the owner is already destroyed.
     *
     * @param owner    The LifecycleOwner which controls when the callback is registered
     * @param callback The callback to add
     */
    public void addCallback(@NonNull LifecycleOwner owner, @NonNull BackPressedCallback callback) {
        Lifecycle lifecycle = owner.getLifecycle();
        if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        // Nothing enters the deque at this point. The callback is added on ON_RESUME and taken out
        // on ON_PAUSE, so it only takes part while the owner is resumed.
        callback.addCancellable(new LifecycleOnBackPressedCancellable(lifecycle, callback));
    }

    /**
     * Add a new cancellable {@link BackPressedCallback}.
     *
     * @param onBackPressedCallback The callback to add
     * @return A {@link Cancellable} which can be used to {@link Cancellable#cancel()}
     * the callback and remove it from the list of callbacks.
     */
    @NonNull
    public Cancellable addCancellableCallback(@NonNull BackPressedCallback onBackPressedCallback) {
        // Adding the same callback twice leaves two entries. Each returned cancellable removes
        // only one of them.
        callbacks.add(onBackPressedCallback);
        RemoveCallbackCancellable cancellable = new RemoveCallbackCancellable(
                onBackPressedCallback);
        onBackPressedCallback.addCancellable(cancellable);
        return cancellable;
    }

    /**
     * Check whether any callback is registered in the {@link #callbacks} list,
     * enabled or not.
     */
    public boolean hasEnabledCallbacks() {
        return !callbacks.isEmpty();
    }

    /**
     * Returns true when no callback is registered, false when an enabled callback
     * handles the press, and otherwise the answer of the fallback.
     */
    public boolean dispatchBackPressed() {
        if (!hasEnabledCallbacks()) {
            return true;
        }
        // Walks from newest to oldest. The first enabled callback that handles the press ends the
        // loop.
        Iterator<BackPressedCallback> iterator = callbacks.descendingIterator();
        while (iterator.hasNext()) {
            BackPressedCallback callback = iterator.next();
            if (callback.isEnabled() && callback.handleBackPressed()) {
                return false;
            }
        }
        // Reached when callbacks are registered and none of them handled the press.
        return fallback.handleFallback();
    }

    /**
     * Ties one callback to one lifecycle. ON_RESUME adds it to the deque, ON_PAUSE removes it, and
     * ON_DESTROY also detaches this observer and the callback's link to it.
     */
    public class LifecycleOnBackPressedCancellable implements LifecycleEventObserver, Cancellable {
        public final Lifecycle lifecycle;
        public final BackPressedCallback callback;
        @Nullable
        public Cancellable currentCancellable;

        public LifecycleOnBackPressedCancellable(@NonNull Lifecycle lifecycle,
                                                 @NonNull BackPressedCallback onBackPressedCallback) {
            this.lifecycle = lifecycle;
            this.callback = onBackPressedCallback;
            // With the usual LifecycleRegistry, a new observer is replayed the events up to the
            // current state. If the owner is already resumed, ON_RESUME arrives right away and the
            // callback is added.
            lifecycle.addObserver(this);
        }

        @Override
        public void cancel() {
            lifecycle.removeObserver(this);
            callback.removeCancellable(this);
            // Also removes the entry added on resume if a pause has not already done so.
            if (currentCancellable != null) {
                currentCancellable.cancel();
                currentCancellable = null;
            }
        }

        @Override
        public void onStateChanged(@NonNull LifecycleOwner lifecycleOwner,
                                          Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_RESUME) {
                currentCancellable = addCancellableCallback(callback);
            } else if (event == Lifecycle.Event.ON_PAUSE) {
                if (currentCancellable != null) {
                    // currentCancellable stays set after this. A later cancel() calls it again,
                    // and removing a callback that is no longer in the deque does nothing.
                    currentCancellable.cancel();
                }
            } else if (event == Lifecycle.Event.ON_DESTROY) {
                cancel();
            }
        }
    }

    public class RemoveCallbackCancellable implements Cancellable {

        public final BackPressedCallback callback;

        public RemoveCallbackCancellable(@NonNull BackPressedCallback callback) {
            this.callback = callback;
        }

        @Override
        public void cancel() {
            // ArrayDeque.remove(Object) drops only the first equal element, and does nothing when
            // none is present.
            callbacks.remove(callback);
            callback.removeCancellable(this);
        }
    }
}
