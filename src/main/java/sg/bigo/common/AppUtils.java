package sg.bigo.common;

import android.content.pm.ApplicationInfo;

/**
 * The application context shared with sg.bigo.bigohttp.utils.AppUtils (one context under both
 * names), plus whether the app is a debug build.
 */
public class AppUtils extends sg.bigo.bigohttp.utils.AppUtils {

    public static boolean isDebug() {
        return getContext() != null
                && (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
