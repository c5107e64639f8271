/*
 * Holds the app Context set by init; getContext returns null until init runs.
 */
package sg.bigo.bigohttp.utils;

import android.content.Context;

public class AppUtils {
    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    public static void init(Context context) {
        sContext = context;
    }
}
