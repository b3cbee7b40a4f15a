/*
 * Records an android Picture for one area of the current page's active map on a background thread
 * and hands the result to the PictureCacheRenderer singleton. When an earlier PictureCacheEntry is
 * still reachable, its picture is turned into a bitmap and pasted in, and only the strips of the
 * area it does not cover are drawn afresh; otherwise the whole area is drawn. run reports to
 * addEntry on each outcome, passing null when there is no page, no bitmap or an exception.
 */
package app.render.cache;

import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import app.mindmap.layout.DiagramPage;
import app.mindmap.layout.FillStyle;
import app.mindmap.doc.layout.BackgroundController;
import app.mindmap.layout.PageManager;
import app.util.AppLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RenderCacheThread extends Thread {
    public Rect area;

    /**
     * Weak, so this thread does not keep the earlier entry from being garbage-collected while it
     * runs.
     */
    public WeakReference<PictureCacheEntry> targetRef;

    public RenderCacheThread(PictureCacheEntry entry, Rect area1) {
        this.targetRef = new WeakReference<>(entry);
        this.area = area1;
    }

    /**
     * Only sets the interrupt flag, and any exception from interrupt is ignored.
     */
    public void cancel() {
        try {
            interrupt();
        } catch (Exception ex) {
        }
    }

    @Override
    public void run() {
        List<RectF> newRects;
        super.run();
        try {
            BackgroundController page = PageManager.getCurrentPage();
            if (page != null) {
                DiagramPage page1 = page.getEditor().getActiveMap();

                Picture pt = new Picture();

                // Picture coordinates start at the area's top-left corner, so the page drawing
                // below is shifted by minus the area origin.
                Canvas c = pt.beginRecording(area.width(), area.height());
                float density = page1.getDensityZoom();
                if (this.targetRef.get() != null) {
                    Rect tagBounds = this.targetRef.get().getBounds();
                    Picture tagPic = this.targetRef.get().getPicture();

                    // The overlap of the old entry with the area; the strips added below are the
                    // parts of the area outside it. Left and right strips run the full height and
                    // top and bottom strips the full width. Example: area (0,0,100,100) with old
                    // bounds (20,0,100,80) gives strips (0,0,20,100) and (0,80,100,100).
                    Rect tagRect = new Rect(tagBounds);
                    tagRect.intersect(area);
                    Rect mRect = new Rect(area);
                    List<RectF> newRects2 = new ArrayList<>();
                    if (tagRect.left > mRect.left) {
                        newRects2.add(new RectF(mRect.left, mRect.top, tagRect.left, mRect.bottom));
                    }
                    if (tagRect.right < mRect.right) {
                        newRects2.add(new RectF(tagRect.right, mRect.top, mRect.right, mRect.bottom));
                    }
                    if (tagRect.top > mRect.top) {
                        newRects2.add(new RectF(mRect.left, mRect.top, mRect.right, tagRect.top));
                        newRects = newRects2;
                    } else newRects = newRects2;
                    if (tagRect.bottom < mRect.bottom) {
                        newRects.add(new RectF(mRect.left, tagRect.bottom, mRect.right, mRect.bottom));
                    }
                    // A null bitmap abandons this render and reports null.
                    CachedBitmapCanvas cachedBitmap = CachedBitmapCanvas.obtain(tagPic);
                    if (cachedBitmap == null) {
                        PictureCacheRenderer.getInstance().addEntry(null);
                        return;
                    }
                    // offset of the cached picture's own bounds relative to the requested area
                    int offX = tagBounds.left - area.left;
                    int offY = tagBounds.top - area.top;

                    FillStyle.PooledPaint paint = FillStyle.PooledPaint.obtain();
                    // Draws the bitmap at the old picture's offset inside the new picture, then
                    // undoes the translation.
                    c.translate(offX, offY);
                    c.drawBitmap(cachedBitmap.getBitmap(), 0.0f, 0.0f, paint);
                    c.translate(-offX, -offY);

                    // The DIFFERENCE clip keeps the fresh strip drawing from painting over the
                    // pasted bitmap.
                    RectF bounds = new RectF(offX, offY, tagBounds.width() + offX, tagBounds.height() + offY);
                    c.clipRect(bounds, Region.Op.DIFFERENCE);
                    paint.recycle();
                    // The strips are in page coordinates, hence the shift into picture space.
                    c.translate(-mRect.left, -mRect.top);
                    page1.drawRegions(c, 0, newRects, density);
                    c.translate(mRect.left, mRect.top);
                    pt.endRecording();
                    cachedBitmap.release();
                    PictureCacheRenderer.getInstance().addEntry(new PictureCacheEntry(pt, area, density));
                } else {
                    // With no earlier entry, the full area is drawn in one pass.
                    c.translate(-area.left, -area.top);
                    page1.drawRegion(c, 0, new RectF(area), density);
                    c.translate(area.left, area.top);
                    pt.endRecording();
                    PictureCacheRenderer.getInstance().addEntry(new PictureCacheEntry(pt, area, density));
                }
            } else {
                // There is no current page, so there is nothing to record.
                PictureCacheRenderer.getInstance().addEntry(null);
            }
        } catch (Exception e) {
            // Failures are logged, and a null entry is handed to the renderer for this area.
            AppLogger.logError("DOKIT", "缓存绘制失败 e=" + e.getMessage());
            e.printStackTrace();
            PictureCacheRenderer.getInstance().addEntry(null);
        }
    }
}
