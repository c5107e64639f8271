/*
 * Logging sink with one tag-and-message method per severity, verbose through error.
 */
package sg.bigo.bigohttp.helper;

/** @hide */
public interface ILogHelper {
    void v(String tag, String msg);

    void i(String tag, String msg);

    void d(String tag, String msg);

    void w(String tag, String msg);

    void e(String tag, String msg);
}
