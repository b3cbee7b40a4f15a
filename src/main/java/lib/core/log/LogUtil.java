/*
 * Writes debug and error messages to the Android log under one tag, printing null as "null".
 */
package lib.core.log;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "LogUtil";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
