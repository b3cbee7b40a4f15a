package app.report;

import app.device.DeviceInfo;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

import app.analytics3.AppController;

/**
 * The app's handle on the report SDK: init starts it, report sets the common fields (the base info
 * of this device, user and app) and sends them at once, reportEvent/reportEventMap queue events.
 * The extra provider is asked at each event for the fields that change while the app runs.
 */
public class ReportClient {

    /** Fields added to every event, read when the event is queued. */
    public interface ExtraProvider {
        JSONObject getExtra();
    }

    private static final ReportClient instance = new ReportClient();
    private static ExtraProvider extraProvider;

    public static ReportClient getInstance() {
        return instance;
    }

    /**
     * The id this device is known by in the reports (the tid of every message).
     */
    public static String getDistinctId() {
        return DeviceInfo.getDeviceId();
    }

    public static void setExtraProvider(ExtraProvider provider) {
        extraProvider = provider;
    }

    /**
     * Puts each field of base among the common fields and sends base as the init event.
     */
    public static void report(JSONObject base) {
        putParams(base);
        if (MsgQueue.items != null) {
            MsgQueue.offer("INIT_EVENT" + base.toString());
        }
    }

    public void init() {
        ResultCode.init(getDistinctId(), AppController.getApplication().getPackageName());
    }

    public void setClientId(String clientId) {
        ParamCache.put("client_id", clientId);
    }

    public void reportEvent(String name, String key, String value) {
        JSONObject json = new JSONObject();
        try {
            json.put(key, value);
        } catch (Exception e) {
            Logger.warn("reportEvent: " + e.getMessage());
        }
        track(name, json);
    }

    public void reportEventMap(String name, Map<String, Object> map) {
        track(name, new JSONObject(map));
    }

    private void track(String name, JSONObject value) {
        if (extraProvider != null) {
            putParams(extraProvider.getExtra());
        }
        ResultCode.trackEvent("event", name, value.toString(), 1);
    }

    private static void putParams(JSONObject json) {
        if (json == null) {
            return;
        }
        if (ParamCache.params == null) {
            ParamCache.create();
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            ParamCache.put(key, json.optString(key));
        }
    }
}
