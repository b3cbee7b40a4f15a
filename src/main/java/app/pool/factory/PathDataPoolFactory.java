/*
 * Creates a fresh PathData for the pool on each call.
 */
package app.pool.factory;

import app.geometry.PathData;
import app.pool.PoolFactory;

public class PathDataPoolFactory implements PoolFactory<PathData> {
    @Override
    public PathData create() {
        return new PathData();
    }
}
