/*
 * Collects device properties and turns activity lifecycle callbacks into analytics events sent
 * through PointDataAPI.track. The callbacks share the static startedCount: the first start of an
 * activity inserts a started flag at a content URI, and the observer registered on that URI sends
 * $AppStart. Each resume sends $AppViewScreen unless the activity's class name is in
 * ignoredActivities. The stop that brings the count to zero sends $AppEnd and stores the end state
 * and time. registerContentObserver has to run before the first activity starts, or no observer
 * hears the first start flag.
 */
package com.melnoro.mindmaster.view.app_view.wondershare.point;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import app.core.main.module.login.session.state.PointAppStateKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers of PointDataAPI: device details and the automatic $AppStart, $AppViewScreen and $AppEnd
 * events. The app state goes through PointDataContentProvider.
 */
public class PointDataPrivate {

    /**
     * Fully qualified class names, as Class.getName() gives them; onActivityResumed checks against
     * this list.
     */
    public static final List<String> ignoredActivities = new ArrayList<>();
    /**
     * Number of activities started and not yet stopped; onActivityStarted and onActivityStopped
     * are the only places that change it.
     */
    public static int startedCount;

    public static Uri stateUri(Context context, PointAppStateKey key) {
        return Uri.parse("content://" + context.getPackageName() + ".PointDataContentProvider/" + key.getKey());
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * A new map on each call; the screen size is in pixels from the current display metrics, so it
     * follows the orientation at call time.
     */
    public static Map<String, Object> getDeviceInfo(Context context) {
        Map<String, Object> info = new HashMap<>();
        info.put("$lib", "Android");
        info.put("$lib_version", PointDataAPI.SDK_VERSION);
        info.put("$os", "Android");
        info.put("$os_version", Build.VERSION.RELEASE);
        info.put("$manufacturer", Build.MANUFACTURER);
        info.put("$model", Build.MODEL);
        info.put("$screen_width", context.getResources().getDisplayMetrics().widthPixels);
        info.put("$screen_height", context.getResources().getDisplayMetrics().heightPixels);
        return info;
    }

    /**
     * Null and repeats are skipped, so a name is in the list at most once. A match is by exact
     * class name, so a subclass of an ignored activity is still tracked.
     */
    public static void addIgnoredActivity(Class<?> activity) {
        if (activity != null && !ignoredActivities.contains(activity.getName())) {
            ignoredActivities.add(activity.getName());
        }
    }

    public static void removeIgnoredActivity(Class<?> activity) {
        // List.remove drops only the first match, which is enough because addIgnoredActivity never
        // adds a name twice.
        if (activity != null) {
            ignoredActivities.remove(activity.getName());
        }
    }

    /**
     * Copies every key of source into dest, replacing values dest already holds.
     */
    public static void mergeJSONObject(JSONObject source, JSONObject dest) throws JSONException {
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            dest.put(key, source.get(key));
        }
    }

    /**
     * The first started activity writes the started flag (the provider notifies the observer,
     * which sends $AppStart); the last stopped one sends $AppEnd and stores the end state and time.
     */
    public static void registerActivityLifecycleCallbacks(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Post-increment compares the old value, so only the step from 0 to 1 writes the
                // flag. For example, A starts (0 to 1, flag written), then B starts over it (1 to
                // 2, nothing).
                if (startedCount++ == 0) {
                    ContentValues values = new ContentValues();
                    values.put(PointAppStateKey.APP_STARTED.getKey(), true);
                    // Only the flag is written here; $AppStart comes from the observer in
                    // registerContentObserver.
                    activity.getContentResolver().insert(stateUri(activity, PointAppStateKey.APP_STARTED), values);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Matches on getName, while the screen name below uses getCanonicalName. For a
                // nested activity these differ by '$' against '.', so the ignore entry must use
                // the getName form.
                if (ignoredActivities.contains(activity.getClass().getName())) {
                    return;
                }
                try {
                    JSONObject properties = new JSONObject();
                    // For an anonymous or local activity class, getCanonicalName returns null, and
                    // JSONObject.put with null leaves the key out.
                    properties.put("$screen_name", activity.getClass().getCanonicalName());
                    PointDataAPI.getInstance().track("$AppViewScreen", properties);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Pre-decrement: returns while other activities are still started. For example,
                // with two started, the first stop goes from 2 to 1 and returns.
                if (--startedCount > 0) {
                    return;
                }
                // Sets the count back to zero if stops ever outnumber starts, so the next start
                // still counts as the first.
                startedCount = 0;
                PointDataAPI.getInstance().track("$AppEnd", null);
                ContentValues values = new ContentValues();
                values.put(PointAppStateKey.APP_END_STATE.getKey(), true);
                activity.getContentResolver().insert(stateUri(activity, PointAppStateKey.APP_END_STATE), values);
                // A fresh ContentValues is made, so this insert carries only the paused time and
                // not the end-state key.
                values = new ContentValues();
                values.put(PointAppStateKey.APP_PAUSED_TIME.getKey(), System.currentTimeMillis());
                activity.getContentResolver().insert(stateUri(activity, PointAppStateKey.APP_PAUSED_TIME), values);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static void registerContentObserver(Application application) {
        // With notifyForDescendants false, only changes to the exact APP_STARTED URI are heard.
        // The main-looper Handler makes onChange, and so track, run on the main thread. Each
        // notification sends one $AppStart.
        application.getContentResolver().registerContentObserver(stateUri(application, PointAppStateKey.APP_STARTED), false,
                new ContentObserver(new Handler(Looper.getMainLooper())) {
                    @Override
                    public void onChange(boolean selfChange) {
                        PointDataAPI.getInstance().track("$AppStart", null);
                    }
                });
    }
}
