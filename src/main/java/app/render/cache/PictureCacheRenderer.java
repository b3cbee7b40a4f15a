/*
 * Caches a recorded Picture of the page region around the viewport so render can redraw pans and
 * zooms without the page drawing again. render keeps the view inside currentEntry where it can,
 * stretching it for a zoom change, swapping in spareEntry when that covers the view, and otherwise
 * re-recording a larger buffer around the view. After a cached draw, predictCache may start a
 * RenderCacheThread that records a rect centered on the current view, and addEntry accepts its
 * result only from that same thread. render, addEntry, clearCache and predictCache hold the
 * instance lock, and clearCache disables the cache until the next recording.
 */
package app.render.cache;

import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.RectF;

import app.mindmap.layout.DiagramPage;
import app.util.AppLogger;
import app.util.TextUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;

public class PictureCacheRenderer {
    /**
     * The entry drawn from; its bounds are in zoomed view pixels and its scale is the zoom it was
     * recorded at.
     */
    public PictureCacheEntry           currentEntry;
    /**
     * A finished prediction waiting to become current once the view fits inside it at the same
     * zoom.
     */
    public PictureCacheEntry                   spareEntry;
    /**
     * Holds the former currentEntry after clearCache, until releasePredictedEntry drops it.
     */
    public PictureCacheEntry predictedEntry;
    /**
     * True from startPrediction until addEntry or clearCache, so predictCache starts no new
     * prediction while one runs.
     */
    public boolean                             predicting    = false;
    /**
     * Multiplies the larger screen dimension to get the height of a freshly recorded buffer.
     */
    public float                               scaleFactor   = 1.3f;
    /**
     * Cleared by clearCache; render then skips every cache lookup and re-records, which sets it
     * back to true.
     */
    public boolean                             enabled       = true;
    public Map<String, PictureCacheEntry> entries       = new HashMap<>();
    public RenderCacheThread predictTask;

    public PictureCacheRenderer() {
        new ArrayBlockingQueue<>(1);
    }

    /**
     * Returns the single instance held by Holder.
     */
    public static PictureCacheRenderer getInstance() {
        return Holder.getInstance();
    }

    /**
     * Results from any thread other than the current predictTask are dropped, so a cancelled or
     * replaced task cannot overwrite newer state. The predicting flag is cleared even for a null
     * entry so later predictions can start. With no current entry the result becomes current;
     * otherwise it replaces the spare, whose picture reference is released first.
     */
    public synchronized void addEntry(PictureCacheEntry entry) {
        if (predictTask != Thread.currentThread()) {
            return;
        }
        predicting = false;
        if (entry == null) {
            return;
        }
        if (currentEntry == null) {
            currentEntry = entry;
        } else {
            if (spareEntry != null) {
                spareEntry.release();
            }
            spareEntry = entry;
        }
    }

    /**
     * Cancels any running prediction and disables the cache; the current entry is parked in
     * predictedEntry rather than released, while the spare is released.
     */
    public synchronized void clearCache() {
        predicting = false;
        if (predictTask != null) {
            predictTask.cancel();
            predictTask = null;
        }
        entries.clear();

        if (currentEntry != null) {
            predictedEntry = currentEntry;
            currentEntry = null;
        }
        if (spareEntry != null) {
            spareEntry.release();
            spareEntry = null;
        }
        enabled = false;
    }

    /**
     * Drops the entry parked by clearCache.
     */
    public void releasePredictedEntry() {
        if (predictedEntry != null) {
            predictedEntry.release();
            predictedEntry = null;
        }
    }

    /**
     * Draws the page's visible region onto canvas and returns true on every path.
     */
    public boolean render(DiagramPage page, Canvas canvas) {
        synchronized (this) {
            float zoomFactor = page.getDensityZoom();
            float panX = page.getScrollOffset().x;
            float panY = page.getScrollOffset().y;

            int screenWidth = canvas.getWidth();
            int screenHeight = canvas.getHeight();
            // Larger of the two screen dimensions, so the buffer height does not depend on
            // orientation.
            int maxScreenWidth = Math.max(screenWidth, screenHeight);

            // Visible area in zoomed page pixels, the same space as the entries' bounds.
            RectF viewRect = new RectF(panX, panY, panX + screenWidth, panY + screenHeight);
            // 缩小和放大不重新生成图片 直接用当前图片缩放
            if (enabled && currentEntry != null) {
                // Example: an entry recorded at scale 2 with bounds (0,0,1500,2600), viewed at
                // zoom 3, gives factor 1.5 and scaled bounds (0,0,2250,3900); if those cover the
                // view the old picture is stretched into them and the entries are left unchanged.
                float factor = zoomFactor / currentEntry.getScale();
                if (!TextUtil.floatEquals(factor, 1.0f)) {
                    Rect viewRectWithCurZoom = currentEntry.getBounds();
                    RectF rectF = new RectF(viewRectWithCurZoom.left * factor, viewRectWithCurZoom.top * factor, viewRectWithCurZoom.right * factor, viewRectWithCurZoom.bottom * factor);
                    if (rectF.contains(viewRect)) {
                        AppLogger.logError("DOKIT", "render2.0 使用缓存绘制缩放区域 rect=" + viewRect);
                        Picture picture = currentEntry.getPicture();
                        canvas.save();
                        // Moves the scaled rect's origin to its place on screen; drawPicture with
                        // a destination rect scales the picture to fit it.
                        canvas.translate(rectF.left - viewRect.left, rectF.top - viewRect.top);
                        canvas.drawPicture(picture, new RectF(0, 0, rectF.width(), rectF.height()));
                        // Undoes the translation; the restore below would reset it as well.
                        canvas.translate(viewRect.left - rectF.left, viewRect.top - rectF.top);
                        canvas.restore();
                        return true;
                    }
                }
            }

            // swap
            boolean cached = false;
            // A spare recorded at the same zoom that covers the view becomes current, and the old
            // current becomes the spare.
            if (enabled && spareEntry != null && TextUtil.floatEquals(spareEntry.getScale(), zoomFactor) && new RectF(spareEntry.getBounds()).contains(viewRect)) {
                swapEntries();
                cached = true;
            }

            // current
            if (enabled && !cached && currentEntry != null && TextUtil.floatEquals(currentEntry.getScale(), zoomFactor) && new RectF(currentEntry.getBounds()).contains(viewRect)) {
                cached = true;
            }

            if (enabled && cached) {
                Picture picture = currentEntry.getPicture();
                canvas.save();
                // Limits drawing to the screen-sized area, since the picture is larger than the
                // view.
                canvas.clipRect(new Rect(0, 0, (int) viewRect.width(), (int) viewRect.height()));
                Rect curZoomRect = currentEntry.getBounds();
                // Places the picture so its bounds' top-left lands at its offset from the view's
                // top-left.
                canvas.translate(curZoomRect.left - viewRect.left, curZoomRect.top - viewRect.top);
                canvas.drawPicture(picture);
                canvas.translate(viewRect.left - curZoomRect.left, viewRect.top - curZoomRect.top);
                canvas.restore();

                // With the view covered, asks the shared instance whether to record a region
                // around the current view in the background.
                getInstance().predictCache(page, currentEntry, screenWidth, screenHeight);
            } else {
                // cache doesn't cover the view: record a new picture centered on the view
                final int bufferWidthWithCurrentZoom = (int) (screenWidth * 1.5);
                // Example: a 1000x2000 screen gives a 1500-wide buffer and a 2000*1.3 = 2600-high
                // one, placed 250 left of and 300 above the view so the view sits in its center.
                final int bufferHeightWithCurrentZoom = (int) (maxScreenWidth * scaleFactor);
                float bufferRectLeft = Math.round(panX - (bufferWidthWithCurrentZoom - screenWidth) * 0.5f);
                float bufferRectTop = Math.round(panY - (bufferHeightWithCurrentZoom - screenHeight) * 0.5f);
                RectF curZoomBufferRect = new RectF(bufferRectLeft, bufferRectTop, bufferRectLeft + bufferWidthWithCurrentZoom, bufferRectTop + bufferHeightWithCurrentZoom);

                Picture newPicture = new Picture();
                // The recording is buffer-sized; the translation below maps the buffer's top-left
                // to the picture origin.
                Canvas pictureCanvas = newPicture.beginRecording(bufferWidthWithCurrentZoom, bufferHeightWithCurrentZoom);
                //  绘制缓存图时offset = curZoomBufferRect.left/top
                pictureCanvas.translate(-curZoomBufferRect.left, -curZoomBufferRect.top);
                // The page draws only the buffer region, at the current zoom.
                page.drawRegion(pictureCanvas, 0x0, curZoomBufferRect, zoomFactor);
                pictureCanvas.translate(curZoomBufferRect.left, curZoomBufferRect.top);
                newPicture.endRecording();
                Rect newEntryBounds = new Rect();
                // Rounds the float buffer rect to the integer bounds stored in the new entry.
                curZoomBufferRect.round(newEntryBounds);

                // The new recording becomes current at the current zoom and re-enables the cache;
                // the spare is kept.
                currentEntry = new PictureCacheEntry(newPicture, newEntryBounds, zoomFactor);
                enabled = true;
                canvas.save();
                canvas.clipRect(new Rect(0, 0, (int) viewRect.width(), (int) viewRect.height()));
                canvas.translate(curZoomBufferRect.left - viewRect.left, curZoomBufferRect.top - viewRect.top);
                canvas.drawPicture(newPicture);
                canvas.translate(viewRect.left - curZoomBufferRect.left, viewRect.top - curZoomBufferRect.top);
                canvas.restore();
                AppLogger.logError("DOKIT", "render2.0 重新绘制bmp viewrect=" + viewRect + "；bmpRect=" + curZoomBufferRect);
            }
        }
        return true;
    }

    /**
     * Starts a background recording when the view center has drifted more than a tenth of the
     * entry's width from the entry's center. Example: width 1500 gives a threshold of 150 by
     * integer division; a view center at (1000,1000) against an entry center at (800,1000) is 200
     * away, so a 1500-wide rect starting at x=250 and centered on the view is requested.
     * Exceptions are caught and ignored.
     */
    public synchronized void predictCache(DiagramPage page, PictureCacheEntry entry, int screenWidth, int screenHeight) {
        try {
            // Skips while a prediction is running.
            if (predicting) {
                return;
            }
            float panX = page.getScrollOffset().x;
            float panY = page.getScrollOffset().y;
            Rect entryBounds = entry.getBounds();
            RectF viewRect = new RectF(panX, panY, panX + screenWidth, panY + screenHeight);
            float curPanWidth = screenWidth * 0.5f;
            float panCenterX = panX + curPanWidth;
            float curPanHeight = screenHeight * 0.5f;
            float panCenterY = panY + curPanHeight;
            float bitmapCenterX = entryBounds.centerX();
            float bitmapCenterY = entryBounds.centerY();
            float minPanDeltaX = Math.min(Math.abs(panCenterX - curPanWidth - entryBounds.left), Math.abs(entryBounds.right - curPanWidth - panCenterX));
            float minPanDeltaY = Math.min(Math.abs(panCenterY - curPanHeight - entryBounds.top), Math.abs(entryBounds.bottom - curPanHeight - panCenterY));
            float deltaCenterX = panCenterX - bitmapCenterX;
            float deltaCenterY = panCenterY - bitmapCenterY;
            if ((float) Math.sqrt(deltaCenterX * deltaCenterX + deltaCenterY * deltaCenterY) > entryBounds.width() / 10) {
                // The requested rect keeps the entry's size and is centered on the view center.
                int drawRectLeft = (int) (panCenterX - 0.5 * entryBounds.width());
                int drawRectTop = (int) (panCenterY - 0.5 * entryBounds.height());
                int drawRectRight = drawRectLeft + entryBounds.width();
                int drawRectBottom = drawRectTop + entryBounds.height();

                Rect drawRect = new Rect(drawRectLeft, drawRectTop, drawRectRight, drawRectBottom);
                AppLogger.logError("DOKIT", "render2.0 predictCache viewRect=" + viewRect + "；预测的drawRect=" + drawRect);
                startPrediction(entry, drawRect);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Cancels any earlier task before starting the new one, so addEntry only accepts this task's
     * result; it takes no lock itself and is reached here from predictCache, which holds it.
     */
    public final void startPrediction(PictureCacheEntry entry, Rect drawRect) {
        if (predictTask != null) {
            predictTask.cancel();
        }
        predicting = true;
        predictTask = new RenderCacheThread(entry, drawRect);
        predictTask.start();
    }

    /**
     * Exchanges current and spare without releasing either; called inside render's lock.
     */
    public final void swapEntries() {
        PictureCacheEntry temp = currentEntry;
        currentEntry = spareEntry;
        spareEntry = temp;
    }

    /**
     * Holds the single instance, created when the Holder class is first initialized.
     */
    public static class Holder {
        public static final PictureCacheRenderer INSTANCE = new PictureCacheRenderer();

        public static PictureCacheRenderer getInstance() {
            return INSTANCE;
        }
    }
}
