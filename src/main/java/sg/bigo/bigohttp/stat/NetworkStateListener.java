/*
 * Callback that receives the connected state whenever NetworkReceiver detects a change.
 */
package sg.bigo.bigohttp.stat;

public interface NetworkStateListener {
    void onNetworkStateChanged(boolean isConnected);
}
