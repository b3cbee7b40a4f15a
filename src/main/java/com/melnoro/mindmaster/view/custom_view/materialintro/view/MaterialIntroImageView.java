/*
 * Draws a full-screen overlay on an activity's decor view: the mask color fills it, an optional
 * image sits next to a target view, and a circular or rectangular focus shape is drawn through the
 * mask over the target. The nested Builder fills the fields, and build() must run last because it
 * creates the shape from the target, focus type, gravity and padding set so far; both drawing and
 * touch handling use that shape. show adds the view, marks it ready and makes it visible after the
 * delay. A touch inside the shape, or anywhere when dismissOnTouch is set, fades the view out,
 * frees its bitmaps and tells the listener. A usage id in UsageStore keeps an intro that is marked
 * used from being shown again.
 */
package com.melnoro.mindmaster.view.custom_view.materialintro.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.ui.decor.materialintro.IntroConfiguration;
import app.ui.decor.materialintro.animation.AnimationEndCallback;
import app.ui.decor.materialintro.animation.IntroAnimator;
import app.view.intro.listener.IntroListener;
import app.ui.decor.materialintro.prefs.UsageStore;
import app.ui.decor.materialintro.shape.CircleShape;
import app.ui.decor.materialintro.shape.FocusGravity;
import app.ui.decor.materialintro.shape.FocusShape;
import app.ui.decor.materialintro.shape.FocusType;
import app.ui.decor.materialintro.shape.RectShape;
import app.ui.decor.materialintro.shape.ShapeType;
import app.ui.decor.materialintro.target.IntroTarget;
import app.ui.decor.materialintro.target.ViewTarget;
import app.ui.decor.materialintro.utils.IntroDefaults;
import app.util.BitmapUtils;

/**
 * This class represents the actual intro view. It is constructed using the {@link MaterialIntroImageView.Builder}.
 */
public class MaterialIntroImageView extends View {

    /**
     * XPOS_IMG is used by image gravities 2 and 3, and YPOS_IMG by gravity 2 only; xOffset and
     * yOffset below serve gravities 1 and 5.
     */
    private static final int XPOS_IMG = 20;
    private static final int YPOS_IMG = 80;
    public int xOffset = 20;

    public int yOffset = 80;
    /**
     * Mask color
     */
    public int maskColor;
    /**
     * Eraser color
     */
    public int eraserColor;

    /**
     * Gravity of the focus
     */
    public FocusGravity focusGravity;

    /**
     * Type of the focus
     */
    public FocusType focusType;

    /**
     * Listener to be called after the intro being closed
     */
    public IntroListener introListener;

    /**
     * Image with shape which could cover or align to the {@link MaterialIntroImageView#target}
     */
    public FocusShape shape;

    /**
     * Handler to handle the delay of {@link MaterialIntroImageView#show(android.app.Activity)} and others
     */
    public Handler handler;

    /**
     * Indicate if the intro is ready to be shown
     */
    public boolean ready;

    /**
     * Whether the intro animates in once it becomes visible
     */
    public boolean dismissed;

    /**
     * Whether a touch anywhere dismisses the intro
     */
    public boolean dismissOnTouch;

    /**
     * Indicate one time show intro
     */
    public boolean idempotent;

    /**
     * The target of intro
     */
    public IntroTarget target;
    /**
     * Paints the focus shape and the dot. Its SRC mode writes the paint's own color over the mask
     * pixels instead of blending, so the shape replaces the mask wherever it is drawn.
     */
    public Paint eraserPaint;
    /**
     * The padding value to be passed to {@link FocusShape}
     */
    public int padding;
    public Paint bitmapPaint;
    public boolean dismissing = false;
    /**
     * introBitmap is loaded by setImage, and maskBitmap and maskCanvas hold the off-screen layer
     * that onDraw builds each frame. Both bitmaps are recycled and nulled when the dismiss
     * animation ends.
     */
    public Bitmap introBitmap;
    public Bitmap maskBitmap;
    public Canvas maskCanvas;
    /**
     * The width of the view in px
     */
    public int viewWidth;
    /**
     * The height of the view in px
     */
    public int viewHeight;
    public ShapeType shapeType;
    public int introResId;
    public boolean performClick;
    public int tooltipX;
    public int tooltipY;
    public int tooltipWidth;
    public int tooltipHeight;
    /**
     * Read with usageId by show and isIntroUsed, and written by show or by dismissAnimated
     * depending on idempotent.
     */
    public UsageStore usageStore; // for one time showcase
    public String usageId;
    public Rect srcRect;
    public Rect dstRect;

    /**
     * Indicate the location information
     */
    public int[] targetLocation;

    /**
     * The position of the display frame in the window
     */
    public Rect displayFrame;
    public long delay;
    /** Length of the fade in and out, in ms. */
    public long duration;
    /** Whether a dot marks the center of the target. */
    public boolean dotAnimation;

    /**
     * Together with performClick, lets a touch inside the shape press and click the target view.
     */
    public boolean targetClickable;
    /**
     * Picks where onDraw places the image relative to the target: 1 to 5 select the cases there,
     * and any other value puts it below the target, centered on the target's left edge.
     */
    public int imgGravity;

    public MaterialIntroImageView(Context context) {
        super(context);
        init(context);
    }

    public void init(Context context) {

        // Without this, the framework may skip onDraw for a view with no background, and the
        // overlay would never draw. The view stays invisible until the delayed task in show runs.
        setWillNotDraw(false);
        setVisibility(INVISIBLE);

        // initialize default values
        maskColor = IntroDefaults.MASK_COLOR;
        eraserColor = IntroDefaults.ERASER_COLOR;
        delay = IntroDefaults.DELAY;
        duration = IntroDefaults.DURATION;
        padding = IntroDefaults.PADDING;
        focusType = FocusType.ALL;
        focusGravity = FocusGravity.CENTER;
        shapeType = ShapeType.CIRCLE;
        ready = false;
        dismissOnTouch = false;
        dismissed = false;
        performClick = false;
        idempotent = false;
        targetLocation = new int[2];
        displayFrame = new Rect();

        // The no-argument Handler constructor binds to the looper of the thread that builds the
        // view, so the delayed task in show runs on that thread.
        handler = new Handler();

        usageStore = new UsageStore(context);

        // initialize eraser paint
        eraserPaint = new Paint();
        eraserPaint.setColor(eraserColor);
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

        // enable antialising on the paint
        eraserPaint.setAntiAlias(true);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
    }

    public boolean isIntroUsed() {
        if (usageStore == null) {
            return false;
        }

        return usageStore.hasUsed(usageId);
    }

    public final void removeFromParent() {
        if (this.getParent() != null) {
            ((ViewGroup) this.getParent()).removeView(this);
        }
    }

    public void show(Activity activity) {
        showWithCallback(activity, null);
    }

    /**
     * Add the view to the Activity root layout and animate it
     *
     * @param activity the hosting activity
     */
    public void showWithCallback(Activity activity, final ShowCallback callback) {
        // An intro whose usage id is already marked used is not added at all, and the callback
        // gets onAlreadyShown instead of onSuccess.
        if (usageStore.hasUsed(usageId)) {
            if (callback != null) {
                callback.onAlreadyShown();
            }
            return;
        }
        // onSuccess fires before the view is attached. The removal that follows keeps a repeated
        // show from adding the view to the decor view twice, which addView rejects for a child
        // that already has a parent.
        if (callback != null) {
            callback.onSuccess();
        }

        ((ViewGroup) activity.getWindow().getDecorView()).removeView(this);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this);

        // show the focus after a delay
        setReady(true);

        // make the view visible after the delay
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setVisibility(VISIBLE);

                // The view animates in only when fade animation was enabled through the builder;
                // otherwise it simply appears.
                if (dismissed) {
                    IntroAnimator.animateIn(MaterialIntroImageView.this);
                }
            }
        }, delay);


        // With idempotent set, the id is marked used as soon as the intro is shown; otherwise
        // dismissAnimated marks it when the intro is dismissed.
        if (idempotent) {
            usageStore.markUsed(usageId);
        }
    }

    /**
     * Padding of the focused view
     *
     * @return padding in px
     */
    public int getPadding() {
        return padding;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // if not ready, no need to update the ui
        if (!ready) {
            // ready is set by show, so nothing is drawn before the view is attached.
            return;
        }

        // Recycle bitmap and create bitmap on size is change or maskBitmap is not initialized
        if (maskBitmap == null || canvas == null) {
            // The mask takes the size recorded in onMeasure when it is created. That happens on
            // the first draw, and again after dismissal nulls it.
            if (maskBitmap != null){
                maskBitmap.recycle();
            }
            maskBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            maskCanvas = new Canvas(maskBitmap);
        }

        // Clean screen
        maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // Draw mask on maskCanvas, on this bitmap we will erase the intro shape and draw the text
        maskCanvas.drawColor(maskColor);

        // The image is drawn only when a resource id was set and its bitmap is loaded and not
        // recycled. It goes onto the mask layer, so the shape drawn afterwards can cover it.
        if (introResId != 0 && introBitmap != null && !introBitmap.isRecycled()) {

            if (introBitmap.getWidth() != 0) {
                // Width is the bitmap width plus 50, and height keeps the bitmap's aspect ratio: a
                // 300x150 bitmap gives 350x175. A zero-width bitmap falls back to 400x200.
                tooltipWidth = introBitmap.getWidth() + 50;
                tooltipHeight = (int) (tooltipWidth * (introBitmap.getHeight() * 1.0f / introBitmap.getWidth()));
            } else {
                tooltipWidth = 400;
                tooltipHeight = 200;
            }
            // targetLocation receives the target's top-left corner in window coordinates.
            target.getView().getLocationInWindow(targetLocation);
            if (imgGravity == 1) {
                // Gravity 1 puts the image above the target, with its right edge xOffset left of
                // the target's center and its bottom yOffset above the target's top.
                tooltipX = targetLocation[0] - tooltipWidth + target.getView().getWidth() / 2 - xOffset;
                tooltipY = targetLocation[1] - tooltipHeight - yOffset;
            } else if (imgGravity == 2) {
                // Gravity 2 puts it above and to the right: left edge 20 px right of the target's
                // center, bottom 80 px above its top.
                tooltipX = targetLocation[0] + target.getView().getWidth() / 2 + XPOS_IMG;
                tooltipY = targetLocation[1] - tooltipHeight - YPOS_IMG;
            } else if (imgGravity == 3) {
                // Gravity 3 puts its right edge 20 px left of the target and its top level with
                // the target's bottom.
                tooltipX = targetLocation[0] - tooltipWidth - XPOS_IMG;
                tooltipY = targetLocation[1] + target.getView().getHeight();
            } else if (imgGravity == 4) {
                // Gravity 4 puts its left edge at the target's right edge and its top 60 px below
                // the target's bottom.
                tooltipX = targetLocation[0] + target.getView().getWidth();
                tooltipY = targetLocation[1] + target.getView().getHeight() + 60;
            } else if (imgGravity == 5) {
                target.getView().getWindowVisibleDisplayFrame(displayFrame);
                // Gravity 5 centers the image over the target, then pulls it back inside the
                // visible frame's right edge. Example: target left 900, width 100 and image width
                // 350 give x 775 and a right edge of 1125; with a frame right of 1080 and xOffset
                // 20, x becomes 1080 - 350 - 20 = 710.
                tooltipX = targetLocation[0] + target.getView().getWidth() / 2 - tooltipWidth / 2;
                if (displayFrame.right <= tooltipX + tooltipWidth) {
                    tooltipX = displayFrame.right - tooltipWidth - xOffset;
                }
                tooltipY = targetLocation[1] - tooltipHeight - yOffset;
            } else {
                // Any other gravity, including the default 0, centers the image on the target's
                // left edge, just below the target.
                tooltipX = targetLocation[0] - tooltipWidth / 2;
                tooltipY = targetLocation[1] + target.getView().getHeight();
            }

            if (srcRect == null) {
                srcRect = new Rect();
            }

            if (dstRect == null) {
                dstRect = new Rect();
            }

            srcRect.set(0, 0, introBitmap.getWidth(), introBitmap.getHeight());
            dstRect.set(tooltipX, tooltipY, tooltipX + tooltipWidth, tooltipY + tooltipHeight);
            maskCanvas.drawBitmap(introBitmap, srcRect, dstRect, bitmapPaint);
        }

        // Reset every frame because the dot below leaves the paint white.
        eraserPaint.setColor(eraserColor);

        // Draw shape and perform padding
        shape.draw(maskCanvas, eraserPaint, padding);
        // The dot is a white circle of radius padding at the shape's focus point, drawn with the
        // same SRC paint.
        if (dotAnimation) {
            eraserPaint.setColor(Color.WHITE);
            maskCanvas.drawCircle(shape.getFocusPoint().x, shape.getFocusPoint().y, padding, eraserPaint);
        }


        // draw the bitmap on the given canvas
        if (canvas != null && maskBitmap != null) {
            // The whole mask layer, image and shape included, reaches the screen in this one call.
            canvas.drawBitmap(maskBitmap, 0, 0, null);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // detect if touch gesture inside focused area
        float x = event.getX();
        float y = event.getY();

        // Needs the shape that build() sets, since every touch is tested against it.
        boolean touchInside = shape.isTouchInside(x, y);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // On down the target only shows its pressed state; the click itself waits for up.
                if (touchInside && performClick && targetClickable) {
                    target.getView().setPressed(true);
                    target.getView().invalidate();
                }
                // Consuming down is what makes the view receive the matching up.
                return true;
            case MotionEvent.ACTION_UP:
                // A touch inside the shape always dismisses; a touch elsewhere dismisses only when
                // dismissOnTouch is set.
                if (touchInside || dismissOnTouch) {
                    dismissAnimated();
                }
                if (touchInside && performClick && targetClickable) {
                    // Perform target click
                    target.getView().performClick();
                    target.getView().setPressed(true);
                    target.getView().invalidate();
                    target.getView().setPressed(false);
                    target.getView().invalidate();
                }
                return true;
            default:
        }

        return super.onTouchEvent(event);
    }

    public void setConfiguration(IntroConfiguration config) {

        // A null configuration leaves every value unchanged.
        if (config == null) {
            return;
        }

        // set config values
        setMaskColor(config.getMaskColor());
        delay = config.getDelay();
        duration = config.getDuration();
        setDismissOnTouch(config.isDismissOnTouch());

        setFocusType(config.getFocusType());
        setFocusGravity(config.getFocusGravity());
    }

    /**
     * The usage id is marked here only for non-idempotent intros; idempotent ones were already
     * marked in show.
     */
    public void dismissAnimated() {
        if (!idempotent) {
            usageStore.markUsed(usageId);
        }

        IntroAnimator.animateOut(this, new AnimationEndCallback() {
            @Override
            public void onAnimationEnd() {
                // Once the fade-out ends, the view is hidden, detached and its bitmaps freed.
                // Nulling them makes any later draw build a fresh mask.
                setVisibility(GONE);
                removeFromParent();
                if (maskBitmap != null && !maskBitmap.isRecycled()) {
                    maskBitmap.recycle();
                    maskBitmap = null;
                }

                if (introBitmap != null && !introBitmap.isRecycled()) {
                    introBitmap.recycle();
                    introBitmap = null;
                }

                if (maskCanvas != null) {
                    maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                }
                if (introListener != null) {
                    // Called for every dismissal that goes through this method, whether it came
                    // from a touch inside the shape or elsewhere.
                    introListener.onIntroClicked(usageId);
                }
            }
        });
    }

    public void setDismissOnTouch(boolean dismissOnTouch) {
        this.dismissOnTouch = dismissOnTouch;
    }

    public final void onDismissOnTouchChanged(boolean dismissOnTouch) {
    }

    public void setDismissed(boolean dismissed) {
        this.dismissed = dismissed;
    }

    public void setFocusGravity(FocusGravity focusGravity) {
        this.focusGravity = focusGravity;
    }

    public void setFocusType(FocusType focusType) {
        this.focusType = focusType;
    }

    public void setIdempotent(boolean idempotent) {
        this.idempotent = idempotent;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setShape(FocusShape shape) {
        this.shape = shape;
    }

    public void setTarget(IntroTarget target) {
        this.target = target;
    }

    public void setTargetClickable(boolean targetClickable) {
        this.targetClickable = targetClickable;
    }

    /**
     * Lets callers of showWithCallback learn whether the intro was shown; exactly one of its
     * methods is called on each call.
     */
    public interface ShowCallback {
        /**
         * When intro already shown trigger this callback
         */
        void onAlreadyShown();

        /**
         * When intro is not shown before
         */
        void onSuccess();
    }

    /**
     * Creates the view at once and passes each setting straight to it. build() must come after
     * setTarget and setShapeType, since it hands the target to the new shape.
     */
    public static class Builder {
        public MaterialIntroImageView view;

        public Builder(Activity activity) {
            FocusType focusType = FocusType.MINIMUM;
            view = new MaterialIntroImageView(activity);
        }

        public MaterialIntroImageView build() {

            if (view.dismissing) {
                return view;
            }

            // build the focus shape

            if (view.shapeType == ShapeType.CIRCLE) {
                view.setShape(
                    new CircleShape(
                        view.target,
                        view.focusType,
                        view.focusGravity,
                        view.padding
                    )
                );
            } else {
                view.setShape(
                    new RectShape(
                        view.target,
                        view.focusType,
                        view.focusGravity,
                        view.padding
                    )
                );
            }

            return view;
        }

        public Builder dismissOnTouch(boolean dismissOnTouch) {
            view.onDismissOnTouchChanged(dismissOnTouch);
            return this;
        }

        public Builder enableFadeAnimation(boolean dismissed) {
            view.setDismissed(dismissed);
            return this;
        }

        public Builder performClick(boolean performClick) {
            view.setPerformClick(performClick);
            return this;
        }

        public Builder setDelayMillis(int millis) {
            view.setDelay(millis);
            return this;
        }

        public Builder setFocusGravity(FocusGravity focusGravity) {
            view.setFocusGravity(focusGravity);
            return this;
        }

        public Builder setFocusType(FocusType focusType) {
            view.setFocusType(focusType);
            return this;
        }

        public Builder setTipPosition(int imgGravity) {
            view.setImgGravity(imgGravity);
            return this;
        }

        public Builder setListener(IntroListener listener) {
            view.setListener(listener);
            return this;
        }

        /**
         * Loads the bitmap right away through setIntroResId, so this call reads the resource
         * immediately.
         */
        public Builder setImage(int resId) {
            view.setIntroResId(resId);
            return this;
        }

        public Builder setShapeType(ShapeType shapeType) {
            view.setShapeType(shapeType);
            return this;
        }

        public Builder setTarget(View v) {
            return targetWithClickable(v, true);
        }

        public Builder targetWithClickable(View v, boolean clickable) {
            view.setTarget(new ViewTarget(v));
            view.setTargetClickable(clickable);
            return this;
        }


        public Builder setAnimationDuration(int millis) {
            view.duration = millis;
            return this;
        }

        public Builder enableDotAnimation(boolean dotAnimation) {
            view.dotAnimation = dotAnimation;
            return this;
        }

        public Builder padding(int padding) {
            view.setPadding(padding);
            return this;
        }

        public Builder setUsageId(String usageId) {
            view.setUsageId(usageId);
            return this;
        }
    }

    private void setImgGravity(int imgGravity) {
        this.imgGravity = imgGravity;
    }

    private void setDelay(int delayMillis) {
        delay = delayMillis;
    }


    private void setUsageId(String usageId) {
        this.usageId = usageId;
    }

    private void setListener(IntroListener listener) {
        this.introListener = listener;
    }

    /**
     * The id is kept as well, because onDraw draws the image only when the id is nonzero.
     */
    private void setIntroResId(int resId) {
        this.introResId = resId;
        this.introBitmap = BitmapUtils.loadBitmap(getContext(), resId);
    }

    private void setShapeType(ShapeType shapeType) {
        this.shapeType = shapeType;
    }

    private void setPerformClick(boolean performClick) {
        this.performClick = performClick;
    }

    private void setEraserColor(int eraserColor) {
        this.eraserColor = eraserColor;
    }

    private void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
    }

    private void setXOffset(int xOffset) {
        this.xOffset = xOffset;
    }

    private void setYOffset(int yOffset) {
        this.yOffset = yOffset;
    }

}
