/*
 * A final GradientDrawable subclass whose setColor only delegates to the parent.
 */
package app.widget.indicator;

import android.graphics.drawable.GradientDrawable;

public final class GradientColorDrawable extends GradientDrawable {

    @Override
    public void setColor(int color) {
        super.setColor(color);
    }
}
