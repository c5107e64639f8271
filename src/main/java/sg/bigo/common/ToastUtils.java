/*
 * Toasts go through runOnMain, which runs them inline when already on the main thread and
 * otherwise posts them to a main-looper handler.
 */
package sg.bigo.common;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows toasts on the main thread, whichever thread asks.
 */
public class ToastUtils {
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static void showToast(CharSequence text) {
        runOnMain(() -> Toast.makeText(AppUtils.getContext(), text, Toast.LENGTH_SHORT).show());
    }

    public static void showToast(Toast toast) {
        runOnMain(toast::show);
    }

    private static void runOnMain(Runnable r) {
        // Running inline on the main thread keeps the toast in call order instead of deferring it
        // behind queued messages.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            sMainHandler.post(r);
        }
    }
}
