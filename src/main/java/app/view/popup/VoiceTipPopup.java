/*
 * Builds a TextView whose background is a BubbleDrawable and places it with TipPopup. Setters that
 * change how much room the bubble needs call updatePadding, so the text stays clear of the margin
 * and the arrow; the others only invalidate. showTip and dismiss share one posted Runnable on the
 * text view for the timed close.
 */
package app.view.popup;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * The text tip of the voice input button: a text on a rounded bubble with a shadow and an optional
 * arrow. Sizes given to the setters are in dp (text size in sp). Arrow direction 0 points down
 * from the bubble's bottom edge, 1 points up from its top edge. With auto dismiss the tip closes
 * by itself 3 s after it shows.
 */
public class VoiceTipPopup extends TipPopup {

    public static final long AUTO_DISMISS_DELAY = 3000L;

    public final TextView textView;
    public final BubbleDrawable bubble = new BubbleDrawable();
    public int textPadding;
    public int paddingHorizontal;
    public int paddingVertical;
    public boolean autoDismiss;
    /**
     * One instance is kept so that removeCallbacks can find the posted task again; a new lambda
     * each time would not match it.
     */
    private final Runnable autoDismissTask = this::dismissPopup;

    public VoiceTipPopup(View anchor) {
        // updatePadding is called last because it reads textView, which is only assigned from the
        // content view created in this super call.
        super(anchor, new TextView(anchor.getContext()));
        textView = (TextView) getContentView();
        textView.setBackground(bubble);
        updatePadding();
    }

    public int dp(float value) {
        // Rounds to the nearest pixel: 11 dp at density 1.5 is 16.5, plus 0.5 gives 17 px.
        return (int) (value * textView.getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void setTextSize(float sp) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setTextGravity(int gravity) {
        textView.setGravity(gravity);
    }

    public void setTextPadding(int padding) {
        textPadding = padding;
        updatePadding();
    }

    public void setPaddingHorizontal(int padding) {
        paddingHorizontal = padding;
        updatePadding();
    }

    public void setPaddingVertical(int padding) {
        paddingVertical = padding;
        updatePadding();
    }

    public void setCornerRadius(int radius) {
        // Corner radius, margin and arrow sizes are converted once here and stored on the bubble
        // in px.
        bubble.cornerRadius = dp(radius);
        textView.invalidate();
    }

    public void setBackgroundColor(int color) {
        bubble.paint.setColor(color);
        textView.invalidate();
    }

    public void setShadowColor(int color) {
        bubble.shadowColor = color;
        textView.invalidate();
    }

    /** Room around the bubble for its shadow. */
    public void setMargin(int margin) {
        bubble.margin = dp(margin);
        updatePadding();
    }

    public void setArrowWidth(int width) {
        bubble.arrowWidth = dp(width);
        textView.invalidate();
    }

    public void setArrowHeight(int height) {
        bubble.arrowHeight = dp(height);
        updatePadding();
    }

    public void setArrowDirection(int direction) {
        bubble.arrowDirection = direction;
        updatePadding();
    }

    public void setShowArrow(boolean showArrow) {
        bubble.showArrow = showArrow;
        updatePadding();
    }

    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    @Override
    public void showTip() {
        // Clears a task posted by an earlier show, so that show's three seconds cannot close this
        // one early.
        textView.removeCallbacks(autoDismissTask);
        super.showTip();
        // isShowing is checked because super.showTip returns without showing while the anchor has
        // no window token.
        if (autoDismiss && isShowing()) {
            textView.postDelayed(autoDismissTask, AUTO_DISMISS_DELAY);
        }
    }

    /** A pending auto dismiss is removed while the tip is still attached, so it cannot close a later tip. */
    @Override
    public void dismiss() {
        textView.removeCallbacks(autoDismissTask);
        super.dismiss();
    }

    /** Text padding plus the shadow margin, plus the arrow height on the arrow's side. */
    public final void updatePadding() {
        // Example: textPadding 4 and paddingHorizontal 8 at density 2 give 24 px, plus a 6 px
        // margin, so 30 px on each side.
        int horizontal = dp(textPadding + paddingHorizontal) + bubble.margin;
        int vertical = dp(textPadding + paddingVertical) + bubble.margin;
        int arrow = bubble.showArrow ? bubble.arrowHeight : 0;
        // The arrow height goes into the top padding for direction 1 and into the bottom padding
        // for any other value, matching where draw cuts the body.
        textView.setPadding(horizontal, vertical + (bubble.arrowDirection == 1 ? arrow : 0),
                horizontal, vertical + (bubble.arrowDirection == 1 ? 0 : arrow));
        textView.invalidate();
    }

    /**
     * Draws the body inset by the margin and shortened by the arrow height, then the arrow as a
     * triangle from the middle of the body's edge, both with one paint so they share color and
     * shadow.
     */
    public static class BubbleDrawable extends Drawable {
        public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        public final RectF rect = new RectF();
        public final Path arrow = new Path();
        public float cornerRadius;
        public int shadowColor;
        public int margin;
        public int arrowWidth;
        public int arrowHeight;
        public int arrowDirection;
        public boolean showArrow = true;

        @Override
        public void draw(Canvas canvas) {
            rect.set(getBounds());
            rect.inset(margin, margin);
            int arrowSize = showArrow ? arrowHeight : 0;
            if (arrowDirection == 1) {
                rect.top += arrowSize;
            } else {
                rect.bottom -= arrowSize;
            }
            // The shadow's blur radius equals the margin, so the shadow fits in the room the inset
            // leaves.
            paint.setShadowLayer(margin, 0, 0, shadowColor);
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
            if (showArrow) {
                float edge = arrowDirection == 1 ? rect.top : rect.bottom;
                // Example: a body bottom at 100 and an arrowHeight of 12 put the tip at 112,
                // inside the bottom padding that updatePadding reserved.
                float tip = arrowDirection == 1 ? rect.top - arrowHeight : rect.bottom + arrowHeight;
                arrow.reset();
                arrow.moveTo(rect.centerX() - arrowWidth / 2f, edge);
                arrow.lineTo(rect.centerX(), tip);
                arrow.lineTo(rect.centerX() + arrowWidth / 2f, edge);
                arrow.close();
                canvas.drawPath(arrow, paint);
            }
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
