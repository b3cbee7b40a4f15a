/*
 * Pools canvases that each own a bitmap holding a rasterized Picture. obtain takes an instance
 * from the shared pool, frees its previous bitmap and fills a new ARGB_8888 bitmap with the
 * picture; release wipes the canvas and hands the instance back to the pool. initPool must run
 * before obtain, release or releasePool, since they all use the static pool field. The policy's
 * discard calls reset, which frees the bitmap and drops the canvas.
 */
package app.render.cache;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.PorterDuff;
import android.os.Build;

import app.pool.ObjectPool;
import app.pool.ObjectPools;

public class CachedBitmapCanvas
{
    /**
     * Shared by every instance; null until initPool runs.
     */
    public static ObjectPool<CachedBitmapCanvas> pool;
    public           Bitmap                       bitmap;
    public           Canvas                       canvas;
    /**
     * Read by the pool policy as its validity check.
     */
    public           boolean                      inUse;

    public CachedBitmapCanvas() {
        canvas = new Canvas();
    }

    public static void initPool() {
        // CachedCanvasFactory makes new instances and CachedCanvasPolicy decides validity and
        // discarding.
        pool = ObjectPools.create(3, new CachedCanvasFactory(), new CachedCanvasPolicy());
    }

    /**
     * Returns null for a null picture or when any step throws, so callers must handle null.
     */
    public static CachedBitmapCanvas obtain(Picture picture) {
        if (picture == null) {
            return null;
        }
        try {
            CachedBitmapCanvas content = pool.get();
            // A reused instance can still hold the bitmap from its last use; it is freed before a
            // new one is made.
            if (content.bitmap != null) {
                content.bitmap.recycle();
                content.bitmap = null;
            }
            if (Build.VERSION.SDK_INT >= 28) {
                // createBitmap(Picture) gives a hardware bitmap, which Canvas.setBitmap cannot
                // draw into, so it is copied to a mutable ARGB_8888 bitmap and the intermediate is
                // recycled.
                Bitmap source = Bitmap.createBitmap(picture);
                content.bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
                source.recycle();
                content.canvas.setBitmap(content.bitmap);
            } else {
                // Older versions allocate a mutable bitmap of the picture's size and play the
                // picture into it.
                content.bitmap = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
                content.canvas.setBitmap(content.bitmap);
                content.canvas.drawPicture(picture);
            }
            return content;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void releasePool() {
        pool.shutdown();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public boolean isInUse() {
        return inUse;
    }

    /**
     * Erases the bitmap, then returns this instance to the pool.
     */
    public void release() {
        clearCanvas();
        pool.recycle(this);
    }

    /**
     * Leaves the canvas null, which clearCanvas checks for.
     */
    public void reset() {
        inUse = false;
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        canvas = null;
    }

    public final void clearCanvas() {
        if (canvas == null) {
            return;
        }
        // CLEAR mode sets every pixel to fully transparent whatever the colour.
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
    }
}
