/*
 * Callback told whether the network link is connected after it changes.
 */
package sg.bigo.bigohttp.dns;

public interface LinkStateChangeObserver {
    void onLinkStateChanged(boolean isConnected);
}
