/*
 * Lazily builds process-wide executors, one per kind of work: a main-thread poster, fixed IO and
 * network pools, a cached worker pool, a CPU-sized background pool, a single-thread scheduler and
 * an inline executor. Each ensure method builds its executor at most once under this object's
 * lock. The public getters call it only while the field is still null, then read the field back.
 * getExecutorByTaskType reaches the same fields through ensureCreated, and the inline executor
 * hands deeply nested work to the background pool.
 */
package com.elretor.gamesdk.common.concurrent

import android.os.Handler
import android.os.Looper
import com.elretor.game.common.util.DeviceUtil
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Global executor pools for the whole application.
 */
object AppExecutors {

    /**
     * Java thread priority for threads of the named pools; on the 1 to 10 scale it is below
     * Thread.NORM_PRIORITY (5).
     */
    private const val THREAD_BACKGROUND_PRIORITY = 3
    private const val TAG = "AppExecutors"


    //< 异步任务专用线程（可根据CPU核心数进行调节）
    private var backgroundService: ExecutorService? = null
    //< 后台网络访问
    private var networkService: ExecutorService? = null
    //< 后台IO专用的线程池
    private var ioService: ExecutorService? = null
    //< UI 线程的执行器
    private var uiExecutor: Executor? = null
    //< worker 线程池
    private var workerService: ExecutorService? = null
    //< 定时任务线程池
    private var scheduledService: ScheduledExecutorService? = null
    //< 立即执行器
    private var immediateExecutor: Executor? = null
    //< 后台核数
    private var bgCoreCount: Int = 0
        get() {
            // Zero means not yet computed; because the result is at least 2, it is computed once
            // and then cached.
            if (field != 0) return field

            val count = DeviceUtil.numberOfCPUCores
            // Clamps to the range 2..4: 1 core gives 2, 3 cores give 3, and 8 cores give 4.
            field = minOf(if (count < 2) 2 else count,4)
            return field
        }

    /**
     * The null check and the assignment both happen inside synchronized(this), so concurrent first
     * calls build only one executor.
     */
    internal fun ensureUIExecutorCreated() {
        synchronized(this) {
            if (uiExecutor == null) {
                uiExecutor = UIThreadExecutor()
            }
        }
    }

    internal fun ensureBackgroundExecutorCreated() {
        synchronized(this) {
            if (backgroundService == null) {
                val maxCPU = DeviceUtil.numberOfCPUCores
                val coreCount = bgCoreCount
                // Core size is bgCoreCount, maximum is the CPU count plus 2, and idle extra
                // threads end after 10 seconds; with an unbounded LinkedBlockingQueue, tasks queue
                // once the core threads are busy rather than starting extra threads.
                backgroundService = ThreadPoolExecutor(
                    coreCount,
                    maxCPU + 2,
                    10,
                    TimeUnit.SECONDS,
                    LinkedBlockingQueue<Runnable>(),
                    NamedThreadFactory("global-background-thread", THREAD_BACKGROUND_PRIORITY)
                )
            }
        }
    }

    internal fun ensureIOExecutorCreated() {
        synchronized(this) {
            if (ioService == null) {
                // Two threads; further tasks wait in the pool's unbounded queue.
                ioService =
                    Executors.newFixedThreadPool(2, NamedThreadFactory("global-io-thread", THREAD_BACKGROUND_PRIORITY))
            }
        }
    }

    internal fun ensureNetworkExecutorCreated() {
        synchronized(this) {
            if (networkService == null) {
                // Three threads; further tasks wait in the pool's unbounded queue.
                networkService =
                    Executors.newFixedThreadPool(3, NamedThreadFactory("global-network-thread", THREAD_BACKGROUND_PRIORITY))
            }
        }
    }

    internal fun ensureWorkerExecutorCreated() {
        synchronized(this) {
            if (workerService == null) {
                // Creates threads on demand with no upper bound, reuses idle ones, and ends
                // threads idle for 60 seconds.
                workerService = Executors.newCachedThreadPool(NamedThreadFactory("global-worker-thread", THREAD_BACKGROUND_PRIORITY))
            }
        }
    }

    internal fun ensureScheduledExecutorCreated() {
        synchronized(this) {
            if (scheduledService == null) {
                // Uses the default thread factory, so its thread keeps the default name and
                // priority.
                scheduledService = Executors.newSingleThreadScheduledExecutor()
            }
        }
    }

    internal fun ensureImmediateExecutorCreated() {
        synchronized(this) {
            if (immediateExecutor == null) {
                immediateExecutor = ImmediateExecutor()
            }
        }
    }

    // Reads the field again after creation so the first call returns the new executor
    private fun <T> ensureCreated(get: () -> T?, create: () -> Unit) : T{
        // First call runs create, then reads again; a still-null result throws
        // NullPointerException instead of returning null.
        if (get() == null) create()
        return get() ?: throw NullPointerException()
    }

    /**
     * @param taskType 任务类型 [TaskType]
     * @return 获取对应类型的执行器
     */
    fun getExecutorByTaskType(taskType: TaskType): Executor {
         // Each branch builds its executor on first use and returns the same instance afterwards.
         return when (taskType) {
            TaskType.UI -> ensureCreated({ uiExecutor }) { ensureUIExecutorCreated() }
            TaskType.IO -> ensureCreated({ ioService }) { ensureIOExecutorCreated() }
            TaskType.BACKGROUND -> ensureCreated({ backgroundService }) { ensureBackgroundExecutorCreated() }
            TaskType.WORK -> ensureCreated({ workerService }) { ensureWorkerExecutorCreated() }
            TaskType.NETWORK -> ensureCreated({ networkService }) { ensureNetworkExecutorCreated() }
            TaskType.SCHEDULED -> ensureCreated({ scheduledService }) { ensureScheduledExecutorCreated() }
            TaskType.IMMEDIATE -> ensureCreated({ immediateExecutor }) {ensureImmediateExecutorCreated() }
        }
    }

    /**
     * 获取 UI 主线程的Executor
     */
    fun uiExecutor(): Executor {
        // Checks before locking so later calls skip synchronization; the !! relies on the ensure
        // call having assigned the field.
        if (uiExecutor == null) {
            ensureUIExecutorCreated()
        }
        return uiExecutor!!
    }


    fun workerExecutor(): ExecutorService {
        if (workerService == null) {
            ensureWorkerExecutorCreated()
        }
        return workerService!!
    }


    fun backgroundExecutor(): ExecutorService {
        if (backgroundService == null) {
            ensureBackgroundExecutorCreated()
        }
        return backgroundService!!
    }

    fun ioExecutor(): ExecutorService {
        if (ioService == null) {
            ensureIOExecutorCreated()
        }
        return ioService!!
    }


    fun networkExecutor(): ExecutorService {
        if (networkService == null) {
            ensureNetworkExecutorCreated()
        }
        return networkService!!
    }


    //< 保证所有的任务均在main线程执行完毕
    private class UIThreadExecutor: Executor  {

        override fun execute(command: Runnable) {
            // A new main-looper Handler on each call; post queues the command, so it runs later on
            // the main thread even when called from it.
            Handler(Looper.getMainLooper()).post(command)
        }
    }


    private class ImmediateExecutor : Executor {

        /**
         * Per-thread count of nested execute calls; null means the thread is not inside execute.
         */
        private val executionDepth = ThreadLocal<Int?>()

        private fun incrementDepth(): Int {
            var result = executionDepth.get()
            // The first call on a thread goes from null to 1; a call made from inside that command
            // goes from 1 to 2.
            result = if (result == null) 1 else result + 1
            executionDepth.set(result)
            return executionDepth.get() ?: 0
        }

        private fun decrementDepth(): Int {
            val result = (executionDepth.get() ?: 0) - 1
            // Removing at zero leaves no ThreadLocal entry on the thread once the outermost call
            // returns.
            if (result == 0) {
                executionDepth.remove()
            } else {
                executionDepth.set(result)
            }
            return result
        }

        override fun execute(command: Runnable) {
            val referenceDepth = incrementDepth()
            try {
                // Runs inline on the caller's thread up to depth 15; the 16th nested call goes to
                // the background pool, whose thread starts with its own depth count.
                if (referenceDepth <= MAX_DEPTH) {
                    command.run()
                } else {
                    val bgExecutor = getExecutorByTaskType(TaskType.BACKGROUND)
                    bgExecutor.execute(command)
                }
            } finally {
                // Restores the depth even when command throws, and right after a handoff, so the
                // count matches the real nesting.
                decrementDepth()
            }
        }

        companion object {
            // Re-entrant calls nested deeper than this are handed to the background executor.
            private const val MAX_DEPTH = 15
        }
    }
}
