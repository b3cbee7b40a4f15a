/*
 * A non-null PathPoint is valid only while it is marked dirty; discard clears that mark.
 */
package app.pool.factory;

import app.pool.ObjectPool;
import app.sector.geom.PathPoint;

public class PathPointPoolPolicy implements ObjectPool.PoolPolicy<PathPoint> {

    @Override
    public boolean isValid(PathPoint e) {
        if (e == null) {
            return false;
        }

        return e.isDirty();
    }

    @Override
    public void discard(PathPoint e) {
        e.clearDirty();
    }
}
