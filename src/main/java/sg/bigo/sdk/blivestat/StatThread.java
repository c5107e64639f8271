/*
 * A shared pool of two scheduled threads runs background statistics work. post queues a task with
 * zero delay, postDelay waits the given number of milliseconds, and cancel stops a pending or
 * running task.
 */
package sg.bigo.sdk.blivestat;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class StatThread {

    private static ScheduledExecutorService sStatExecutor = Executors.newScheduledThreadPool(2);

    public static ScheduledFuture post(Runnable task) {
        return sStatExecutor.schedule(task, 0, TimeUnit.MILLISECONDS);
    }

    public static ScheduledFuture postDelay(Runnable task, long delay) {
        return sStatExecutor.schedule(task, delay, TimeUnit.MILLISECONDS);
    }

    public static void cancel(ScheduledFuture future) {
        // Null, already cancelled and finished futures are skipped; cancel(true) also interrupts a
        // task that is running.
        boolean isAvailable = future != null && !future.isCancelled() && !future.isDone();
        if (isAvailable) {
            future.cancel(true);
        }
    }
}
