/*
 * Gates debug logging behind a static switch: i() forwards to StatLog.d under a fixed tag only
 * after setOpenAllLog(true).
 */
package sg.bigo.sdk.blivestat.utils;

import sg.bigo.sdk.blivestat.log.StatLog;

public final class InternalLog {
    private static final String TAG = "BLiveStatisSDK";

    private static boolean sOpenAllLog;

    public static void setOpenAllLog(boolean open) {
        sOpenAllLog = open;
    }

    public static boolean canLog() {
        return sOpenAllLog;
    }

    public static void i(String msg) {
        if (sOpenAllLog) StatLog.d(TAG, msg);
    }
}
