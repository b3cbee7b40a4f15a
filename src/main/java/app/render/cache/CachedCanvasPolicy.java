/*
 * Pool rules: discarding frees an instance's bitmap and canvas through reset, and an instance is
 * valid only if non-null and marked in use.
 */
package app.render.cache;

import app.pool.ObjectPool;

public class CachedCanvasPolicy implements ObjectPool.PoolPolicy<CachedBitmapCanvas> {
    @Override
    public void discard(CachedBitmapCanvas content) {
        content.reset();
    }

    @Override
    public boolean isValid(CachedBitmapCanvas content) {
        if (content == null) {
            return false;
        }
        return content.isInUse();
    }
}
