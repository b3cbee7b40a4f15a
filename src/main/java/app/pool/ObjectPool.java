/*
 * Contract for a pool that hands out items, takes them back, and shuts down.
 */
package app.pool;

public interface ObjectPool<T> {
    interface PoolPolicy<T> {

        boolean isValid(T e);

        void discard(T e);

    }

    T get();

    /**
     * 回收元素
     */
    void recycle(T obj);

    void shutdown();
}
