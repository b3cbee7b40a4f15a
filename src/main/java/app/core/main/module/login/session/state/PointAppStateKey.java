package app.core.main.module.login.session.state;

/**
 * App state kept by PointDataContentProvider. Each key is both the uri path and the stored name.
 */
public enum PointAppStateKey {
    APP_STARTED("$app_started"),
    APP_END_STATE("$app_end_state"),
    APP_PAUSED_TIME("$app_paused_time");

    private final String key;

    PointAppStateKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
