package app.pool;

import app.livedata.LiveDataBus;
import app.util.AppLogger;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Items wait in a queue and get blocks until one is free. Returned items are put back on
 * an executor thread, so the put never blocks the caller.
 */
public final class BlockingObjectPool<T> extends AbstractPool<T> implements ObjectPool<T> {
    public final BlockingQueue<T> queue;
    public final PoolPolicy<T> policy;
    public final PoolFactory<T> factory;
    public int capacity;
    public final ExecutorService executor = Executors.newCachedThreadPool();//创建无界线程池

    public volatile boolean closed; // 标记对象池是否已经关闭

    /**
     * Capacity should be positive; the pool starts with
     * capacity fresh items.
     */
    public BlockingObjectPool(int capacity, PoolPolicy<T> policy, PoolFactory<T> factory) {
        this.factory = factory;
        this.capacity = capacity;
        this.policy = policy;
        this.queue = new LinkedBlockingQueue<>();
        fill();
        closed = false;
    }

    @Override
    public void discard(T e) {
        if (null != e) {
            // Owners reset an item before recycling it, so it goes back for reuse; the unbounded
            // queue always takes it.
            queue.add(e);
        }
    }

    @Override
    public boolean isValid(T e) {
        return policy.isValid(e);
    }

    @Override
    public void retain(T e) {
        // 添加到队列
        if (policy.isValid(e)) {
            // The put runs off the calling thread.
            executor.submit(new PutTask<T>(queue, e));
        }
    }

    /**
     * Runs the policy's discard on each queued item; the items stay in the queue.
     */
    public final void drainQueue() {
        for (T e : queue) {
            policy.discard(e);
        }
    }

    public static class PutTask<T> implements Callable<T> {

        public final BlockingQueue<T> queue;
        public final T item;

        public PutTask(BlockingQueue<T> queue, T item) {
            this.queue = queue;
            this.item = item;
        }

        @Override
        public T call() {
            while (true) {
                try {
                    queue.put(item);           // 添加元素
                    break;
                } catch (InterruptedException e) {
                    LiveDataBus.getInstance().with("bus_key_exception", Exception.class).post(e);
                    Thread.currentThread().interrupt();  // 恢复中断状态
                    break;
                }
            }

            return null;
        }
    }

    //扩大对象容量
    public final void grow() {
        queue.add(factory.create());
        capacity += 1;
    }

    // 初始化对象池，添加固定数量的元素
    public final void fill() {
        for (int i = 0; i < capacity; i++) {
            queue.add(factory.create());
        }
    }

    /**
     * Blocks until an item is free. If interrupted, it posts the exception, restores the flag and
     * returns null.
     */
    @Override
    public T get() {
        if (closed) {
            throw new IllegalStateException("Object pool is already shutdown");
        }

        T e = null;
        try {
            e = queue.take(); // 从队列中获取一个元素
        } catch (InterruptedException ex) {
            LiveDataBus.getInstance().with("bus_key_exception", Exception.class).post(ex);
            Thread.currentThread().interrupt();  // 恢复中断状态
        }
        final int restElement = 1;
        // Example: with two items queued, taking one leaves one, so one new item is added.
        if (queue.size() <= restElement) {
            grow();//队列内只剩restElement这么多元素就扩容
        }
        final int zeroPoint=0;
        if (queue.size()==zeroPoint){
            String log = factory + " " + "数组为0";
            AppLogger.logWarn(log);
        }
        return e;
    }

    @Override
    public void shutdown() {
        // 关闭对象池，释放所有资源
        closed = true;
        // Stops pending put tasks, so items still being returned may never reach the queue.
        executor.shutdownNow();
        drainQueue();
    }
}
