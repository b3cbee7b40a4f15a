package core.common.util;

import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

/**
 * The motion curves of the app's own bars.
 */
public class Interpolators {
    /** Material's standard curve: quick start, gentle stop. */
    public static final Interpolator STANDARD = new PathInterpolator(0.4f, 0f, 0.2f, 1f);
}
