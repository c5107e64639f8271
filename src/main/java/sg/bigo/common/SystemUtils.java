/*
 * Loads native libraries and reads the app's locale, both through AppUtils.getContext(). From API
 * 21 the system loader is tried first, with a forced ReLinker load as the fallback. Earlier
 * versions go straight to ReLinker, which also loads dependent libraries.
 */
package sg.bigo.common;

import android.content.res.Resources;
import android.os.Build;

import com.getkeepsafe.relinker.ReLinker;

import java.util.Locale;

public final class SystemUtils {

    public static final void loadLibrary(String libName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                System.loadLibrary(libName);
            } catch (UnsatisfiedLinkError t) {
                // A failed system load is retried through ReLinker in forced mode.
                reloadLibrary(libName);
            }
        } else {
            ReLinker.recursively().loadLibrary(AppUtils.getContext(), libName);
        }
    }

    public static final void reloadLibrary(String libName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ReLinker.force().loadLibrary(AppUtils.getContext(), libName);
        } else {
            ReLinker.force().recursively().loadLibrary(AppUtils.getContext(), libName);
        }
    }

    /**
     * 获取当前语言环境，取不到时为 Locale.US
     */
    public static Locale getLocale() {
        Resources res = AppUtils.getContext().getResources();
        if (res == null) {
            return Locale.US;
        } else {
            // A null configuration locale also falls back to Locale.US.
            Locale locale = res.getConfiguration().locale;
            return locale != null ? locale : Locale.US;
        }
    }
}
