/*
 * Static event-tracking entry point. trackEvent and trackEventMap send each event both to the
 * optional listener and to the ReportClient singleton. The deprecated variants reach only the
 * listener, and they drop the event when no listener is set. The listener lives in one shared
 * static slot, so the last setListener call applies to every caller.
 */
package app.analytics;

import android.content.Context;

import app.report.ReportClient;

import java.util.HashMap;
import java.util.Map;

public class Analytics {
    /**
     * Public and static, so callers can assign it directly or through setListener; while it is
     * null, every listener call is skipped.
     */
    public static AnalyticsListener listener = null;

    public static void trackEvent(String name, String key, String value) {
        // A one-entry map, so the listener gets the same shape that trackEventMap passes it.
        Map<String, String> eMap = new HashMap<>();
        eMap.put(key, value);

        if (listener != null) {
            listener.onTrackEventMap(name, eMap);
        }

        // Runs whether or not a listener is set, with the raw key and value rather than the map.
        ReportClient.getInstance().reportEvent(name, key, value);
    }

    public static void trackEventMap(String name, Map<String, String> eMap) {
        if (listener != null) {
            listener.onTrackEventMap(name, eMap);
        }

        // The entries are copied into a Map<String, Object> because reportEventMap takes that
        // type. A null eMap makes putAll throw, after the listener has already been called.
        Map<String, Object> _eMap = new HashMap<>();
        _eMap.putAll(eMap);
        ReportClient.getInstance().reportEventMap(name, _eMap);
    }

    /**
     * The Context parameter of these deprecated forms is not read, and none of them calls
     * ReportClient.
     */
    @Deprecated
    public static void trackEventName(Context context, String name) {
        if(listener!=null){
            listener.onTrackEventName(name);
        }
    }

    @Deprecated
    public static void trackEventNameValue(Context context, String name, String value) {
        if(listener!=null){
            // Sends name and value with no key; the map callback is not used on this path.
            listener.onTrackEventPair(name, value);
        }
    }

    @Deprecated
    public static void trackEventPair(Context context, String name, String key, String value) {
        if(listener!=null){
            Map<String, String> eMap = new HashMap<>();
            eMap.put(key, value);
            listener.onTrackEventMap(name, eMap);
        }
    }

    @Deprecated
    public static void trackEventMapWithContext(Context context, String name, Map<String, String> eMap){
        if(listener!=null){
            listener.onTrackEventMap(name, eMap);
        }
    }

    @Deprecated
    public static void trackEventNameOnly(String name) {
        if(listener!=null){
            listener.onTrackEventName(name);
        }
    }

    @Deprecated
    public static void trackEventPairNoContext(String name, String key, String value) {
        if(listener!=null){
            Map<String, String> eMap = new HashMap<>();
            eMap.put(key, value);
            listener.onTrackEventMap(name, eMap);
        }
    }

    @Deprecated
    public static void trackEventMapNoContext(String name, Map<String, String> eMap){
        if(listener!=null){
            listener.onTrackEventMap(name, eMap);
        }
    }

    public static void setListener(AnalyticsListener listener) {
        Analytics.listener = listener;
    }

    /**
     * Implemented by the listener; single key/value events arrive through onTrackEventMap as
     * one-entry maps.
     */
    public interface AnalyticsListener {
        void onTrackEventName(String name);
        void onTrackEventPair(String name, String value);
        void onTrackEventMap(String name, Map<String, String> eMap);
    }
}
