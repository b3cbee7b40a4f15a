/*
 * Holds one cached thread pool for the whole process; getInstance and getExecutor reach the same
 * executor.
 */
package app.core.util.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * One shared pool for background work.
 */
public class ThreadPool {

    private static final ThreadPool INSTANCE = new ThreadPool();

    /**
     * A cached pool makes new threads on demand, reuses idle ones and sets no upper limit.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static ThreadPool getInstance() {
        return INSTANCE;
    }

    public static ExecutorService getExecutor() {
        return INSTANCE.executor;
    }

    public Future<?> submit(Runnable runnable) {
        return executor.submit(runnable);
    }
}
