/*
 * Builds analytics event records and routes app lifecycle events into session and page-timing
 * helpers. A lazily built singleton, obtained through getInstance, reads the device id and device
 * info once from PointDataPrivate and registers lifecycle callbacks and a content observer on the
 * Application. track wraps each event name with the device id, a copy of the device info merged
 * with the caller's properties, and the current time. For the three lifecycle event names it also
 * starts, ends or resumes usage tracking.
 */
package com.melnoro.mindmaster.view.app_view.wondershare.point;

import android.app.Application;
import android.content.Context;

import androidx.annotation.Keep;

import app.analytics3.AppController;
import app.login.session.UsageTracker;
import app.permission.impl.PageTimer;

import java.util.Map;

import org.json.JSONObject;

/**
 * 功能：埋点事件的API接口
 */

@Keep
public class PointDataAPI {
    private final String TAG = this.getClass().getSimpleName();

    /**
     * App SDK版本号.
     */
    public static final String SDK_VERSION = "1.0.0";

    /**
     * 设备唯一标记
     */
    private String mDeviceId;

    /**
     * 设备Android基本信息，启动时获取
     */
    private static Map<String, Object> mDeviceInfo;

    @Keep
    public static void init(Application app) {
    }

    /**
     * 返回该SDK对象方法
     */
    @Keep
    public static PointDataAPI getInstance() {
        // Delegates to the holder, so the constructor and its one-time registrations run only on
        // first access.
        return InstanceHolder.getInstance();
    }

    private PointDataAPI(Application app) {
        // Both values are read once through the application context and reused by every track
        // call; mDeviceInfo is static, so it is shared across the whole class.
        mDeviceId = PointDataPrivate.getDeviceId(app.getApplicationContext());
        mDeviceInfo = PointDataPrivate.getDeviceInfo(app.getApplicationContext());
        // These are registered inside the private constructor, which only the holder calls, so the
        // callbacks and observer are added once per class initialization.
        PointDataPrivate.registerActivityLifecycleCallbacks(app);
        PointDataPrivate.registerContentObserver(app);
    }

    public static class InstanceHolder {
        /**
         * Holder idiom: the instance is built on the first getInstance() call, and the JVM makes
         * that one-time class initialization thread-safe. AppController must already hold the
         * Application by then.
         */
        public static final PointDataAPI INSTANCE = new PointDataAPI(AppController.getApplication());

        /**
         * 获取全局唯一示例
         */
        public static PointDataAPI getInstance() {
            return INSTANCE;
        }
    }

    /**
     * 添加不需要自动收集的Activity。
     *
     * @param activity Activity的类
     */
    public void ignoreAutoTrackActivity(Class<?> activity) {
        PointDataPrivate.addIgnoredActivity(activity);
    }

    /**
     * 删除不需要自动收集的Activity。
     *
     * @param activity Activity的类
     */
    public void removeIgnoredActivity(Class<?> activity) {
        PointDataPrivate.removeIgnoredActivity(activity);
    }

    /**
     * 追踪一个具体的事件
     *
     * @param eventName  事件名称
     * @param properties 事件属性
     */
    public void track(String eventName, JSONObject properties) {
        try {
            JSONObject sendProp = new JSONObject();
            sendProp.put("event", eventName);
            sendProp.put("device_id", mDeviceId);
            // A new JSONObject is built from the device-info map on every call, so merging the
            // caller's properties never changes the shared static map.
            JSONObject propertiesRecord = new JSONObject(mDeviceInfo);
            if (properties != null) {
                // A null properties argument leaves the record holding device info only.
                PointDataPrivate.mergeJSONObject(properties, propertiesRecord);
            }
            sendProp.put("properties", propertiesRecord);
            sendProp.put("time", System.currentTimeMillis());
            // Switching on a null eventName throws NullPointerException. The catch below handles
            // it the same way as a JSONException, so track never throws to its caller.
            switch (eventName) {
                // $AppStart opens a usage session, clears the page-timer flag and resets the badge
                // to zero. Names not listed here only build the record.
                case "$AppStart":
                    UsageTracker.getInstance().startSession();
                    PageTimer.clearFlag();
                    setBadgeNumber(AppController.getApplication(), 0);
                    break;
                case "$AppEnd":
                    UsageTracker.getInstance().onAppExit();
                    PageTimer.flushPageStats(AppController.getApplication());
                    break;
                case "$AppViewScreen":
                    UsageTracker.getInstance().onResume();
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setBadgeNumber(Context context, int num) {
    }
}
