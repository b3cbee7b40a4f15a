package app.base.ui.widget.tab.indicator;

import android.graphics.Canvas;

/**
 * The indicator that DachshundTabLayout draws under its tabs and moves while the pager scrolls.
 */
public interface AnimatedIndicator {

    void draw(Canvas canvas);

    void setColor(int color);

    /** Colors of a gradient along the indicator; it replaces the single color. */
    void setGradientColors(int[] colors);

    void setHeight(int height);

    /** The moves of the left edge, the center and the right edge for the animation. */
    void moveTo(int startLeft, int endLeft, int startCenter, int endCenter, int startRight, int endRight);

    /** Shows the animation at this time, 0 to getDuration() milliseconds. */
    void setDuration(long playTime);

    /** The length of the whole animation in milliseconds. */
    long getDuration();
}
