/*
 * Sends every toast through one private method that drops a null context or an empty message,
 * applies an optional gravity and offset, and runs on the main thread. The public overloads only
 * choose a context, a duration and a position. Overloads without a context use the application
 * from AppController.
 */
package app.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import app.analytics3.AppController;

/**
 * Shows short messages as toasts. The boolean of the three-argument forms asks for a long toast.
 * Calls from other threads are posted to the main thread.
 */
public class ToastUtils {

    private static void toast(final Context context, final CharSequence msg, final boolean longDuration, final int gravity, final int yOffset) {
        // An empty message is dropped quietly, not shown as a blank toast.
        if (context == null || msg == null || msg.length() == 0) {
            return;
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // The application context keeps the toast from holding on to an activity.
                Toast toast = Toast.makeText(context.getApplicationContext(), msg, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                // Gravity 0 keeps the platform's default toast position, so the offset is used
                // only with a set gravity.
                if (gravity != 0) {
                    toast.setGravity(gravity, 0, yOffset);
                }
                toast.show();
            }
        };
        // On the main thread the toast shows right away; any other thread posts it to the main
        // looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    public static void show(Context context, CharSequence msg, boolean longDuration) {
        toast(context, msg, longDuration, 0, 0);
    }

    public static void show(Context context, int resId, boolean longDuration) {
        // The resource is resolved here, before toast checks for a null context.
        show(context, context.getString(resId), longDuration);
    }

    public static void show(CharSequence msg) {
        show(AppController.getApplication(), msg, false);
    }

    public static void show(int resId) {
        show(AppController.getApplication(), resId, false);
    }

    /** duration: Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1). */
    public static void show(CharSequence msg, int duration) {
        // Any duration other than Toast.LENGTH_LONG gives a short toast.
        show(AppController.getApplication(), msg, duration == Toast.LENGTH_LONG);
    }

    public static void showToast(Context context, CharSequence msg, boolean longDuration) {
        show(context, msg, longDuration);
    }

    public static void showToast(Context context, int resId, boolean longDuration) {
        show(context, resId, longDuration);
    }

    /** Shows the toast near the bottom, yOffset px above it. */
    public static void showToast(Context context, CharSequence msg, boolean longDuration, int yOffset) {
        // The offset moves the toast up from the bottom edge.
        toast(context, msg, longDuration, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, yOffset);
    }

    public static void showToast(CharSequence msg) {
        show(msg);
    }

    /** Shows the toast at the top, yOffset px down. */
    public static void showAt(Context context, CharSequence msg, boolean longDuration, int yOffset) {
        // The offset moves the toast down from the top edge.
        toast(context, msg, longDuration, Gravity.TOP | Gravity.CENTER_HORIZONTAL, yOffset);
    }

    public static void showCenterToast(Context context, CharSequence msg, boolean longDuration) {
        toast(context, msg, longDuration, Gravity.CENTER, 0);
    }

    public static void showBottomToast(Context context, CharSequence msg, boolean longDuration) {
        toast(context, msg, longDuration, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0);
    }

    public static void showLongToast(Context context, CharSequence msg, boolean longDuration) {
        // Shows a long toast whatever the boolean says.
        show(context, msg, true);
    }
}
