/*
 * Process-wide pool that runs Runnables off the caller's thread, held by a lazily created
 * singleton. execute hands tasks to a fixed set of ten workers backed by an unbounded
 * LinkedBlockingQueue, and remove can pull back a task that is still queued. Workers come from
 * DefaultThreadFactory with numbered names, CustomThreadPoolExecutor logs each run before and
 * after, and DefaultAbortPolicy logs and drops rejected tasks instead of throwing.
 */
package com.mivaro.mobile.epa.kits.toolbox;

import android.os.SystemClock;

import com.mivaro.mobile.epa.kits.utils.LogUtils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程池管理单例类
 * 该线程池会一直存在并会常驻缓存线程,除非执行CustomThreadPoolManager.getInstance().executor.shutdown()
 * activity.finish()时即使线程池未执行完毕,但activity回收时,线程池不会结束
 */
public class CustomThreadPoolManager {

    private static final String TAG = "CTPManager";
    /**
     * Used for both core and maximum size, so at most ten tasks run at once and the rest wait in
     * the queue.
     */
    private static final int DEFAULT_POOL_SIZE = 10;
    private static final String THREAD_NAME = "snf-pool-";
    /**
     * Volatile so the double-checked locking in getInstance cannot publish a partly built manager
     * to another thread.
     */
    private static volatile CustomThreadPoolManager mInstance;
    private TimeUnit unit;
    private int corePoolSize;
    private int maximumPoolSize;
    private long keepAliveTime;
    private ThreadPoolExecutor executor;

    private CustomThreadPoolManager() {
        keepAliveTime = 1;
        unit = TimeUnit.MINUTES;
        corePoolSize = DEFAULT_POOL_SIZE;
        maximumPoolSize = corePoolSize;
        // With core equal to maximum no thread is ever beyond the core count for the keep-alive to
        // retire, and the unbounded queue means rejection happens essentially only after shutdown.
        executor = new CustomThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, new LinkedBlockingQueue<Runnable>(), new DefaultThreadFactory(5, THREAD_NAME), new DefaultAbortPolicy());
    }

    public static CustomThreadPoolManager getInstance() {
        if (mInstance == null) {
            synchronized (CustomThreadPoolManager.class) {
                if (mInstance == null) {
                    mInstance = new CustomThreadPoolManager();
                }

            }
        }
        return mInstance;
    }

    public synchronized void execute(Runnable runnable) {
        if (executor == null) {
            // Builds a fresh pool when the field is null; the method is synchronized so two
            // callers cannot both build one.
            executor = new CustomThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new DefaultThreadFactory(5, THREAD_NAME), new DefaultAbortPolicy());
        }
        // Null runnables are skipped here, whereas ThreadPoolExecutor.execute would throw
        // NullPointerException for them.
        if (runnable != null) {
            executor.execute(runnable);
        }
    }

    /**
     * Succeeds only while the task is still waiting in the queue; a task that is already running
     * is not stopped.
     */
    public void remove(Runnable mRunnable) {
        if (mRunnable != null && executor != null) {
            executor.remove(mRunnable);
        }
    }

    /**
     * The static poolNumber is shared by every factory, so each factory gets its own prefix, e.g.
     * the first names its threads snf-pool-1-thread-1, snf-pool-1-thread-2 and so on.
     */
    static class DefaultThreadFactory implements ThreadFactory {
        private static final AtomicInteger poolNumber = new AtomicInteger(1);
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final ThreadGroup group;
        private final String namePrefix;
        private final int threadPriority;

        DefaultThreadFactory(int priority, String threadName) {
            threadPriority = priority;
            group = Thread.currentThread().getThreadGroup();
            namePrefix = threadName + poolNumber.getAndIncrement() + "-thread-";
        }

        @Override
        public Thread newThread(Runnable runnable) {
            // A stack size of 0 lets the platform choose; new threads inherit daemon status from
            // their creator, so it is reset to non-daemon.
            Thread thread = new Thread(group, runnable, namePrefix + threadNumber.getAndIncrement(), 0);
            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }
            thread.setPriority(threadPriority);
            return thread;
        }
    }

    class CustomThreadPoolExecutor extends ThreadPoolExecutor {

        public CustomThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
            super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
        }

        public CustomThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
            super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
        }

        public CustomThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, RejectedExecutionHandler handler) {
            super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, handler);
        }

        public CustomThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory, RejectedExecutionHandler handler) {
            super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
        }

        /**
         * The runnable's hashCode, or -1 when absent, ties this log line to the matching
         * afterExecute line, and the two elapsedRealtime values give the run time.
         */
        @Override
        protected void beforeExecute(Thread t, Runnable r) {
            if (t != null) {
                String name = t.getName();
                long hashCode = -1;
                if (r != null) {
                    hashCode = r.hashCode();
                }
                LogUtils.i(TAG, "hashCode:" + hashCode + " name:" + name + " beforeExecute_time:" + SystemClock.elapsedRealtime());
            } else {
                LogUtils.i(TAG, "beforeExecute t is null");
            }
            super.beforeExecute(t, r);
        }

        @Override
        protected void afterExecute(Runnable r, Throwable t) {
            // t is the exception that ended the task, or null when it completed normally.
            if (r != null) {
                LogUtils.i(TAG, "hashCode:" + r.hashCode() + " msg:" + (t != null ? t.getMessage() : "no Throwable") + " afterExecute_time:" + SystemClock.elapsedRealtime());
            } else {
                LogUtils.i(TAG, "afterExecute t is null");
            }
            super.afterExecute(r, t);
        }

        @Override
        protected void terminated() {
            LogUtils.i(TAG, "terminated");
            super.terminated();
        }
    }

    /**
     * Lets AbortPolicy throw, then catches its RejectedExecutionException, so a rejected task is
     * only logged and the caller of execute sees no exception.
     */
    class DefaultAbortPolicy extends ThreadPoolExecutor.AbortPolicy {

        public DefaultAbortPolicy() {
        }

        @Override
        public void rejectedExecution(Runnable runnable, ThreadPoolExecutor executor) {
            try {
                super.rejectedExecution(runnable, executor);
            } catch (RejectedExecutionException exception) {
                LogUtils.e(TAG, "rejectedExecution", exception);
            }
        }
    }
}
