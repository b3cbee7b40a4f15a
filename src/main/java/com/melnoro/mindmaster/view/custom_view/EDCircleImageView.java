/*
 * Image view that paints its image through a bitmap shader clipped to a circle, or to a rounded
 * rectangle when a corner radius attribute is set, with an optional stroked border. Every image
 * setter converts the new image to a bitmap and calls updateShader. That builds the shader and
 * paints, derives the border and image geometry from the current view size, then has updateMatrix
 * center-crop the bitmap into the image rectangle. onSizeChanged repeats this because the geometry
 * depends on width and height. The scale type is pinned to center crop, and its setter and
 * setAdjustViewBounds are ignored.
 */
package com.melnoro.mindmaster.view.custom_view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.melnoro.mindmasterg.R;

public class EDCircleImageView extends AppCompatImageView {
    public final static ScaleType DEFAULT_SCALE_TYPE = ScaleType.CENTER_CROP;
    public final static Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    /**
     * Set when an image arrives while ready is still false, such as during the superclass
     * constructor. It has no initializer, so that value is not overwritten after super returns,
     * and init can replay the setup.
     */
    public boolean pendingSetup;

    public final RectF imageRect = new RectF();
    public final RectF viewRect = new RectF();
    public final Matrix shaderMatrix = new Matrix();
    public final Paint imagePaint = new Paint();
    public final Paint borderPaint = new Paint();

    public int borderColor = 0xFF000000;
    public int borderWidth = 0;
    /**
     * A negative value selects the circle shape in onDraw. Zero or more draws a rounded rectangle
     * with that radius.
     */
    public int cornerRadius = -1;
    public boolean borderOverlay;

    public ColorFilter colorFilter;
    public boolean ready;
    public Bitmap bitmap;
    public BitmapShader shader;
    public int bitmapHeight;
    public int bitmapWidth;

    public float drawRadius;
    public float borderRadius;

    public EDCircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EDCircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EDCircleImageView, defStyle, 0);
        cornerRadius = a.getDimensionPixelSize(3, -1);
        borderWidth = a.getDimensionPixelSize(2, 0);
        borderColor = a.getColor(0, 0xFF000000);
        borderOverlay = a.getBoolean(1, false);
        a.recycle();
        init();
    }

    public final Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // A bitmap drawable hands back its own bitmap without drawing.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        try {
            Bitmap bitmap;
            if (drawable instanceof ColorDrawable || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                // A color drawable, or any drawable without an intrinsic size, is painted into a
                // 2x2 bitmap instead.
                bitmap = Bitmap.createBitmap(2, 2, BITMAP_CONFIG);
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
            }
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    public final void init() {
        // Calls the superclass setter because this class's own setScaleType override ignores every
        // value.
        super.setScaleType(DEFAULT_SCALE_TYPE);
        ready = true;
        if (pendingSetup) {
            updateShader();
            pendingSetup = false;
        }
    }

    public final void updateShader() {
        if (!ready) {
            pendingSetup = true;
            return;
        }
        if (bitmap == null) {
            return;
        }

        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        imagePaint.setAntiAlias(true);
        imagePaint.setShader(shader);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);

        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();

        viewRect.set(0, 0, getWidth(), getHeight());
        // The stroke is centered on its path, so half the border width comes off each side. For
        // example, a 100 x 100 view with a 4 px border gives radius 48, with the stroke covering
        // 46 to 50.
        borderRadius = Math.min((viewRect.height() - borderWidth) / 2, (viewRect.width() - borderWidth) / 2);

        imageRect.set(viewRect);
        if (!borderOverlay) {
            // Unless the border overlays the image, the image area shrinks by the full border
            // width on each side. In the same view that gives 4 to 96 and drawRadius 46.
            imageRect.inset(borderWidth, borderWidth);
        }
        drawRadius = Math.min(imageRect.height() / 2, imageRect.width() / 2);

        updateMatrix();
        invalidate();
    }

    public final void updateMatrix() {
        float dx = 0;
        float dy = 0;

        shaderMatrix.set(null);

        float scale;
        // Compares aspect ratios by cross-multiplying. A bitmap relatively wider than the image
        // area is scaled to its height and centered horizontally; otherwise it is scaled to its
        // width and centered vertically.
        if (bitmapWidth * imageRect.height() > imageRect.width() * bitmapHeight) {
            scale = imageRect.height() / (float) bitmapHeight;
            // For example, a 200 x 100 bitmap in a 92 x 92 area gives scale 0.92 and scaled width
            // 184, so dx = (92 - 184) / 2 = -46.
            dx = (imageRect.width() - bitmapWidth * scale) * 0.5f;
        } else {
            scale = imageRect.width() / (float) bitmapWidth;
            dy = (imageRect.height() - bitmapHeight * scale) * 0.5f;
        }

        shaderMatrix.setScale(scale, scale);
        // Offsets are rounded to whole pixels and shifted by the image rectangle's origin, so a
        // border inset moves the image too.
        shaderMatrix.postTranslate((int) (dx + 0.5f) + imageRect.left, (int) (dy + 0.5f) + imageRect.top);

        shader.setLocalMatrix(shaderMatrix);
    }

    public int getBorderColor() {
        return borderColor;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    @Override
    public ScaleType getScaleType() {
        return DEFAULT_SCALE_TYPE;
    }

    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (getDrawable() == null) {
            return;
        }
        if (cornerRadius < 0) {
            // The circle is centered on the whole view. drawRadius and borderRadius come from the
            // last updateShader call.
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, drawRadius, imagePaint);
            if (borderWidth != 0) {
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, borderRadius, borderPaint);
            }
        } else {
            // The rounded-rectangle shape uses the full view bounds for both image and border, not
            // imageRect.
            canvas.drawRoundRect(0, 0, getWidth(), getHeight(), cornerRadius, cornerRadius, imagePaint);
            if (borderWidth != 0) {
                canvas.drawRoundRect(0, 0, getWidth(), getHeight(), cornerRadius, cornerRadius, borderPaint);
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateShader();
    }

    public void setBorderColor(int borderColor) {
        if (borderColor == this.borderColor) {
            return;
        }
        this.borderColor = borderColor;
        // Only the color changes, so no geometry is recomputed, unlike a change of border width or
        // overlay.
        borderPaint.setColor(this.borderColor);
        invalidate();
    }

    public void setBorderColorResource(int borderColorRes) {
        setBorderColor(getContext().getResources().getColor(borderColorRes));
    }

    public void setBorderOverlay(boolean borderOverlay) {
        if (borderOverlay == this.borderOverlay) {
            return;
        }
        this.borderOverlay = borderOverlay;
        updateShader();
    }

    public void setBorderWidth(int borderWidth) {
        if (borderWidth == this.borderWidth) {
            return;
        }
        this.borderWidth = borderWidth;
        updateShader();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        if (cf == colorFilter) {
            return;
        }
        colorFilter = cf;
        // The filter goes on imagePaint, because onDraw paints the image through that paint and
        // never calls the superclass drawing.
        imagePaint.setColorFilter(colorFilter);
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        updateShader();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        bitmap = drawableToBitmap(drawable);
        updateShader();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // The superclass resolves the resource first, so the bitmap is made from the drawable it
        // loaded.
        bitmap = drawableToBitmap(getDrawable());
        updateShader();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        bitmap = drawableToBitmap(getDrawable());
        updateShader();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
    }
}
