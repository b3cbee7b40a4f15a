/*
 * Supplies a new item each time a pool fills or grows its queue.
 */
package app.pool;

public interface PoolFactory<T> {

    T create();
}
