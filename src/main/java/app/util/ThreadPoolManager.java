/*
 * Holds two lazily built thread pools for the process. execute runs plain Runnables on an
 * unbounded cached pool. submitTask wraps an AsyncWork in an AsyncTaskRunnable, runs its
 * doInBackground on a bounded pool and posts onPostResult back to the main thread. Both pools name
 * threads through a counting factory and log rejected tasks instead of throwing. The holder class
 * creates the single instance when getInstance is first called.
 */
package app.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class ThreadPoolManager {
    private ExecutorService cachedExecutor;
    private ExecutorService boundedExecutor;
    /**
     * Computed per instance at construction; on 4 cores maxPoolSize is 9.
     */
    int cpuCount = Runtime.getRuntime().availableProcessors();
    int maxPoolSize = cpuCount * 2 + 1;

    private ThreadPoolManager() {
    }

    public static ThreadPoolManager getInstance() {
        return ThreadPoolManager.InstanceHolder.instance;
    }

    public void execute(Runnable command) {
        this.getCachedExecutor().execute(command);
    }

    public void submitTask(ThreadPoolManager.AsyncWork work) {
        ThreadPoolManager.AsyncTaskRunnable runnable = new ThreadPoolManager.AsyncTaskRunnable(work);
        this.getBoundedExecutor().execute(runnable);
    }

    public ExecutorService getCachedExecutor() {
        if (this.cachedExecutor == null) {
            // Core size 0 with a SynchronousQueue hands each task to an idle thread or a new one,
            // so thread count grows with the burst; idle threads end after 60 s.
            this.cachedExecutor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60000L, TimeUnit.MILLISECONDS, new SynchronousQueue(), new ThreadPoolManager.NamedThreadFactory(), new ThreadPoolManager.LoggingRejectedHandler());
        }
        return this.cachedExecutor;
    }

    public ExecutorService getBoundedExecutor() {
        if (this.boundedExecutor == null) {
            // Because the LinkedBlockingQueue is unbounded, the pool never grows past its core of
            // maxPoolSize − 1 threads. On 4 cores that is 8 threads, and further tasks wait in the
            // queue. Rejection happens only after shutdown.
            this.boundedExecutor = new ThreadPoolExecutor(this.maxPoolSize - 1, this.maxPoolSize, 60000L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue(), new ThreadPoolManager.NamedThreadFactory(), new ThreadPoolManager.LoggingRejectedHandler());
        }
        return this.boundedExecutor;
    }

    /**
     * doInBackground runs on a pool thread; its return value, or null if it throws, reaches
     * onPostResult on the main thread.
     */
    public abstract static class AsyncWork {
        protected AsyncWork() {
        }

        protected abstract Object doInBackground();

        protected abstract void onPostResult(Object obj);
    }

    /**
     * The counter starts at 1 and is incremented before use, so the first thread is
     * calculator-thread-2. Each pool has its own factory, so names repeat across the two pools.
     */
    private static class NamedThreadFactory implements ThreadFactory {
        private final AtomicInteger threadCounter = new AtomicInteger(1);

        private NamedThreadFactory() {
        }

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "calculator-thread-" + this.threadCounter.incrementAndGet());
        }
    }

    /**
     * Logs the pool's state and drops the task; the submitter sees no exception.
     */
    private static class LoggingRejectedHandler implements RejectedExecutionHandler {
        private LoggingRejectedHandler() {
        }

        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            LogUtils.logError("ThreadPoolUtils", "Thread exploded, The total number of currently running threads: " + executor.getPoolSize() + ", Number of active threads: " + executor.getActiveCount() + ". The wait queue is full, waiting for the number of tasks to run: " + executor.getQueue().size());
        }
    }

    public static class AsyncTaskRunnable implements Runnable {
        private WeakReference activityRef;
        private AsyncWork task;
        private Handler mainHandler;


        /**
         * The handler is bound to the main looper, so the runnable can be built on any thread and
         * still deliver on the UI thread.
         */
        public AsyncTaskRunnable(AsyncWork work) {
            this.task = work;
            this.mainHandler = new Handler(Looper.getMainLooper());
        }

        @Override
        public void run() {
            // A throwing task still gets onPostResult(null), so the UI side always hears back once
            // per run.
            Object result = null;
            if (this.task != null) {
                try {
                    result = this.task.doInBackground();
                } catch (Exception e) {
                    LogUtils.logError("ThreadPoolUtils", "ThreadPoolUtils CallableWrapper Exception： " + e.toString());
                }
            }

            // result is reassigned above, so it is copied into a final-in-effect local that the
            // lambda can capture.
            Object postedResult = result;
            this.postToUi(() -> {
                AsyncTaskRunnable.this.deliverResult(postedResult);
            });
        }

        private void deliverResult(Object result) {
            if (task != null) {
                task.onPostResult(result);
            }
        }


        /**
         * Uses the referenced activity's runOnUiThread while it is alive, and otherwise posts to
         * the main-looper handler.
         */
        private void postToUi(Runnable r) {
            Activity activity = this.activityRef == null ? null :
                    (Activity) this.activityRef.get();
            if (activity != null) {
                activity.runOnUiThread(r);
            } else if (this.mainHandler != null) {
                this.mainHandler.post(r);
            }
        }
    }

    /**
     * Java class initialization creates the instance once, the first time getInstance touches this
     * holder.
     */
    private static abstract class InstanceHolder {
        private static final ThreadPoolManager instance = new ThreadPoolManager();

    }
}
