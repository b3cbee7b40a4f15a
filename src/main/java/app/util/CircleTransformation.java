/*
 * Center-crops a Picasso-loaded bitmap to at most width by height and redraws it into a new bitmap
 * with corners rounded by radius. Picasso calls transform with the loaded bitmap. key() builds a
 * string from all three fields, which Picasso uses as the cache key, so instances with equal
 * parameters share cached results.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

public class CircleTransformation implements Transformation {

    public float radius;
    public int width;
    public int height;

    public CircleTransformation(float radius, int width, int height) {
        this.radius = radius;
        this.width = width;
        this.height = height;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap.Config config;
        // A null source yields a 1x1 ARGB_4444 bitmap instead of an exception.
        if (source == null) {
            config = Bitmap.Config.ARGB_4444;
            return Bitmap.createBitmap(1 ,1, config);
        }

        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();
        config = source.getConfig();

        // Only when both sides are smaller than the target is the source returned as it is, with
        // no rounding; if just one side is smaller, that axis keeps its full length in the crop.
        if (sourceWidth < width && sourceHeight < height) {
            return source;
        }
        // The crop is centered: a source 300 wide with width 200 gives startX = (300 - 200) * 0.5
        // = 50, so columns 50 to 249 are kept.
        int startX = (sourceWidth > width) ? (int) ((sourceWidth - width) * 0.5) : 0;
        int startY = (sourceHeight > height) ? (int) ((sourceHeight - height) * 0.5) : 0;

        // Each crop side is the smaller of source and target, but never below 1, because
        // createBitmap rejects zero sizes.
        int kernalWidth = Math.max(Math.min(sourceWidth, width), 1);
        int kernalHeight = Math.max(Math.min(sourceHeight, height), 1);

        Bitmap srcBitmap = Bitmap.createBitmap(source, startX, startY, kernalWidth, kernalHeight);

        // Initialize a new Bitmap to transform them
        if (config == null) {
            // getConfig can return null for some pixel formats, so ARGB_4444 is used as the
            // fallback config.
            config = Bitmap.Config.ARGB_4444;
        }

        Bitmap bitmap = Bitmap.createBitmap(kernalWidth, kernalHeight, config);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        // CLAMP tiling with a crop-sized rectangle paints each cropped pixel once; drawRoundRect
        // then clips the corners, and a radius of half the side gives a circle.
        BitmapShader shader = new BitmapShader(srcBitmap, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);

        float width = srcBitmap.getWidth();
        float height = srcBitmap.getHeight();

        canvas.drawRoundRect(0f,0f, width, height, radius, radius, paint);

        // The input is recycled because a new bitmap is returned, as Picasso's Transformation
        // contract requires.
        if (!source.isRecycled()) {
            source.recycle();
        }

        if (!srcBitmap.isRecycled()) {
            srcBitmap.recycle();
        }

        return bitmap;
    }

    @Override
    public String key() {
        return "circle(radius=" + radius + ", width=" + width + ", height=" + height + ")";
    }
}
