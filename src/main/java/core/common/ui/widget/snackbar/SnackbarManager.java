/*
 * Keeps two slots, a current bar and one queued next bar, guarded by lock. A bar calls show(), is
 * told to show or makes the current one dismiss with DISMISS_EVENT_CONSECUTIVE, then calls onShown
 * to start its timer and onDismissed when it has left the screen, which promotes the queued bar.
 * Timers are main-looper messages whose obj is the bar's record, so
 * removeCallbacksAndMessages(record) cancels only that bar's timeout. Records hold bars only
 * weakly, so a bar that has been collected is treated as gone.
 */
package core.common.ui.widget.snackbar;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Shows one bar at a time: a bar asks to show, waits while another is current, and is told to
 * dismiss when its time is up. A duration above 0 is in ms; 0 is long (2750 ms), -1 short
 * (1500 ms), -2 until dismissed.
 */
public class SnackbarManager {
    /** The least time between two bars the app starts, in ms. */
    public static final long SHOW_INTERVAL = 3000;
    public static final int LENGTH_INDEFINITE = -2;
    public static final int LENGTH_SHORT = -1;
    public static final int LENGTH_LONG = 0;
    public static final int SHORT_DURATION_MS = 1500;
    public static final int LONG_DURATION_MS = 2750;
    /** The dismiss event of a bar whose time is up, or that a new bar replaces. */
    public static final int DISMISS_EVENT_TIMEOUT = 2;
    /**
     * Sent to the current bar when another bar asks to show.
     */
    public static final int DISMISS_EVENT_CONSECUTIVE = 4;

    public interface SnackbarManagerCallback {
        void show();

        void dismiss(int event);
    }

    /**
     * The weak reference keeps this manager from holding on to a bar's view; isSnackbar compares
     * by identity, and a null candidate never matches.
     */
    public static class SnackbarRecord {
        public final WeakReference<SnackbarManagerCallback> callback;
        public int duration;
        /**
         * Set by pauseTimeout and cleared by restoreTimeoutIfPaused, so a pause or restore that
         * repeats has no effect.
         */
        public boolean paused;

        public SnackbarRecord(int duration, SnackbarManagerCallback callback) {
            this.callback = new WeakReference<>(callback);
            this.duration = duration;
        }

        public boolean isSnackbar(SnackbarManagerCallback candidate) {
            return candidate != null && callback.get() == candidate;
        }
    }

    public static SnackbarManager instance;

    /**
     * Created lazily on the first call and shared after that.
     */
    public static SnackbarManager getInstance() {
        if (instance == null) {
            instance = new SnackbarManager();
        }
        return instance;
    }

    public final Object lock = new Object();
    /**
     * Runs on the main looper, so timeouts and the dismiss calls they trigger reach bars on the UI
     * thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            handleTimeout((SnackbarRecord) message.obj);
            return true;
        }
    });
    public SnackbarRecord currentSnackbar;
    public SnackbarRecord nextSnackbar;

    /**
     * The same bar asking again only gets its new duration and a restarted timer. Any other bar
     * takes the next slot, and the current bar is told to dismiss; the new bar then shows from
     * onDismissed. If the current bar has been collected, cancelSnackbar returns false and the new
     * bar shows at once.
     */
    public void show(int duration, SnackbarManagerCallback callback) {
        synchronized (lock) {
            if (isCurrentSnackbar(callback)) {
                currentSnackbar.duration = duration;
                handler.removeCallbacksAndMessages(currentSnackbar);
                scheduleTimeout(currentSnackbar);
                return;
            } else if (isNextSnackbar(callback)) {
                nextSnackbar.duration = duration;
            } else {
                // Replaces any bar already queued; that bar gets no show or dismiss call.
                nextSnackbar = new SnackbarRecord(duration, callback);
            }
            if (currentSnackbar != null && cancelSnackbar(currentSnackbar, DISMISS_EVENT_CONSECUTIVE)) {
                return;
            }
            currentSnackbar = null;
            showNextSnackbar();
        }
    }

    public void dismiss(SnackbarManagerCallback callback, int event) {
        synchronized (lock) {
            // Only sends the dismiss event; the current slot is cleared when the bar calls
            // onDismissed.
            if (isCurrentSnackbar(callback)) {
                cancelSnackbar(currentSnackbar, event);
            } else if (isNextSnackbar(callback)) {
                cancelSnackbar(nextSnackbar, event);
            }
        }
    }

    /** The bar is gone from the screen: the next one may show. */
    public void onDismissed(SnackbarManagerCallback callback) {
        synchronized (lock) {
            if (isCurrentSnackbar(callback)) {
                currentSnackbar = null;
                if (nextSnackbar != null) {
                    showNextSnackbar();
                }
            }
        }
    }

    /** The bar is on the screen: its time starts. */
    public void onShown(SnackbarManagerCallback callback) {
        synchronized (lock) {
            if (isCurrentSnackbar(callback)) {
                // The timer starts when the bar reports it is on screen, not at show(), so entry
                // animations do not use up its time.
                scheduleTimeout(currentSnackbar);
            }
        }
    }

    public void pauseTimeout(SnackbarManagerCallback callback) {
        synchronized (lock) {
            if (isCurrentSnackbar(callback) && !currentSnackbar.paused) {
                currentSnackbar.paused = true;
                handler.removeCallbacksAndMessages(currentSnackbar);
            }
        }
    }

    public void restoreTimeoutIfPaused(SnackbarManagerCallback callback) {
        synchronized (lock) {
            if (isCurrentSnackbar(callback) && currentSnackbar.paused) {
                currentSnackbar.paused = false;
                scheduleTimeout(currentSnackbar);
            }
        }
    }

    public boolean isCurrent(SnackbarManagerCallback callback) {
        synchronized (lock) {
            return isCurrentSnackbar(callback);
        }
    }

    /**
     * Callers hold lock. If the queued bar has been collected, both slots end up empty and nothing
     * shows.
     */
    public void showNextSnackbar() {
        if (nextSnackbar != null) {
            currentSnackbar = nextSnackbar;
            nextSnackbar = null;
            SnackbarManagerCallback callback = currentSnackbar.callback.get();
            if (callback != null) {
                callback.show();
            } else {
                currentSnackbar = null;
            }
        }
    }

    public boolean cancelSnackbar(SnackbarRecord record, int event) {
        SnackbarManagerCallback callback = record.callback.get();
        if (callback != null) {
            // The pending timeout is removed first, so it cannot fire a second dismiss after this
            // one.
            handler.removeCallbacksAndMessages(record);
            callback.dismiss(event);
            return true;
        }
        // false means the bar is gone; show() then treats the current slot as free.
        return false;
    }

    public boolean isCurrentSnackbar(SnackbarManagerCallback callback) {
        return currentSnackbar != null && currentSnackbar.isSnackbar(callback);
    }

    public boolean isNextSnackbar(SnackbarManagerCallback callback) {
        return nextSnackbar != null && nextSnackbar.isSnackbar(callback);
    }

    public void scheduleTimeout(SnackbarRecord record) {
        if (record.duration == LENGTH_INDEFINITE) {
            return;
        }
        // For example, 4000 stays 4000 ms, -1 gives 1500 ms, and 0 or any other value not above 0
        // (such as -3) gives 2750 ms; -2 returned above without a timer.
        int duration = record.duration > 0 ? record.duration
                : record.duration == LENGTH_SHORT ? SHORT_DURATION_MS : LONG_DURATION_MS;
        handler.removeCallbacksAndMessages(record);
        handler.sendMessageDelayed(Message.obtain(handler, 0, record), duration);
    }

    public void handleTimeout(SnackbarRecord record) {
        synchronized (lock) {
            // A record that has left both slots since its message was sent is ignored.
            if (currentSnackbar == record || nextSnackbar == record) {
                cancelSnackbar(record, DISMISS_EVENT_TIMEOUT);
            }
        }
    }
}
