package app.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * dp/sp to px conversions with the display metrics of a context.
 */
public class DensityUtils {

    /** Density set by init or setDensity; 0 until one of them is called. */
    private static float density;

    public static void init(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    public static void setDensity(Context context, float value) {
        density = value;
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static float getScaleFactor(Context context) {
        return density > 0 ? density : getDensity(context);
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * getDensity(context) + 0.5f);
    }

    public static float pxToDp(Context context, float px) {
        return px / getDensity(context);
    }

    public static float spToPx(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Width of one card of the two-column work grid: the screen less 12dp on each side and between. */
    public static float getCardWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return (dm.widthPixels - 3 * 12 * dm.density) / 2f;
    }
}
