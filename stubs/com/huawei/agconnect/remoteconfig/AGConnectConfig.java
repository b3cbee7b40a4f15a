// Stand-in for Huawei AppGallery Connect remote config (not served here): the fetch fails, so the defaults the app sets stay in force.
package com.huawei.agconnect.remoteconfig;

import com.huawei.hmf.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class AGConnectConfig {
    private static final AGConnectConfig INSTANCE = new AGConnectConfig();
    private final Map<String, Object> defaults = new HashMap<>();

    public static AGConnectConfig getInstance() {
        return INSTANCE;
    }

    public void applyDefault(Map<String, Object> values) {
        defaults.putAll(values);
    }

    public Task<ConfigValues> fetch(long intervalSeconds) {
        return new Task<>(new Exception("remote config is not available"));
    }

    public void apply(ConfigValues values) {
    }

    /** The default set for the key, or "" when none is set. */
    public String getValueAsString(String key) {
        Object value = defaults.get(key);
        return value == null ? "" : String.valueOf(value);
    }
}
