/*
 * Holds one shared executor, built when the class loads, that runs the command and configuration
 * tasks.
 */
package com.vivo.upgradelibrary.utils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPool {
    private static final ThreadPoolExecutor executor;

    public static ThreadPoolExecutor getExecutor() {
        return executor;
    }

    static {
        int availableProcs = Runtime.getRuntime().availableProcessors();
        int defaultCoreThreads = availableProcs - 1;
        int defaultMinThreads = 2;
        int maxCoreThreadCount = 4;
        // The core size is processors minus one, clamped to the range 2 to 4: 8 processors give
        // min(7,4)=4, and 2 processors give max(1,2)=2. The maximum is 2n+1, so 17 for 8
        // processors.
        int coreThreads = Math.max(defaultMinThreads, Math.min(defaultCoreThreads, maxCoreThreadCount));
        int maxThreads = availableProcs * 2 + 1;
        int threadTimeout = 30;
        ThreadFactory threadFactory = new PoolThreadFactory();
        LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>(64);
        // Extra threads start only once the 64-slot queue is full, and DiscardPolicy silently
        // drops a task when the queue and the threads are both full.
        executor = new ThreadPoolExecutor(coreThreads, maxThreads, threadTimeout, TimeUnit.SECONDS, queue, threadFactory, new ThreadPoolExecutor.DiscardPolicy());
        // Core threads also exit after 30 idle seconds, so an idle pool holds no threads.
        executor.allowCoreThreadTimeOut(true);
    }
}
