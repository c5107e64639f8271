/*
 * Maps a current host to the host requests should use instead.
 */
package sg.bigo.bigohttp.hostreplace;

/** @hide */
public interface IHostSwitcher {
    String getNewHost(String curHost);
}
