/*
 * A non-null RecordedPath is valid only while it is dirty; discard marks it clean and expects a
 * non-null item.
 */
package app.pool.factory;

import app.geometry.RecordedPath;
import app.pool.ObjectPool;

public class RecordedPathPoolPolicy implements ObjectPool.PoolPolicy<RecordedPath> {

    @Override
    public boolean isValid(RecordedPath e) {
        if (e == null) {
            return false;
        }

        return e.isDirty();
    }

    @Override
    public void discard(RecordedPath e) {
        e.markClean();
    }
}
