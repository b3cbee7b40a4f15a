/*
 * Creates a fresh PathPoint for the pool on each call.
 */
package app.pool.factory;

import app.pool.PoolFactory;
import app.sector.geom.PathPoint;

public class PathPointPoolFactory implements PoolFactory<PathPoint> {
    @Override
    public PathPoint create() {
        return new PathPoint();
    }
}
