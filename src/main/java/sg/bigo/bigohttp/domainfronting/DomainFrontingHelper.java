/*
 * Holds one process-wide map from host to fronting pair and forwards fronting events to the
 * listener in the global config. Each pair holds the host to put into the URL and the value for
 * the Host header. setFrontingDomainHost replaces the map outright, including with null. The add
 * methods create the map on first use and merge entries into it, so a key that is added again
 * overwrites its earlier pair.
 */
package sg.bigo.bigohttp.domainfronting;

import android.text.TextUtils;
import android.util.Pair;

import java.util.HashMap;

import sg.bigo.bigohttp.ConfigWrapper;
import sg.bigo.bigohttp.GlobalConfig;

public class DomainFrontingHelper {
    private static final String TAG = "DomainFrontingHelper";
    /**
     * Null until it is set or first added to. Lookups return null while it is null.
     */
    private static HashMap<String, Pair<String, String>> domainFrontingHostMap;

    // host -> (url host replacement, Host header)
    public static Pair<String, String> getDomainFrontingHost(String host) {
        if (domainFrontingHostMap != null && !TextUtils.isEmpty(host)) {
            return domainFrontingHostMap.get(host);
        }
        return null;
    }

    public static HashMap<String, Pair<String, String>> getDomainFrontingHostMap() {
        return domainFrontingHostMap;
    }

    public static void setFrontingDomainHost(HashMap<String, Pair<String, String>> domainFrontingMap) {
        domainFrontingHostMap = domainFrontingMap;
    }

    /**
     * A null argument is ignored rather than clearing the map.
     */
    public static void addFrontingDomainHosts(HashMap<String, Pair<String, String>> domainFrontingMap) {
        if (domainFrontingMap != null) {
            if (domainFrontingHostMap == null) {
                domainFrontingHostMap = new HashMap<>();
            }
            domainFrontingHostMap.putAll(domainFrontingMap);
        }
    }

    public static void addFrontingDomainHost(String host, Pair<String, String> cacheFronting) {
        if (!TextUtils.isEmpty(host) && cacheFronting != null) {
            if (domainFrontingHostMap == null) {
                domainFrontingHostMap = new HashMap<>();
            }
            domainFrontingHostMap.put(host, cacheFronting);
        }
    }

    /**
     * Returns quietly when there is no config or no listener, so callers never need to check for
     * either.
     */
    public static void onDomainFrontingHappen(String newUrl, String oriUrl, String frontHost) {
        GlobalConfig globalConfig = ConfigWrapper.getConfig();
        if (globalConfig == null) {
            return;
        }
        DomainFrontingEventListener domainFrontingEventListener = globalConfig.getDomainFrontingEventListener();
        if (domainFrontingEventListener == null) {
            return;
        }
        domainFrontingEventListener.onDomainFrontingHappen(newUrl, oriUrl, frontHost);
    }
}
