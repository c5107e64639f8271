/*
 * Static logging facade that forwards to the ILogHelper installed by GlobalConfig.Builder.withLog
 * and silently drops messages while none is set. Each method reads the field once into a local, so
 * the null check and the call use the same helper even if it is replaced concurrently. The
 * overloads that take a Throwable flatten it into the message string.
 */
package sg.bigo.bigohttp;

import sg.bigo.bigohttp.helper.ILogHelper;

public class Log {
    private static ILogHelper logHelper;

    static void setLogHelper(ILogHelper helper) {
        logHelper = helper;
    }

    public static void i(String tag, String msg) {
        ILogHelper helper = logHelper;
        if (helper != null) {
            helper.i(tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        ILogHelper helper = logHelper;
        if (helper != null) {
            helper.v(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        ILogHelper helper = logHelper;
        if (helper != null) {
            helper.w(tag, msg);
        }
    }

    public static void w(String tag, String msg, Throwable e) {
        ILogHelper helper = logHelper;
        if (helper != null) {
            helper.w(tag, combine(msg, e));
        }
    }

    public static void d(String tag, String msg) {
        ILogHelper helper = logHelper;
        if (helper != null) {
            helper.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        ILogHelper helper = logHelper;
        if (helper != null) {
            helper.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable e) {
        ILogHelper helper = logHelper;
        if (helper != null) {
            helper.e(tag, combine(msg, e));
        }
    }

    /**
     * Appends Android's stack trace text after a newline, e.g. "failed" plus an exception becomes
     * "failed\n" followed by the trace.
     */
    private static String combine(String msg, Throwable e) {
        return msg + "\n" + android.util.Log.getStackTraceString(e);
    }
}
