package app.report;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Settings of the report SDK: the defaults below, overlaid by ROOT_DIR/report.conf (load) and by
 * set/putLong; sync writes them back. Sizes are in KiB, SEND_GAP in minutes, CONF_UPD_GAP in hours.
 */
public class Config {
    private static final Map<String, String> values = new HashMap<String, String>();
    private static final Map<String, String> defaults = new HashMap<String, String>();

    static {
        // A run or test points the report server at one host with -Dapi.host=http://host:port.
        String apiHost = System.getProperty("api.host");
        defaults.put("CONF_URL", apiHost != null ? apiHost : "https://data.vendor-cn.example");
        defaults.put("ROOT_DIR", "");
        defaults.put("COLLECT_ON", "true");
        defaults.put("COLLECT_WAY", "BATCH");
        defaults.put("SEND_BEGINPOINTS", "true");
        defaults.put("SEND_ENDPOINTS", "false");
        defaults.put("SEND_LOG_ON", "false");
        defaults.put("SEND_CUR_CONF", "false");
        defaults.put("SEND_GAP", "30");
        defaults.put("SEND_NUM", "50");
        defaults.put("SEND_SIZE", "50");
        defaults.put("MAX_FILE_SIZE", "512");
        defaults.put("MAX_LOG_SIZE", "1024");
        defaults.put("CONF_UPD_GAP", "24");
        defaults.put("CONF_UPD_TIME", "0");
        defaults.put("LAST_SEND", "0");
        defaults.put("MSG_NO", "1");
    }

    public static synchronized String getString(String key) {
        String v = values.get(key);
        if (v == null) {
            v = defaults.get(key);
        }
        return v == null ? "" : v;
    }

    public static long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (Exception ex) {
            return 0L;
        }
    }

    public static boolean getBoolean(String key) {
        String v = getString(key);
        return v.equalsIgnoreCase("true") || v.equals("1");
    }

    public static synchronized void set(String key, String value) {
        values.put(key, value);
    }

    public static void putLong(String key, long value) {
        set(key, String.valueOf(value));
    }

    /**
     * Takes key's value away. MSG_NO, the number of each message, moves on to the next number;
     * any other key goes back to its default.
     */
    public static synchronized void remove(String key) {
        if (key.equals("MSG_NO")) {
            putLong(key, getLong(key) + 1);
        } else {
            values.remove(key);
        }
    }

    private static File confFile() {
        return new File(getString("ROOT_DIR") + "report.conf");
    }

    /**
     * Reads ROOT_DIR/report.conf over the current values (a missing file is fine) and stamps
     * CONF_UPD_TIME. CONF_FAIL when ROOT_DIR is not a folder or the file can't be read.
     */
    public static synchronized int load() {
        if (!new File(getString("ROOT_DIR")).isDirectory()) {
            return ResultCode.CONF_FAIL;
        }
        File file = confFile();
        if (file.isFile()) {
            try {
                FileInputStream in = new FileInputStream(file);
                Properties props = new Properties();
                try {
                    props.load(in);
                } finally {
                    in.close();
                }
                for (String key : props.stringPropertyNames()) {
                    if (!key.equals("ROOT_DIR")) {
                        values.put(key, props.getProperty(key));
                    }
                }
            } catch (Exception ex) {
                Logger.error("load conf: " + ex.getMessage());
                return ResultCode.CONF_FAIL;
            }
        }
        putLong("CONF_UPD_TIME", TimeUtil.nowSeconds());
        return ResultCode.OK;
    }

    /**
     * Returns the current settings as one JSON object; with save, also writes them to
     * ROOT_DIR/report.conf.
     */
    public static synchronized String sync(boolean save) {
        Map<String, String> all = new HashMap<String, String>(defaults);
        all.putAll(values);
        if (save && new File(getString("ROOT_DIR")).isDirectory()) {
            try {
                Properties props = new Properties();
                props.putAll(values);
                FileOutputStream out = new FileOutputStream(confFile());
                try {
                    props.store(out, null);
                } finally {
                    out.close();
                }
            } catch (Exception ex) {
                Logger.error("save conf: " + ex.getMessage());
            }
        }
        return new org.json.JSONObject(all).toString();
    }
}
