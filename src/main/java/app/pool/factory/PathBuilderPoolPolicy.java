/*
 * A non-null PathBuilder is valid only while it reports itself reusable; discard resets it and
 * expects a non-null item.
 */
package app.pool.factory;

import app.geometry.PathBuilder;
import app.pool.ObjectPool;

public class PathBuilderPoolPolicy implements ObjectPool.PoolPolicy<PathBuilder> {

    @Override
    public boolean isValid(PathBuilder e) {
        if (e == null) {
            return false;
        }

        return e.isReusable();
    }

    @Override
    public void discard(PathBuilder e) {
        e.reset();
    }
}
