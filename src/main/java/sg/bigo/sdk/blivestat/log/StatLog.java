/*
 * Each level method copies sStatLog into a local before the null check. A concurrent
 * setStatLog(null) therefore cannot make the call land on null between the check and the use.
 */
package sg.bigo.sdk.blivestat.log;

/**
 * Forwards to the logger set by BLiveStatisSDK.setLogImpl. With no logger, every call is dropped.
 */
public class StatLog {
    private static IStatLog sStatLog;

    public static void setStatLog(IStatLog statLog) {
        sStatLog = statLog;
    }

    public static void d(String tag, String msg) {
        IStatLog log = sStatLog;
        if (log != null) {
            // String.valueOf turns a null message into the text "null", so the installed logger
            // never receives a null message.
            log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        IStatLog log = sStatLog;
        if (log != null) {
            log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        IStatLog log = sStatLog;
        if (log != null) {
            log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        IStatLog log = sStatLog;
        if (log != null) {
            log.e(tag, String.valueOf(msg));
        }
    }
}
