/*
 * Provides one shared thread pool that the HTTP code uses both for request tasks and for plain
 * runnables. The thread factory, the bounded queue and the executor are built once when the class
 * loads, and every caller of getAsyncTaskExecutor gets that same executor.
 */
package com.duowan.supersdk.http;

import com.duowan.supersdk.util.LogUtil;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class CustomExecutor {
    private static final int CORE_POOL_SIZE = 5;
    private static final int MAXIMUM_POOL_SIZE = 16;
    /**
     * Seconds an idle thread above the five core threads waits for work before it ends.
     */
    private static final int KEEP_ALIVE = 3;

    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        // The counter starts at 1 and is atomic because threads may be created from several
        // submitting threads at once.
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "GameCenter AsyncTask #" + mCount.getAndIncrement());
            String threadName = thread.getName();
            LogUtil.debug(CustomExecutor.class, "创建新线程：" + threadName);
            return thread;
        }
    };

    /**
     * Holds up to 20 waiting tasks: once 5 threads are busy, tasks queue here, and the pool grows
     * toward 16 threads only when the queue is full. With 16 running and 20 queued, the 37th task
     * is refused with the executor's default RejectedExecutionException.
     */
    private static final BlockingQueue<Runnable> sPoolWorkQueue =
            new LinkedBlockingQueue<Runnable>(20);

    /**
     * An {@link ExecutorService} that can be used to execute tasks in parallel.
     */
    private static final ExecutorService THREAD_POOL_EXECUTOR
            = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
            TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);

    public static final ExecutorService getAsyncTaskExecutor() {
        return THREAD_POOL_EXECUTOR;
    }

}
