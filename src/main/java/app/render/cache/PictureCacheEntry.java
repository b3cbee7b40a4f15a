/*
 * Holds a recorded Picture with the integer bounds it covers, in zoomed view pixels, and the zoom
 * scale it was recorded at.
 */
package app.render.cache;

import android.graphics.Picture;
import android.graphics.Rect;

public class PictureCacheEntry {
    public final Rect  bounds;
    public final float scale;
    public       Picture            picture;

    public PictureCacheEntry(Picture picture, Rect bounds, float scale) {
        this.picture = picture;
        this.bounds = bounds;
        this.scale = scale;
    }

    /**
     * Drops only the picture reference; bounds and scale stay, and getPicture returns null
     * afterwards.
     */
    public void release() {
        if (picture != null) {
            picture = null;
        }
    }

    public Picture getPicture() {
        return this.picture;
    }

    public Rect getBounds() {
        return this.bounds;
    }

    public float getScale() {
        return this.scale;
    }
}
