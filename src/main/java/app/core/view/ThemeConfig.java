package app.core.view;

/**
 * Theme settings of the editor. lastDark is the dark mode the editor was last drawn in;
 * keepCustom asks that a page's custom styles stay when its own theme is applied again.
 */
public class ThemeConfig {
    public static boolean lastDark;
    public static boolean keepCustom;
}
