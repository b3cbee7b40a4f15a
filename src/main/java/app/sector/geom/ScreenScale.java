/*
 * Keeps screen density and a scale factor in static fields filled by init, and reports the screen
 * size in pixels through ScreenUtils.
 */
package app.sector.geom;

import android.content.Context;

import app.util.DensityUtils;
import app.util.ScreenUtils;

public class ScreenScale {

    public static float density = 1.0f;
    public static float scaleFactor = 1.0f;

    public static int[] gridSize(Context context) {
        // Each dimension is multiplied by 30 and rounded; for example, a width of 1080 gives
        // 32400.
        return new int[] { Math.round(screenWidth(context) * 30.0f), Math.round(screenHeight(context) * 30.0f) };
    }

    public static float getDensity() {
        return density;
    }

    public static int screenHeight(Context context) {

        return ScreenUtils.getScreenHeight(context);
    }

    public static int screenWidth(Context context) {

        return ScreenUtils.getScreenWidth(context);
    }

    public static void init(Context context) {
        density = DensityUtils.getDensity(context);
        scaleFactor = DensityUtils.getScaleFactor(context);
        // A zero scale factor falls back to 1, so scaleFactor is never 0 after init.
        if (scaleFactor == 0.0f)
            scaleFactor = 1.0f;
        DensityUtils.getDensity(context);
    }

}
