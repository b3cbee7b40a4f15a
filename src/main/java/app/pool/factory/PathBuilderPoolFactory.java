/*
 * Creates a fresh PathBuilder for the pool on each call.
 */
package app.pool.factory;

import app.geometry.PathBuilder;
import app.pool.PoolFactory;

public class PathBuilderPoolFactory implements PoolFactory<PathBuilder> {
    @Override
    public PathBuilder create() {
        return new PathBuilder();
    }
}
