/*
 * Creates a fresh RecordedPath for the pool on each call.
 */
package app.pool.factory;

import app.geometry.RecordedPath;
import app.pool.PoolFactory;

public class RecordedPathPoolFactory implements PoolFactory<RecordedPath> {
    @Override
    public RecordedPath create() {
        return new RecordedPath();
    }
}
