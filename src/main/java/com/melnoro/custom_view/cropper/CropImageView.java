/*
 * Decodes an image from a Uri on a pool thread into a size-capped upright bitmap, keeps a rotated
 * copy in bitmap, and draws that copy through scale and offsetX/offsetY, while cropRect stays in
 * bitmap pixels. updateLayout derives scale and the offsets from the view size, zoom and the
 * window's centre, and onDraw, findTouchEdges and moveEdges all map between screen and bitmap
 * through those same values. A touch grabs edges or the whole window, moveEdges changes cropRect,
 * and lifting the finger may run autoZoom, which sets zoom and redoes the layout. Saving cuts the
 * window out on the main thread, then scales and writes it on a pool thread.
 */
package com.melnoro.custom_view.cropper;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.executor.ThreadPools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows an image with a crop window that is moved by dragging inside it and resized by dragging
 * its edges or corners. The window is kept in bitmap pixels, so zooming only changes the scale and
 * offset the bitmap is drawn with. Loading and saving run on a pool thread; the listeners are
 * called on the main thread.
 */
public class CropImageView extends View {

    /** NONE writes the crop at full size; RESIZE_INSIDE scales it down to fit the requested size. */
    public enum RequestSizeOptions {NONE, RESIZE_INSIDE}

    /**
     * Called on the main thread after each load attempt, with a null error on success; after a
     * failure the previous image stays shown.
     */
    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(@NonNull CropImageView view, @Nullable Uri uri, @Nullable Exception error);
    }

    /**
     * Called on the main thread once a save attempt ends, whether or not the write worked.
     */
    public interface OnCropImageCompleteListener {
        void onCropImageComplete(@NonNull CropImageView view, @NonNull CropResult result);
    }

    /**
     * Holds the crop as written (scaled down when requested), the target Uri, and the write error,
     * which is null on success.
     */
    public static class CropResult {
        public final Bitmap bitmap;
        public final Uri uri;
        public final Exception error;

        public CropResult(Bitmap bitmap, Uri uri, Exception error) {
            this.bitmap = bitmap;
            this.uri = uri;
            this.error = error;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }

    /**
     * Longest side in pixels a decoded image may keep; decodeUri picks a sample size to stay
     * within it.
     */
    public static final int MAX_DECODE_SIZE = 2048;
    /**
     * Upper limit on zoom, as a multiple of the fitted size.
     */
    public static final float MAX_ZOOM = 4f;
    /**
     * The edge flags are separate bits, so a corner grab combines two, such as LEFT | TOP = 3.
     */
    public static final int EDGE_LEFT = 1;
    public static final int EDGE_TOP = 2;
    public static final int EDGE_RIGHT = 4;
    public static final int EDGE_BOTTOM = 8;
    /**
     * All four edge bits set; moveEdges treats this value as a shift of the whole window rather
     * than four edge moves.
     */
    public static final int EDGE_MOVE = 15;

    /**
     * Defaults until setOptions replaces them.
     */
    public CropImageOptions options = new CropImageOptions();
    public OnSetImageUriCompleteListener setImageUriCompleteListener;
    public OnCropImageCompleteListener cropImageCompleteListener;
    /** The loaded image, upright after its EXIF orientation; bitmap is it turned by degrees. */
    public Bitmap originalBitmap;
    /**
     * The image that is drawn and cropped; null until the first load succeeds.
     */
    public Bitmap bitmap;
    public Uri imageUri;
    /**
     * Rotation of bitmap relative to originalBitmap, always kept in 0..359 by rotateImage.
     */
    public int degrees;
    /**
     * Bounds of the crop window in pixels of bitmap, not of the screen.
     */
    public final RectF cropRect = new RectF();
    /**
     * Screen pixels per bitmap pixel, with zoom already included.
     */
    public float scale = 1f;
    /**
     * 1 means the image is fitted to the padded area; autoZoom raises it up to MAX_ZOOM.
     */
    public float zoom = 1f;
    /**
     * Screen position of the bitmap's top-left corner, set by updateLayout.
     */
    public float offsetX;
    public float offsetY;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * EDGE_ flags grabbed by the current touch; 0 means nothing is grabbed.
     */
    public int touchEdges;
    /**
     * Last touch point in view pixels, so each move becomes a delta.
     */
    public float lastX;
    public float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Turns density-independent pixels into screen pixels.
     */
    public float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    public void setOptions(CropImageOptions options) {
        this.options = options;
        invalidate();
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        setImageUriCompleteListener = listener;
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        cropImageCompleteListener = listener;
    }

    public void setImageUriAsync(final Uri uri) {
        final ContentResolver resolver = getContext().getContentResolver();
        // Decodes off the main thread, then uses post() to go back, so the image fields are only
        // written on the main thread.
        ThreadPools.submit(new Runnable() {
            @Override
            public void run() {
                Bitmap decoded = null;
                Exception error = null;
                try {
                    // Any failure, including a missing Uri or undecodable data, is kept as the
                    // error and leaves the result null.
                    decoded = decodeUri(resolver, uri);
                } catch (Exception e) {
                    error = e;
                }
                final Bitmap result = decoded;
                final Exception loadError = error;
                post(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the current image and window stay; the listener still gets
                        // the error.
                        if (result != null) {
                            imageUri = uri;
                            originalBitmap = result;
                            // A new image starts unrotated, and showRotated resets the window to
                            // the whole image and zoom to 1.
                            degrees = 0;
                            showRotated();
                        }
                        if (setImageUriCompleteListener != null) {
                            setImageUriCompleteListener.onSetImageUriComplete(CropImageView.this, uri, loadError);
                        }
                    }
                });
            }
        });
    }

    /**
     * Decodes at a power-of-two sample size so no side exceeds MAX_DECODE_SIZE, then turns the
     * image upright by its EXIF orientation (read from API 24, where a stream can be given).
     */
    public static Bitmap decodeUri(ContentResolver resolver, Uri uri) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // The first pass reads only the dimensions and allocates no pixels.
        try (InputStream in = resolver.openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = 1;
        // Doubles until both sides fit: for 5000 x 3000, 5000/2 = 2500 is too large, 5000/4 = 1250
        // and 3000/4 = 750 fit, so the sample size is 4.
        while (bounds.outWidth / decodeOptions.inSampleSize > MAX_DECODE_SIZE || bounds.outHeight / decodeOptions.inSampleSize > MAX_DECODE_SIZE) {
            decodeOptions.inSampleSize *= 2;
        }
        Bitmap decoded;
        // Each pass opens a new stream, since try-with-resources closed the previous one after it
        // was read.
        try (InputStream in = resolver.openInputStream(uri)) {
            decoded = BitmapFactory.decodeStream(in, null, decodeOptions);
        }
        // decodeStream returns null for data it cannot decode, which becomes an IOException here.
        if (decoded == null) {
            throw new IOException("Cannot decode image " + uri);
        }
        int exifDegrees = 0;
        // The ExifInterface constructor that takes an InputStream exists from API 24, so older
        // devices skip the EXIF rotation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try (InputStream in = resolver.openInputStream(uri)) {
                int orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                // Flipped and transposed orientations map to 0 and get no rotation.
                exifDegrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                        : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                        : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
            }
        }
        return rotateBitmap(decoded, exifDegrees);
    }

    public static Bitmap rotateBitmap(Bitmap source, int degrees) {
        // A zero turn returns the same object, so callers may get source back.
        if (degrees == 0) {
            return source;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees);
        // Rotating by 90 or 270 degrees swaps width and height in the new bitmap; the true
        // argument filters the rotated pixels.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Turns the image by the given degrees (negative is counter-clockwise) and resets the crop
     * window to the whole image.
     */
    public void rotateImage(int degrees) {
        // Wraps negative sums as well: at 0, a step of -90 gives -90 % 360 = -90, then +360 = 270
        // and % 360 = 270.
        int rotated = ((this.degrees + degrees) % 360 + 360) % 360;
        // With no image, or no net change such as a full turn of 360, nothing happens and the
        // window is kept.
        if (originalBitmap == null || rotated == this.degrees) {
            return;
        }
        this.degrees = rotated;
        showRotated();
    }

    public void setRotatedDegrees(int degrees) {
        // Turns by the difference, so the argument is an absolute angle: at 90,
        // setRotatedDegrees(0) calls rotateImage(-90).
        rotateImage(degrees - this.degrees);
    }

    public void showRotated() {
        // Always rotates the unrotated original, so repeated turns do not stack resampling on the
        // same pixels.
        bitmap = rotateBitmap(originalBitmap, degrees);
        cropRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        if (options.fixAspectRatio) {
            float side = Math.min(cropRect.width(), cropRect.height());
            // Centres a square on the shorter side: a 400 x 300 image is inset 50 on the left and
            // right, leaving 300 x 300 from 50 to 350.
            cropRect.inset((cropRect.width() - side) / 2, (cropRect.height() - side) / 2);
        }
        // Zoom goes back to 1, since the new window covers the whole image or its centred square.
        zoom = 1f;
        updateLayout();
        invalidate();
    }

    public void clearImage() {
        // cropRect and degrees keep their values; onDraw, onTouchEvent and setCropRect check
        // bitmap for null.
        originalBitmap = null;
        bitmap = null;
        imageUri = null;
        invalidate();
    }

    /** The rectangle is in pixels of the shown (rotated) image; it is cut to the image bounds. */
    public void setCropRect(Rect rect) {
        // Ignored until an image is shown.
        if (bitmap == null) {
            return;
        }
        cropRect.set(rect);
        // intersect clips cropRect in place; a rectangle wholly outside the image returns false
        // and the window becomes the whole image. For example (-10, -10, 100, 100) on 500 x 400
        // becomes (0, 0, 100, 100).
        if (!cropRect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
            cropRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        updateLayout();
        invalidate();
    }

    public Bitmap getCroppedImage() {
        // Rounds the window to whole pixels; the min keeps the size within the bitmap, so left
        // 99.6 rounds to 100 and a width of 400.6 is limited to 400 on a bitmap 500 wide.
        int left = Math.round(cropRect.left);
        int top = Math.round(cropRect.top);
        return Bitmap.createBitmap(bitmap, left, top, Math.min(Math.round(cropRect.width()), bitmap.getWidth() - left), Math.min(Math.round(cropRect.height()), bitmap.getHeight() - top));
    }

    /**
     * Writes the crop to uri on a pool thread, scaled down first with RESIZE_INSIDE when a
     * requested size is given, then reports the bitmap, the uri and any write error.
     */
    public void saveCroppedImageAsync(final Uri uri, final Bitmap.CompressFormat format, final int quality, final int requestWidth, final int requestHeight, final RequestSizeOptions sizeOptions) {
        // Does nothing without an image; the listener is not called then.
        if (bitmap == null) {
            return;
        }
        // Cut on the calling thread before the hand-off, so later changes to the window do not
        // affect this save.
        final Bitmap cropped = getCroppedImage();
        final ContentResolver resolver = getContext().getContentResolver();
        ThreadPools.submit(new Runnable() {
            @Override
            public void run() {
                Bitmap output = cropped;
                // Scales only when both requested sides are positive and the crop is larger than
                // one of them; a smaller crop is never enlarged.
                if (sizeOptions == RequestSizeOptions.RESIZE_INSIDE && requestWidth > 0 && requestHeight > 0
                        && (cropped.getWidth() > requestWidth || cropped.getHeight() > requestHeight)) {
                    // The tighter ratio wins: a 1200 x 800 crop with a 600 x 600 request gives
                    // min(0.5, 0.75) = 0.5, so 600 x 400.
                    float ratio = Math.min(requestWidth / (float) cropped.getWidth(), requestHeight / (float) cropped.getHeight());
                    // max(1, ...) keeps each side at least one pixel after rounding.
                    output = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(cropped.getWidth() * ratio)), Math.max(1, Math.round(cropped.getHeight() * ratio)), true);
                }
                Exception error = null;
                // Failures while opening, writing or closing the stream all end up in the result's
                // error.
                try (OutputStream os = resolver.openOutputStream(uri)) {
                    // compress returns false when it cannot write, which is turned into an
                    // exception so it reaches the result.
                    if (!output.compress(format, quality, os)) {
                        throw new IOException("Cannot write image " + uri);
                    }
                } catch (Exception e) {
                    error = e;
                }
                final CropResult result = new CropResult(output, uri, error);
                // Goes back to the main thread before telling the listener.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (cropImageCompleteListener != null) {
                            cropImageCompleteListener.onCropImageComplete(CropImageView.this, result);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new view size refits the image with the current zoom and window.
        updateLayout();
    }

    /**
     * Fits the image inside the padded view times zoom, centred on the crop window as far as the
     * image edges allow.
     */
    public void updateLayout() {
        // Nothing to fit before an image is loaded or before the view has its first size.
        if (bitmap == null || getWidth() == 0) {
            return;
        }
        // A 16dp margin on every side; moveEdges and autoZoom use the same margin.
        float pad = dp(16);
        float areaWidth = getWidth() - 2 * pad;
        float areaHeight = getHeight() - 2 * pad;
        // Fits the image, then applies zoom: a 1000 x 800 area and a 2000 x 1000 bitmap give
        // min(0.5, 0.8) = 0.5 at zoom 1, and 1.0 at zoom 2.
        scale = Math.min(areaWidth / bitmap.getWidth(), areaHeight / bitmap.getHeight()) * zoom;
        // Aims to put the window's centre at the view's centre, then fitOffset pulls the image
        // back so its edges stay at or beyond the padded area.
        offsetX = fitOffset(getWidth() / 2f - cropRect.centerX() * scale, bitmap.getWidth() * scale, pad, areaWidth);
        offsetY = fitOffset(getHeight() / 2f - cropRect.centerY() * scale, bitmap.getHeight() * scale, pad, areaHeight);
    }

    public float fitOffset(float offset, float size, float pad, float area) {
        // An image smaller than the area is centred in it; a larger one may shift only so far that
        // it still covers the area. With pad 16, area 1000 and size 1500, the offset is kept
        // between -484 and 16.
        return size <= area ? pad + (area - size) / 2 : Math.min(pad, Math.max(pad + area - size, offset));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        canvas.save();
        // Translate, then scale, so bitmap pixel (x, y) lands at offsetX + x * scale, offsetY + y
        // * scale, the same mapping used for r and in findTouchEdges.
        canvas.translate(offsetX, offsetY);
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        canvas.restore();

        // The crop window in screen pixels.
        RectF r = new RectF(offsetX + cropRect.left * scale, offsetY + cropRect.top * scale, offsetX + cropRect.right * scale, offsetY + cropRect.bottom * scale);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        // Four strips above, below, left and right of the window shade everything outside it
        // without overlapping.
        canvas.drawRect(0, 0, getWidth(), r.top, paint);
        canvas.drawRect(0, r.bottom, getWidth(), getHeight(), paint);
        canvas.drawRect(0, r.top, r.left, r.bottom, paint);
        canvas.drawRect(r.right, r.top, getWidth(), r.bottom, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(1));
        paint.setColor(options.guidelinesColor);
        // Two lines each way split the window into thirds.
        for (int i = 1; i < 3; i++) {
            canvas.drawLine(r.left + r.width() * i / 3, r.top, r.left + r.width() * i / 3, r.bottom, paint);
            canvas.drawLine(r.left, r.top + r.height() * i / 3, r.right, r.top + r.height() * i / 3, paint);
        }
        paint.setStrokeWidth(dp(2));
        paint.setColor(options.borderLineColor);
        canvas.drawRect(r, paint);
        paint.setStrokeWidth(dp(4));
        paint.setColor(options.borderCornerColor);
        // Corner marks are 20dp long but never longer than half the shorter side, so the two marks
        // on one side cannot cross.
        float length = Math.min(dp(20), Math.min(r.width(), r.height()) / 2);
        float[] xs = {r.left, r.right};
        float[] ys = {r.top, r.bottom};
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 2; j++) {
                // Each corner gets one horizontal and one vertical mark, both pointing into the
                // window.
                canvas.drawLine(xs[i], ys[j], xs[i] + (i == 0 ? length : -length), ys[j], paint);
                canvas.drawLine(xs[i], ys[j], xs[i], ys[j] + (j == 0 ? length : -length), paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without an image the touch is not consumed.
        if (bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchEdges = findTouchEdges(x, y);
                lastX = x;
                lastY = y;
                // Only a grab stops the parent from taking over the gesture.
                if (touchEdges != 0) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Returning false on the down event means this view gets no later events of that
                // gesture.
                return touchEdges != 0;
            case MotionEvent.ACTION_MOVE:
                if (touchEdges != 0) {
                    // Divides by scale to turn screen deltas into bitmap pixels: at scale 0.5, a
                    // 10 px finger move is 20 bitmap pixels.
                    moveEdges((x - lastX) / scale, (y - lastY) / scale);
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a gesture that grabbed something may change the zoom.
                if (touchEdges != 0 && options.autoZoomEnabled) {
                    autoZoom();
                }
                touchEdges = 0;
                return true;
            default:
                return true;
        }
    }

    /** Edges within touch reach of the point, EDGE_MOVE inside the window away from them, else 0. */
    public int findTouchEdges(float x, float y) {
        // Reach of 24dp on each side of an edge.
        float slop = dp(24);
        float left = offsetX + cropRect.left * scale;
        float top = offsetY + cropRect.top * scale;
        float right = offsetX + cropRect.right * scale;
        float bottom = offsetY + cropRect.bottom * scale;
        // A point outside the window grown by the reach grabs nothing.
        if (x < left - slop || x > right + slop || y < top - slop || y > bottom + slop) {
            return 0;
        }
        int edges = 0;
        // The else-if prefers left over right (and top over bottom below) when a narrow window
        // puts both in reach, so at most one edge per axis is grabbed.
        if (Math.abs(x - left) < slop) {
            edges |= EDGE_LEFT;
        } else if (Math.abs(x - right) < slop) {
            edges |= EDGE_RIGHT;
        }
        if (Math.abs(y - top) < slop) {
            edges |= EDGE_TOP;
        } else if (Math.abs(y - bottom) < slop) {
            edges |= EDGE_BOTTOM;
        }
        // A point inside the window that is near no edge moves the whole window.
        return edges == 0 ? EDGE_MOVE : edges;
    }

    /**
     * Moves the touched edges (or the whole window) by dx, dy bitmap pixels, inside the part of the
     * image that is on screen, and no smaller than 40dp on screen.
     */
    public void moveEdges(float dx, float dy) {
        float pad = dp(16);
        // Limits, in bitmap pixels: the part of the bitmap lying inside the padded area on screen,
        // capped to the bitmap's own bounds.
        RectF bounds = new RectF(Math.max(0, (pad - offsetX) / scale), Math.max(0, (pad - offsetY) / scale),
                Math.min(bitmap.getWidth(), (getWidth() - pad - offsetX) / scale), Math.min(bitmap.getHeight(), (getHeight() - pad - offsetY) / scale));
        // 40dp converted to bitmap pixels, but no more than the limits allow: at density 2 and
        // scale 2, 40dp is 80 screen pixels, or 40 bitmap pixels.
        float min = Math.min(dp(40) / scale, Math.min(bounds.width(), bounds.height()));
        if (touchEdges == EDGE_MOVE) {
            // Clamps the shift so the window stays inside the limits and keeps its size.
            cropRect.offset(clamp(dx, bounds.left - cropRect.left, bounds.right - cropRect.right), clamp(dy, bounds.top - cropRect.top, bounds.bottom - cropRect.bottom));
            return;
        }
        if ((touchEdges & EDGE_LEFT) != 0) {
            // Each edge may move to its limit but must stay at least min from the opposite edge.
            cropRect.left = clamp(cropRect.left + dx, bounds.left, cropRect.right - min);
        }
        if ((touchEdges & EDGE_RIGHT) != 0) {
            cropRect.right = clamp(cropRect.right + dx, cropRect.left + min, bounds.right);
        }
        if ((touchEdges & EDGE_TOP) != 0) {
            cropRect.top = clamp(cropRect.top + dy, bounds.top, cropRect.bottom - min);
        }
        if ((touchEdges & EDGE_BOTTOM) != 0) {
            cropRect.bottom = clamp(cropRect.bottom + dy, cropRect.top + min, bounds.bottom);
        }
        if (options.fixAspectRatio) {
            // The shorter side wins; the edges that were not touched stay in place.
            float side = Math.min(cropRect.width(), cropRect.height());
            // A left-edge drag moves the left edge to reach the side, any other drag moves the
            // right edge; dragging the right edge of a 300 x 200 window gives 200 x 200 with the
            // left edge in place.
            if ((touchEdges & EDGE_LEFT) != 0) {
                cropRect.left = cropRect.right - side;
            } else {
                cropRect.right = cropRect.left + side;
            }
            if ((touchEdges & EDGE_TOP) != 0) {
                cropRect.top = cropRect.bottom - side;
            } else {
                cropRect.bottom = cropRect.top + side;
            }
        }
    }

    public static float clamp(float value, float low, float high) {
        // If low is above high, low wins.
        return Math.max(low, Math.min(high, value));
    }

    /**
     * A window under 40% of the view in both sides is zoomed to 60%; while zoomed, a window over
     * 80% in either side is zoomed back out to 60%, never below the fitted size.
     */
    public void autoZoom() {
        // Same padded area as updateLayout, in screen pixels.
        float pad = dp(16);
        float areaWidth = getWidth() - 2 * pad;
        float areaHeight = getHeight() - 2 * pad;
        float width = cropRect.width() * scale;
        float height = cropRect.height() * scale;
        // The factor that scales the window to 60% of the area in the tighter direction: a 1000 x
        // 1000 area and a 200 x 100 window on screen give min(3, 6) = 3.
        float factor = Math.min(areaWidth * 0.6f / width, areaHeight * 0.6f / height);
        float newZoom = zoom;
        if (width < areaWidth * 0.4f && height < areaHeight * 0.4f) {
            // Zooming in is capped at MAX_ZOOM: at zoom 1 with a factor of 3, zoom becomes 3.
            newZoom = Math.min(MAX_ZOOM, zoom * factor);
        } else if (zoom > 1f && (width > areaWidth * 0.8f || height > areaHeight * 0.8f)) {
            // Zooming out never goes below 1, the fitted size.
            newZoom = Math.max(1f, zoom * factor);
        }
        // Layout is redone only when the zoom changed; updateLayout then centres the view on the
        // window again.
        if (newZoom != zoom) {
            zoom = newZoom;
            updateLayout();
            invalidate();
        }
    }
}
