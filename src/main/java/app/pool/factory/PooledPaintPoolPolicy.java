/*
 * A non-null PooledPaint is valid only while it reports being in use; discard marks it free and
 * expects a non-null item.
 */
package app.pool.factory;

import app.mindmap.layout.FillStyle;
import app.pool.ObjectPool;

public class PooledPaintPoolPolicy implements ObjectPool.PoolPolicy<FillStyle.PooledPaint> {

    @Override
    public boolean isValid(FillStyle.PooledPaint e) {
        if (e == null) {
            return false;
        }

        return e.isInUse();
    }

    @Override
    public void discard(FillStyle.PooledPaint e) {
        e.markFree();
    }
}
