package app.mindmap.core;

/**
 * Editor-wide settings: whether documents may be edited (false in read-only viewing), the debug
 * switch for web content, and the defaults a new document takes (timeline width, callout layout).
 */
public class AppConfig {

    public static boolean DEBUG = false;

    private static boolean editable = true;

    private static final AppConfig INSTANCE = new AppConfig();

    private int defaultTimeline = 1000;

    private boolean calloutDefault;

    public static AppConfig get() {
        return INSTANCE;
    }

    public static boolean isEditable() {
        return editable;
    }

    public static void setEditable(boolean value) {
        editable = value;
    }

    public int getDefaultTimeline() {
        return defaultTimeline;
    }

    public boolean isCalloutDefault() {
        return calloutDefault;
    }
}
