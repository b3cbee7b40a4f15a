/*
 * True only when the caller's looper is the main looper; threads without a looper give false.
 */
package app.livedata;

import android.os.Looper;

public class ThreadUtils {
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

}
