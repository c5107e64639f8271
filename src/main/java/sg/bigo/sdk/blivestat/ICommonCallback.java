package sg.bigo.sdk.blivestat;

/**
 * Called once an asynchronous setting has been applied.
 */
public interface ICommonCallback {
    void onCallback();
}
