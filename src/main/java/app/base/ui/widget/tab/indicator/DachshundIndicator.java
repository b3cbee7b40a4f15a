/*
 * Draws a rounded bar at the bottom of the tab layout whose left end accelerates and right end
 * decelerates, so the two ends reach the target tab at different rates. moveTo sets each end's
 * start and end, setDuration seeks both animators to one play time, and each update stores the
 * values and invalidates the layout for draw to repaint.
 */
package app.base.ui.widget.tab.indicator;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.melnoro.mindmaster.view.custom_view.tab.DachshundTabLayout;

/**
 * A rounded line at the bottom of the tabs whose two ends move at different speeds, so it stretches
 * toward the next tab and then catches up.
 */
public class DachshundIndicator implements AnimatedIndicator, ValueAnimator.AnimatorUpdateListener {
    public static final long DEFAULT_DURATION = 500;

    public final DachshundTabLayout tabLayout;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF rect = new RectF();
    public final ValueAnimator leftAnimator = new ValueAnimator();
    public final ValueAnimator rightAnimator = new ValueAnimator();
    public int[] gradientColors;
    public int height;
    public int leftX;
    public int rightX;

    public DachshundIndicator(DachshundTabLayout tabLayout) {
        this.tabLayout = tabLayout;
        leftAnimator.setDuration(DEFAULT_DURATION);
        // Accelerating, this end starts slow. Halfway through a move from 0..100 to 100..200 it is
        // at 25, not 50.
        leftAnimator.setInterpolator(new AccelerateInterpolator());
        leftAnimator.addUpdateListener(this);
        rightAnimator.setDuration(DEFAULT_DURATION);
        // Decelerating, this end starts fast and is at 175 at the halfway point, so the bar is
        // stretched to 150 wide at that moment.
        rightAnimator.setInterpolator(new DecelerateInterpolator());
        rightAnimator.addUpdateListener(this);
        paint.setStyle(Paint.Style.FILL);
        leftX = (int) tabLayout.getTabLeft(tabLayout.getCurrentPosition());
        rightX = (int) tabLayout.getTabRight(tabLayout.getCurrentPosition());
    }

    @Override
    public void moveTo(int startLeft, int endLeft, int startCenter, int endCenter, int startRight, int endRight) {
        leftAnimator.setIntValues(startLeft, endLeft);
        rightAnimator.setIntValues(startRight, endRight);
    }

    @Override
    public void setDuration(long playTime) {
        // Both ends use the same play time; only their interpolators separate them.
        leftAnimator.setCurrentPlayTime(playTime);
        rightAnimator.setCurrentPlayTime(playTime);
    }

    @Override
    public long getDuration() {
        return leftAnimator.getDuration();
    }

    @Override
    public void setColor(int color) {
        paint.setColor(color);
    }

    @Override
    public void setGradientColors(int[] colors) {
        gradientColors = colors;
    }

    @Override
    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        leftX = (int) leftAnimator.getAnimatedValue();
        rightX = (int) rightAnimator.getAnimatedValue();
        tabLayout.invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // Each end is pulled in by half the height, for example leftX 100, rightX 200 and height 8
        // give 104 to 196.
        rect.set(leftX + height / 2f, tabLayout.getHeight() - height, rightX - height / 2f, tabLayout.getHeight());
        if (gradientColors != null && gradientColors.length > 1) {
            paint.setShader(new LinearGradient(rect.left, 0, rect.right, 0, gradientColors, null, Shader.TileMode.CLAMP));
        } else {
            paint.setShader(null);
        }
        // Uses the full height as the corner radius, unlike the half-height radius of ArcHelper.
        canvas.drawRoundRect(rect, height, height, paint);
    }
}
