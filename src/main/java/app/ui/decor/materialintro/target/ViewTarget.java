/*
 * Targets a view, using its center in window coordinates as the intro's point.
 */
package app.ui.decor.materialintro.target;

import android.graphics.Point;
import android.view.View;

public class ViewTarget implements IntroTarget {
    public final View view;

    public ViewTarget(View view) {
        this.view = view;
    }

    @Override
    public Point getPoint() {
        int[] location = new int[2];
        // getLocationInWindow gives the top-left corner; adding half the width and height gives
        // the center.
        view.getLocationInWindow(location);
        return new Point(location[0] + view.getWidth() / 2, location[1] + view.getHeight() / 2);
    }

    @Override
    public View getView() {
        return view;
    }
}
