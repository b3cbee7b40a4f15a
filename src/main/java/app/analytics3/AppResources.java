package app.analytics3;

/**
 * The app's resources in the user's language (AppController.getLocalizedResources()) and the app's
 * settings, for code that has no context at hand.
 */
public class AppResources {

    public static String getString(int resId, Object... formatArgs) {
        return AppController.getLocalizedString(resId, formatArgs);
    }

    public static int getColor(int colorRes) {
        return AppController.getColorCompat(colorRes);
    }

    public static float getDimension(int dimenRes) {
        return AppController.getDimensionPx(dimenRes);
    }

    /** The application, which holds the user's settings (cloud root, language, user). */
    public static AppController getConfig() {
        return AppController.getApplication();
    }
}
