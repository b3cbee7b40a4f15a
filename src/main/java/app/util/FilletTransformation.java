/*
 * Picasso transformation that redraws an image into a same-sized bitmap with corners rounded by
 * radius pixels, recycling the source.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class FilletTransformation implements com.squareup.picasso.Transformation {
    public int radius;

    public FilletTransformation(int radius) {
        this.radius = radius;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap result = null;
        if(source==null) return Bitmap.createBitmap(0, 0, Bitmap.Config.ARGB_4444);
        result = Bitmap.createBitmap(source.getWidth(), source.getHeight(),
                source.getConfig());

        Canvas canvas = new Canvas(result);

        Paint paint = new Paint();
        paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP,
                BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);

        RectF rectF = new RectF(0, 0, source.getWidth(),
                source.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);
        // Picasso expects a transformation that returns a new bitmap to recycle the source, done
        // here only after drawing from it.
        source.recycle();

        return result;
    }

    @Override
    public String key() {
        // The radius is part of the cache key, so images rounded with different radii are cached
        // apart.
        return "fillet(radius=" + radius + ")";
    }
}
