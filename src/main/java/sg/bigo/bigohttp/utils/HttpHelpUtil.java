/*
 * Reports whether an exception's message contains "Canceled"; a null exception or message counts
 * as not canceled.
 */
package sg.bigo.bigohttp.utils;

public class HttpHelpUtil {
    public static boolean isCanceled(Exception e) {
        String errMsg = "";
        if (e != null && e.getMessage() != null) {
            errMsg = e.getMessage();
        }

        return errMsg.contains("Canceled");
    }
}
