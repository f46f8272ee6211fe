/*
 * Makes background-priority pool threads named with a counter that starts at 1, such as
 * "ThreadPool #1"; the atomic counter keeps names unique.
 */
package com.vivo.upgradelibrary.utils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class PoolThreadFactory implements ThreadFactory {
    public final AtomicInteger threadNumber = new AtomicInteger(1);

    @Override
    public final Thread newThread(Runnable runnable) {
        return new BackgroundThread(runnable, "ThreadPool #" + threadNumber.getAndIncrement());
    }
}
