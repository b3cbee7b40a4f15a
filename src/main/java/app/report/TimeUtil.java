package app.report;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * Small helpers of the report SDK: times in seconds, ids, and the text forms of messages.
 */
public class TimeUtil {

    public static long nowSeconds() {
        return System.currentTimeMillis() / 1000L;
    }

    /**
     * A new random id, 32 hex digits.
     */
    public static String generateId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Seconds of the first call ever, kept in the config as INSTALL_TIME.
     */
    public static long getInstallTime() {
        long time = Config.getLong("INSTALL_TIME");
        if (time <= 0) {
            time = nowSeconds();
            Config.putLong("INSTALL_TIME", time);
        }
        return time;
    }

    /**
     * The fields of a flat JSON message as strings; an unparsable message gives an empty map.
     */
    public static HashMap<String, String> parseParams(String msg) {
        HashMap<String, String> map = new HashMap<String, String>();
        try {
            JSONObject json = new JSONObject(msg);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, json.optString(key));
            }
        } catch (Exception ex) {
            Logger.warn("parseParams: " + ex.getMessage());
        }
        return map;
    }

    /**
     * "key: value" pairs joined by ", ".
     */
    public static String mapToString(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : map.entrySet()) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(e.getKey()).append(": ").append(e.getValue());
        }
        return sb.toString();
    }

    /**
     * Escapes backslashes and line breaks so a message fits on one line of the msg file;
     * unescape reverses it.
     */
    public static String escape(String msg) {
        return msg.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r");
    }

    public static String unescape(String line) {
        StringBuilder sb = new StringBuilder(line.length());
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '\\' && i + 1 < line.length()) {
                char n = line.charAt(++i);
                sb.append(n == 'n' ? '\n' : n == 'r' ? '\r' : n);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
