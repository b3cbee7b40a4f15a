/*
 * A non-null PathData is valid only while it is marked changed; discard clears that mark.
 */
package app.pool.factory;

import app.geometry.PathData;
import app.pool.ObjectPool;

public class PathDataPoolPolicy implements ObjectPool.PoolPolicy<PathData> {

    @Override
    public boolean isValid(PathData e) {
        if (e == null) {
            return false;
        }

        return e.isChanged();
    }

    @Override
    public void discard(PathData e) {
        e.clearChanged();
    }
}
