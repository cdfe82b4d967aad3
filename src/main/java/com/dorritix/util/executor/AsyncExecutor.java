/*
 * Runs submitted tasks on a lazily built thread pool. The pool is created on the first execute and
 * rebuilt whenever the previous one has been shut down or terminated.
 */
package com.dorritix.util.executor;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 异步请求执行器
 */
public class AsyncExecutor {

    /**
     * volatile so that the unlocked check in ensureExecutor sees a fully built pool.
     */
    volatile ThreadPoolExecutor executor;

    private long keepAliveMillis;

    private int corePoolSize;

    private int maxPoolSize;

    public AsyncExecutor(int corePoolSize, int maxPoolSize, long keepAliveMillis) {
        this.corePoolSize = corePoolSize;
        this.maxPoolSize = maxPoolSize;
        this.keepAliveMillis = keepAliveMillis;
    }

    private void ensureExecutor() {
        if (executor == null || executor.isShutdown() || executor.isTerminated()) {
            // Locks the class, so every AsyncExecutor instance shares one monitor while building.
            synchronized (AsyncExecutor.class) {
                if (executor == null || executor.isShutdown() || executor.isTerminated()) {
                    TimeUnit unit = TimeUnit.MILLISECONDS;
                    // The queue is unbounded, so the pool never grows past corePoolSize: threads
                    // above the core start only when the queue is full. Surplus tasks wait in the
                    // queue instead of being rejected.
                    BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
                    ThreadFactory threadFactory = Executors.defaultThreadFactory();
                    // Tasks the pool rejects, for example after shutdown, are dropped without an
                    // exception.
                    ThreadPoolExecutor.DiscardPolicy handler = new ThreadPoolExecutor
                            .DiscardPolicy();
                    executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveMillis,
                            unit, workQueue, threadFactory, handler);
                }
            }
        }
    }

    public void execute(Runnable command) {
        ensureExecutor();
        executor.execute(command);
    }

}
