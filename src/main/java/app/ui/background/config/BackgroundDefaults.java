/*
 * Holds shared, mutable static defaults for background column count and selected index.
 */
package app.ui.background.config;

public class BackgroundDefaults {
    public static int defaultColumns = 2;

    public static int selectedIndex=0;
}
