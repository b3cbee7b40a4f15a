package app.ui.decor.materialintro.target;

import android.graphics.Point;
import android.view.View;

/**
 * What an intro points at.
 */
public interface IntroTarget {
    /** The center of the target on the screen. */
    Point getPoint();

    View getView();
}
