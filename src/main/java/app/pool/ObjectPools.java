/*
 * Builds every pool as a BlockingObjectPool and passes policy before factory.
 */
package app.pool;

public final class ObjectPools {

    public static <T> ObjectPool<T> create(int capacity, PoolFactory<T> factory, ObjectPool.PoolPolicy<T> policy) {
        return new BlockingObjectPool<T>(capacity, policy,factory);
    }
}
