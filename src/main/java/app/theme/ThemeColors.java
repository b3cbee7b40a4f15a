/*
 * Holds global dark-mode flags and color ints that are resolved from resources once, when the
 * class initializes. loadDarkModeSetting reloads darkModeEnabled from a stored preference, and
 * isDarkModeActive is true only when that flag and darkModeFromSetting are both set.
 */
package app.theme;

import android.content.Context;

import com.melnoro.mindmasterg.R;

import app.analytics3.AppController;
import app.util.PrefsUtils;

public class ThemeColors {
    public static boolean darkModeEnabled = true;
    public static boolean darkModeForced;
    public static boolean darkModeFromSetting = false;

    public static boolean isDarkModeEnabled() {
        return darkModeEnabled;
    }

    public static void loadDarkModeSetting(android.content.Context context) {
        darkModeFromSetting = false;
        // The stored value is compared with 1, so 1 enables dark mode, any other int disables it,
        // and a missing key falls back to 1, which enables it. darkModeFromSetting is reset to
        // false on every load, so isDarkModeActive stays false until other code sets it.
        darkModeEnabled = 1 == (int) PrefsUtils.getDocumentValue(context, "doc_into_dark", 1);
    }

    public static boolean isDarkModeActive() {
        return isDarkModeEnabled() && darkModeFromSetting;
    }

    /**
     * These fields are filled once during static initialization, in declaration order, and this
     * class never reads them again from resources.
     */
    public static int colorWhite = AppController.getColorCompat(R.color.fill_color_ffffff);
    public static int colorDark = AppController.getColorCompat(R.color.fill_color_1c1c1c);
    static {
        AppController.getColorCompat(R.color.fill_color_1c1c1c_alpha_5f);
    }
    public static int colorDeepGray = AppController.getColorCompat(R.color.fill_color_2e2e2e);
    public static int colorSilver = AppController.getColorCompat(R.color.fill_color_b5b5b5);
    public static int colorMidGray = AppController.getColorCompat(R.color.fill_color_888888);
    static {
        AppController.getColorCompat(R.color.fill_color_default_dark);
    }
    public static int colorDefault = AppController.getColorCompat(R.color.fill_color_default);
    public static int colorDimGray = AppController.getColorCompat(R.color.fill_color_777676);
    public static int colorSurfaceWhite = AppController.getColorCompat(R.color.fill_color_ffffff);

    static {
        AppController.getColorCompat(R.color.white_alpha_half_5f);
    }
    public static int colorTabText = AppController.getColorCompat(R.color.fill_color_tab_text);
    public static int colorDarkLine = AppController.getColorCompat(R.color.fill_color_dark_line);
    public static int colorLightGray = AppController.getColorCompat(R.color.fill_color_f1f1f1);
}
