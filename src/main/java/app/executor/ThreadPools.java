/*
 * Process-wide executors created once at class load and shared through static access. submit runs
 * a task on the cached pool, and schedule runs one after a delay on the scheduled pool.
 * shutdownAll stops four pools and leaves scheduledPool untouched.
 */
package app.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPools {

    /**
     * Core 2, max 5, and extra threads die after 1 ms idle. Extra threads start only once the
     * 1000-slot queue is full. With 5 busy threads and a full queue, the default handler throws
     * RejectedExecutionException.
     */
    public static final ExecutorService workerPool = new ThreadPoolExecutor(2,5,1, TimeUnit.MILLISECONDS,new LinkedBlockingQueue<>(1000));
    public static final ExecutorService cachedPool = Executors.newCachedThreadPool();
    public static final ExecutorService fixedPool = Executors.newFixedThreadPool(1);
    public static final ExecutorService singlePool = Executors.newSingleThreadExecutor();
    public static final ScheduledExecutorService scheduledPool = Executors.newScheduledThreadPool(5);

    public static ExecutorService getWorkerPool() {
        return workerPool;
    }

    public static ExecutorService getFixedPool() {
        return fixedPool;
    }

    public static ExecutorService getSinglePool() {
        return singlePool;
    }

    /**
     * Tasks already running or queued still finish, and any later submit to these pools is
     * rejected.
     */
    public static void shutdownAll() {
        workerPool.shutdown();
        fixedPool.shutdown();
        cachedPool.shutdown();
        singlePool.shutdown();
    }

    public static Future<?> submit(Runnable task) {
        // A null task yields a null Future instead of an exception, so callers must null-check the
        // result.
        if (task == null) return null;
        return cachedPool.submit(task);
    }

    public static ScheduledFuture<?> schedule(Runnable task, long delayTime) {
        // delayTime is in milliseconds, so 500 means half a second.
        return scheduledPool.schedule(task, delayTime, TimeUnit.MILLISECONDS);
    }
}
