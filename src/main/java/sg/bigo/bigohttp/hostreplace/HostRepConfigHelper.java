/*
 * Bridges host replacement to the global config. It looks up the configured IHostSwitcher for a
 * new host and forwards replacement events to the configured listener, and does nothing when the
 * config or the needed member is absent.
 */
package sg.bigo.bigohttp.hostreplace;

import sg.bigo.bigohttp.ConfigWrapper;
import sg.bigo.bigohttp.GlobalConfig;

/** @hide */
class HostRepConfigHelper {

    static void onUrlReplaceHappen(String origUrl, String replacedUrl) {
        GlobalConfig config = ConfigWrapper.getConfig();
        if (config == null) {
            return;
        }
        HostReplaceEventListener listener = config.getHostReplaceListener();
        if (listener == null) {
            return;
        }
        listener.onUrlReplaceHappen(origUrl, replacedUrl);
    }

    static String getNewHost(String host) {
        GlobalConfig config = ConfigWrapper.getConfig();
        if (config != null) {
            IHostSwitcher switcher = config.hostSwitcher();
            if (switcher != null) {
                return switcher.getNewHost(host);
            }
        }

        // Returns an empty string, not the input host, when there is no config or switcher;
        // canReplace rejects empty values, so no replacement happens.
        return "";
    }
}
