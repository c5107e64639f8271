/*
 * Source of fronting mappings: the whole host map, or the pair of URL host and Host header for one
 * host.
 */
package sg.bigo.bigohttp.domainfronting;

import android.util.Pair;

import java.util.Map;

public interface IDomainFrontingSwitcher {
    Map<String, Pair<String, String>> getDomainFrontingHostMap();
    Pair<String, String> getDomainFrontingHost(String preHost);
}
