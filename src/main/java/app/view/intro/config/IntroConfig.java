package app.view.intro.config;

import android.content.Context;

/**
 * Screen values the intro (usage tip) overlays are placed with: the screen density, read by init,
 * and a vertical offset in px.
 */
public class IntroConfig {
    public static float density = 1.0F;
    public static float offset;

    public static void init(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }
}
