/*
 * Keeps two rectangles in view coordinates: imageRect, where FIT_CENTER places the drawable, and
 * frameRect, the crop frame inside it. resetFrame rebuilds both whenever the drawable, the size or
 * the crop mode changes. On a down event the touch picks a corner or the inside of the frame, and
 * each move passes the finger's delta to moveFrame, which clamps the frame to the image and the
 * minimum size. getCroppedBitmap maps the frame back to bitmap pixels using the ratio of the
 * bitmap's width to imageRect's width.
 */
package com.melnoro.mindmaster.view.custom_view.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import app.ui.decor.cropview.LoadRequest;

/**
 * Image with a movable crop frame (the PDF snapshot crop). The image is fitted into the view; the
 * frame is dragged by its inside and resized by its corners, never below the minimum frame size
 * and never past the image. getCroppedBitmap() returns the framed part at the image's resolution.
 */
public class CropImageView extends AppCompatImageView {

    public enum CropMode {FIT_IMAGE, SQUARE, FREE}

    public enum ShowMode {SHOW_ALWAYS, SHOW_ON_TOUCH, NOT_SHOW}

    /**
     * Which part of the frame the current gesture drags; set on down and cleared on up or cancel.
     */
    public static final int TOUCH_NONE = 0;
    public static final int TOUCH_MOVE = 1;
    public static final int TOUCH_LEFT_TOP = 2;
    public static final int TOUCH_RIGHT_TOP = 3;
    public static final int TOUCH_LEFT_BOTTOM = 4;
    public static final int TOUCH_RIGHT_BOTTOM = 5;

    public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
    public CropMode cropMode = CropMode.FREE;
    public ShowMode handleShowMode = ShowMode.SHOW_ALWAYS;
    public ShowMode guideShowMode = ShowMode.SHOW_ALWAYS;
    public float initialFrameScale = 1f;
    public boolean animationEnabled = true;
    /**
     * In pixels; moveFrame uses the image's shorter side instead when the image is smaller than
     * this.
     */
    public float minFrameSize;
    public int frameColor = 0xFFFFFFFF;
    public int guideColor = 0xBBFFFFFF;
    public int overlayColor = 0xAA1C1C1C;
    public int handleColor = 0xFFFFFFFF;
    public final RectF imageRect = new RectF();
    public final RectF frameRect = new RectF();
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int touchArea = TOUCH_NONE;
    public float lastX;
    public float lastY;
    public boolean touching;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // resetFrame repeats the FIT_CENTER placement to find imageRect, so the frame lines up
        // with the drawn image under this scale type.
        setScaleType(ScaleType.FIT_CENTER);
        minFrameSize = dp(50);
    }

    public float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    public LoadRequest load(Uri uri) {
        return new LoadRequest(this, uri);
    }

    public void setCompressFormat(Bitmap.CompressFormat format) {
        compressFormat = format;
    }

    public Bitmap.CompressFormat getCompressFormat() {
        return compressFormat;
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
        resetFrame();
    }

    public void setInitialFrameScale(float scale) {
        // Clamped to 1%..100% of the fitted image; it takes effect at the next resetFrame.
        initialFrameScale = Math.max(0.01f, Math.min(scale, 1f));
    }

    public void setHandleShowMode(ShowMode mode) {
        handleShowMode = mode;
        invalidate();
    }

    public void setGuideShowMode(ShowMode mode) {
        guideShowMode = mode;
        invalidate();
    }

    public void setAnimationEnabled(boolean enabled) {
        animationEnabled = enabled;
    }

    public void setMinFrameSizeInDp(int size) {
        minFrameSize = dp(size);
    }

    public void setFrameColor(int color) {
        frameColor = color;
        invalidate();
    }

    public void setGuideColor(int color) {
        guideColor = color;
        invalidate();
    }

    public void setOverlayColor(int color) {
        overlayColor = color;
        invalidate();
    }

    public void setHandleColor(int color) {
        handleColor = color;
        invalidate();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new image discards the old frame; before layout resetFrame returns early, and
        // onSizeChanged builds the frame later.
        resetFrame();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetFrame();
    }

    public Bitmap getBitmap() {
        Drawable drawable = getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    /** Fits the frame to the image, scaled by the initial frame scale around its centre. */
    public void resetFrame() {
        Drawable drawable = getDrawable();
        // Without a drawable, or before layout, both rectangles are left as they are; onDraw skips
        // the overlay while the frame is empty.
        if (drawable == null || getWidth() == 0 || getHeight() == 0) return;
        float vw = getWidth() - getPaddingLeft() - getPaddingRight();
        float vh = getHeight() - getPaddingTop() - getPaddingBottom();
        // The smaller ratio keeps the whole image visible: a 1000×500 image in a 400×400 area gets
        // scale 0.4, making it 400×200 at top 100.
        float scale = Math.min(vw / drawable.getIntrinsicWidth(), vh / drawable.getIntrinsicHeight());
        float iw = drawable.getIntrinsicWidth() * scale;
        float ih = drawable.getIntrinsicHeight() * scale;
        float left = getPaddingLeft() + (vw - iw) / 2;
        float top = getPaddingTop() + (vh - ih) / 2;
        imageRect.set(left, top, left + iw, top + ih);
        float fw = iw * initialFrameScale;
        float fh = ih * initialFrameScale;
        // A square frame takes the shorter side so that it stays inside the image.
        if (cropMode == CropMode.SQUARE) fw = fh = Math.min(fw, fh);
        frameRect.set(imageRect.centerX() - fw / 2, imageRect.centerY() - fh / 2, imageRect.centerX() + fw / 2, imageRect.centerY() + fh / 2);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getDrawable() == null || frameRect.isEmpty()) return;
        // The image rectangle is added clockwise and the frame counterclockwise, so under the
        // default winding fill the frame is a hole and the overlay darkens only the image outside
        // it.
        Path overlay = new Path();
        overlay.addRect(imageRect, Path.Direction.CW);
        overlay.addRect(frameRect, Path.Direction.CCW);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(overlayColor);
        canvas.drawPath(overlay, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(1));
        paint.setColor(frameColor);
        canvas.drawRect(frameRect, paint);
        if (isShown(guideShowMode)) {
            paint.setColor(guideColor);
            float w = frameRect.width() / 3;
            float h = frameRect.height() / 3;
            // Two lines each way divide the frame into thirds.
            for (int i = 1; i < 3; i++) {
                canvas.drawLine(frameRect.left + w * i, frameRect.top, frameRect.left + w * i, frameRect.bottom, paint);
                canvas.drawLine(frameRect.left, frameRect.top + h * i, frameRect.right, frameRect.top + h * i, paint);
            }
        }
        if (isShown(handleShowMode)) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(handleColor);
            float r = dp(6);
            canvas.drawCircle(frameRect.left, frameRect.top, r, paint);
            canvas.drawCircle(frameRect.right, frameRect.top, r, paint);
            canvas.drawCircle(frameRect.left, frameRect.bottom, r, paint);
            canvas.drawCircle(frameRect.right, frameRect.bottom, r, paint);
        }
    }

    public boolean isShown(ShowMode mode) {
        return mode == ShowMode.SHOW_ALWAYS || (mode == ShowMode.SHOW_ON_TOUCH && touching);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null || !isEnabled()) return false;
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchArea = findTouchArea(x, y);
                // Touches outside the frame and its corners are not consumed, so the view gets no
                // further events of that gesture.
                if (touchArea == TOUCH_NONE) return false;
                touching = true;
                lastX = x;
                lastY = y;
                // Stops a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                moveFrame(x - lastX, y - lastY);
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                touchArea = TOUCH_NONE;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    public int findTouchArea(float x, float y) {
        float slop = dp(24);
        // Corners are checked before the inside, so a touch within 24 dp of a corner resizes even
        // inside the frame; where corner zones overlap on a small frame, the order here decides
        // which corner moves.
        if (near(x, y, frameRect.left, frameRect.top, slop)) return TOUCH_LEFT_TOP;
        if (near(x, y, frameRect.right, frameRect.top, slop)) return TOUCH_RIGHT_TOP;
        if (near(x, y, frameRect.left, frameRect.bottom, slop)) return TOUCH_LEFT_BOTTOM;
        if (near(x, y, frameRect.right, frameRect.bottom, slop)) return TOUCH_RIGHT_BOTTOM;
        return frameRect.contains(x, y) ? TOUCH_MOVE : TOUCH_NONE;
    }

    public boolean near(float x, float y, float px, float py, float slop) {
        return Math.abs(x - px) <= slop && Math.abs(y - py) <= slop;
    }

    public void moveFrame(float dx, float dy) {
        // A frame smaller than minFrameSize is allowed when the image itself is smaller.
        float min = Math.min(minFrameSize, Math.min(imageRect.width(), imageRect.height()));
        boolean squareCorner = cropMode == CropMode.SQUARE && touchArea != TOUCH_MOVE && touchArea != TOUCH_NONE;
        if (squareCorner) {
            boolean mainDiagonal = touchArea == TOUCH_LEFT_TOP || touchArea == TOUCH_RIGHT_BOTTOM;
            // In square mode a corner moves along its diagonal, with the two deltas averaged into
            // one: for top-left, dx 10 and dy 4 give 7 on both axes; for top-right, dx 10 and dy
            // −4 move it 7 right and 7 up.
            float d = mainDiagonal ? (dx + dy) / 2 : (dx - dy) / 2;
            dx = d;
            dy = mainDiagonal ? d : -d;
        }
        switch (touchArea) {
            case TOUCH_MOVE:
                // A moved frame keeps its size, and the delta is limited so no edge passes the
                // image; a frame 5 px from the image's left edge can move at most 5 px left.
                dx = Math.max(imageRect.left - frameRect.left, Math.min(dx, imageRect.right - frameRect.right));
                dy = Math.max(imageRect.top - frameRect.top, Math.min(dy, imageRect.bottom - frameRect.bottom));
                frameRect.offset(dx, dy);
                break;
            case TOUCH_LEFT_TOP:
                // Each dragged edge is clamped to the image and kept at least min away from the
                // opposite edge.
                frameRect.left = Math.max(imageRect.left, Math.min(frameRect.left + dx, frameRect.right - min));
                frameRect.top = Math.max(imageRect.top, Math.min(frameRect.top + dy, frameRect.bottom - min));
                break;
            case TOUCH_RIGHT_TOP:
                frameRect.right = Math.min(imageRect.right, Math.max(frameRect.right + dx, frameRect.left + min));
                frameRect.top = Math.max(imageRect.top, Math.min(frameRect.top + dy, frameRect.bottom - min));
                break;
            case TOUCH_LEFT_BOTTOM:
                frameRect.left = Math.max(imageRect.left, Math.min(frameRect.left + dx, frameRect.right - min));
                frameRect.bottom = Math.min(imageRect.bottom, Math.max(frameRect.bottom + dy, frameRect.top + min));
                break;
            case TOUCH_RIGHT_BOTTOM:
                frameRect.right = Math.min(imageRect.right, Math.max(frameRect.right + dx, frameRect.left + min));
                frameRect.bottom = Math.min(imageRect.bottom, Math.max(frameRect.bottom + dy, frameRect.top + min));
                break;
            default:
                break;
        }
        if (squareCorner) {
            // Clamping each edge on its own can leave unequal sides, so the frame is cut to the
            // shorter one while the corner opposite the dragged one stays fixed.
            float side = Math.min(frameRect.width(), frameRect.height());
            if (touchArea == TOUCH_LEFT_TOP || touchArea == TOUCH_LEFT_BOTTOM) frameRect.left = frameRect.right - side;
            else frameRect.right = frameRect.left + side;
            if (touchArea == TOUCH_LEFT_TOP || touchArea == TOUCH_RIGHT_TOP) frameRect.top = frameRect.bottom - side;
            else frameRect.bottom = frameRect.top + side;
        }
    }

    /** The part of the image inside the frame, at the image's own resolution; null without an image. */
    public Bitmap getCroppedBitmap() {
        Bitmap source = getBitmap();
        if (source == null || imageRect.isEmpty()) return null;
        // One scale serves both axes because the fit keeps the aspect ratio; a 2000 px wide bitmap
        // fitted into 400 px gives scale 5, so a frame 40 px in and 100 px wide crops from x 200
        // with width 500.
        float scale = source.getWidth() / imageRect.width();
        int left = Math.max(0, Math.round((frameRect.left - imageRect.left) * scale));
        int top = Math.max(0, Math.round((frameRect.top - imageRect.top) * scale));
        // Both sizes are clamped to what is left of the bitmap and kept at least 1, since rounding
        // can run one pixel past the edge.
        int width = Math.max(1, Math.min(source.getWidth() - left, Math.round(frameRect.width() * scale)));
        int height = Math.max(1, Math.min(source.getHeight() - top, Math.round(frameRect.height() * scale)));
        return Bitmap.createBitmap(source, left, top, width, height, new Matrix(), true);
    }
}
