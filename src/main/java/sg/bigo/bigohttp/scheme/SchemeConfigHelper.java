/*
 * Looks up a configured port for a scheme and host pair from the map that the global config's
 * scheme change helper supplies, returning -1 when none is listed.
 */
package sg.bigo.bigohttp.scheme;

import java.util.HashMap;

import sg.bigo.bigohttp.BigoHttpClient;
import sg.bigo.bigohttp.ConfigWrapper;
import sg.bigo.bigohttp.GlobalConfig;
import sg.bigo.bigohttp.Log;
import sg.bigo.bigohttp.helper.ISchemeChangeHelper;

class SchemeConfigHelper {

    static int getPort(String scheme, String host) {
        int port = -1;
        String hostUrl = scheme + "://" + host;
        Integer portInt = getKnowHostPortMap().get(hostUrl);
        if (portInt != null) {
            port = portInt;
        }
        Log.d(BigoHttpClient.XLOG_TAG, "getPort, " + hostUrl + ", port=" + port);
        return port;
    }

    private static HashMap<String, Integer> getKnowHostPortMap() {
        ISchemeChangeHelper schemeChangeHelper = null;
        GlobalConfig config = ConfigWrapper.getConfig();
        if (config != null) {
            schemeChangeHelper = config.getSchemeChangeHelper();
        }
        if (schemeChangeHelper != null) {
            return schemeChangeHelper.getKnowHostPortMap();
        }
        // With no config or helper the map is empty and every lookup yields -1.
        return new HashMap<>();
    }
}
