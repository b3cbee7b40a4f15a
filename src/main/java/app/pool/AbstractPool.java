/*
 * Template for pools whose recycle sends each returned item to retain or to discard, as isValid
 * decides.
 */
package app.pool;

public abstract class AbstractPool<T> implements ObjectPool<T> {

    public abstract boolean isValid(T e);

    public abstract void retain(T e);

    public abstract void discard(T e);

    @Override
    public final void recycle(T e) {
        if (isValid(e)) {
            retain(e);
        } else {
            discard(e);
        }
    }
}
