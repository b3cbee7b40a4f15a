/*
 * Draws a pill-shaped indicator along the bottom edge of the tab layout and moves it by seeking
 * three linear animators that track a tab's left edge, center and right edge. The layout passes
 * start and end positions to moveTo, then a play time to setDuration. Each animator update copies
 * all three animated values into the fields and invalidates the layout, so its next draw pass
 * calls draw. Width, margin, height and colors are plain state that draw reads on each pass.
 */
package app.base.ui.widget.tab.indicator;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.animation.LinearInterpolator;

import com.melnoro.mindmaster.view.custom_view.tab.DachshundTabLayout;

/**
 * The LINE_MOVE indicator of DachshundTabLayout: a rounded line under the tab that slides to the
 * next tab. With a width it is that wide around the tab's center; else it spans the tab less the
 * margin on each side.
 */
public class ArcHelper implements AnimatedIndicator, ValueAnimator.AnimatorUpdateListener {
    public static final long DEFAULT_DURATION = 500;

    public final DachshundTabLayout tabLayout;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF rect = new RectF();
    public final ValueAnimator leftAnimator = new ValueAnimator();
    public final ValueAnimator centerAnimator = new ValueAnimator();
    public final ValueAnimator rightAnimator = new ValueAnimator();
    public int[] gradientColors;
    public int height;
    /**
     * -1 means no fixed width, so draw spans the tab between the two edges.
     */
    public int width = -1;
    public int margin;
    public int leftX;
    public int centerX;
    public int rightX;

    public ArcHelper(DachshundTabLayout tabLayout) {
        this.tabLayout = tabLayout;
        // All three animators share this listener, so any one update refreshes every position.
        for (ValueAnimator animator : new ValueAnimator[]{leftAnimator, centerAnimator, rightAnimator}) {
            animator.setDuration(DEFAULT_DURATION);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(this);
        }
        paint.setStyle(Paint.Style.FILL);
        // Starts at the current tab, so a draw before any move already sits under it.
        leftX = (int) tabLayout.getTabLeft(tabLayout.getCurrentPosition());
        centerX = (int) tabLayout.getTabCenterX(tabLayout.getCurrentPosition());
        rightX = (int) tabLayout.getTabRight(tabLayout.getCurrentPosition());
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setMargin(int margin) {
        this.margin = margin;
    }

    @Override
    public void moveTo(int startLeft, int endLeft, int startCenter, int endCenter, int startRight, int endRight) {
        leftAnimator.setIntValues(startLeft, endLeft);
        centerAnimator.setIntValues(startCenter, endCenter);
        rightAnimator.setIntValues(startRight, endRight);
    }

    @Override
    public void setDuration(long playTime) {
        // Seeks rather than sets a length: the indicator follows a play time that the caller
        // supplies, and all three animators are kept at the same point.
        leftAnimator.setCurrentPlayTime(playTime);
        centerAnimator.setCurrentPlayTime(playTime);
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
        // setIntValues makes the animated values Integers, so these casts unbox them.
        leftX = (int) leftAnimator.getAnimatedValue();
        centerX = (int) centerAnimator.getAnimatedValue();
        rightX = (int) rightAnimator.getAnimatedValue();
        tabLayout.invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        if (width != -1) {
            // A fixed width is centered on centerX, for example centerX 200 and width 40 give 180
            // to 220.
            rect.set(centerX - width / 2f, tabLayout.getHeight() - height, centerX + width / 2f, tabLayout.getHeight());
        } else {
            // The rect is inset by margin on each side, for example leftX 100, rightX 300 and
            // margin 10 give 110 to 290.
            rect.set(leftX + margin, tabLayout.getHeight() - height, rightX - margin, tabLayout.getHeight());
        }
        // One color cannot form a gradient, so fewer than two colors fall back to the paint's
        // plain color.
        if (gradientColors != null && gradientColors.length > 1) {
            paint.setShader(new LinearGradient(rect.left, 0, rect.right, 0, gradientColors, null, Shader.TileMode.CLAMP));
        } else {
            paint.setShader(null);
        }
        // A radius of half the height rounds both ends into a half circle.
        canvas.drawRoundRect(rect, height / 2f, height / 2f, paint);
    }
}
