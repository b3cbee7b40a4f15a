/*
 * Supplies the pool with new instances, each with a fresh Canvas and no bitmap.
 */
package app.render.cache;

import app.pool.PoolFactory;

public class CachedCanvasFactory implements PoolFactory<CachedBitmapCanvas> {
    @Override
    public CachedBitmapCanvas create() {
        return new CachedBitmapCanvas();
    }
}
