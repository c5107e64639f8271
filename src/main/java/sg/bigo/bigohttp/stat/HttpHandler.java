/*
 * Lazily creates one shared background thread named http-other and a Handler on its looper;
 * collector aggregation and flush tasks are posted here and run one at a time in posting order.
 */
package sg.bigo.bigohttp.stat;

import android.os.Handler;
import android.os.HandlerThread;

public class HttpHandler {

    private static Handler sHttpStatHandler;
    private static HandlerThread sHttpStatThread;

    /**
     * Synchronized so that concurrent first calls start only one thread; getLooper blocks until
     * the started HandlerThread has prepared its looper, so the Handler is never built on a null
     * looper.
     */
    public static synchronized Handler get() {
        if (sHttpStatThread == null) {
            sHttpStatThread = new HandlerThread("http-other");
            sHttpStatThread.start();
        }

        if (sHttpStatHandler == null) {
            sHttpStatHandler = new Handler(sHttpStatThread.getLooper());
        }

        return sHttpStatHandler;
    }
}
