/*
 * Lets onDebouncedClick run at most once per second, but still reports every click, filtered or
 * not, to the analytics helper. The last accepted time is static, so all subclasses share one
 * window.
 */
package app.convert.dialog;

import android.view.View;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 防重复点击监听器（1 秒间隔）。
 * 子类实现 onDebouncedClick(View) 完成具体逻辑。
 */
public abstract class DebouncedClickListener implements View.OnClickListener {
    public static long lastClickTime = 0;
    private static final long INTERVAL_MS = 1000;

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        // Example: if a click is accepted at 5000 ms, a click at 5999 is dropped and one at 6000
        // passes.
        if (now - lastClickTime >= INTERVAL_MS) {
            lastClickTime = now;
            onDebouncedClick(v);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public abstract void onDebouncedClick(View v);
}
