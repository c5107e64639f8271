package sg.bigo.sdk.blivestat.log;

/**
 * Receives the stats SDK's log lines, one method per level.
 */
public interface IStatLog {
    void d(String tag, String msg);

    void i(String tag, String msg);

    void w(String tag, String msg);

    void e(String tag, String msg);
}
