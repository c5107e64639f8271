/*
 * Runs tasks on one shared thread pool, created on the first execute under a class lock.
 */
package sg.bigo.bigohttp.utils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpExecutor {
    private static ThreadPoolExecutor sExecutor;

    public static void execute(Runnable r) {
        ensureExecutorCreated();
        sExecutor.execute(r);
    }

    private static synchronized void ensureExecutorCreated() {
        if (sExecutor == null) {
            int count = Runtime.getRuntime().availableProcessors() - 1;
            // Core size clamps processors minus one to the range 2 to 4: 8 processors give 7,
            // which clamps to 4, with a maximum of 9.
            final int coreSize = Math.max(2, Math.min(count, 4));
            sExecutor = new ThreadPoolExecutor(coreSize, coreSize * 2 + 1, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
            // Idle core threads also exit after 10 seconds.
            sExecutor.allowCoreThreadTimeOut(true);
        }
    }
}
