package app.util;

import android.os.SystemClock;

/**
 * Guards against repeated taps.
 */
public class ClickUtils {

    private static long lastClickTime;

    /** True when the previous call came less than intervalMs ago. Each call records its time. */
    public static synchronized boolean checkInterval(long intervalMs) {
        long now = SystemClock.elapsedRealtime();
        boolean fast = lastClickTime != 0 && now - lastClickTime < intervalMs;
        lastClickTime = now;
        return fast;
    }

    /** A tap within 500 ms of the previous one. */
    public static boolean isFastClick() {
        return checkInterval(500);
    }
}
