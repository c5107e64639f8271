/*
 * Default IDomainFrontingSwitcher that holds no state and passes both lookups (one host to a pair,
 * and the whole host-to-pair map) straight to DomainFrontingHelper's static methods.
 */
package sg.bigo.bigohttp.impl;

import android.util.Pair;

import java.util.Map;

import sg.bigo.bigohttp.domainfronting.DomainFrontingHelper;
import sg.bigo.bigohttp.domainfronting.IDomainFrontingSwitcher;

/** @hide */
public class DefaultDomainFrontingSwitcherImpl implements IDomainFrontingSwitcher {

    @Override
    public Pair<String, String> getDomainFrontingHost(String host) {
        return DomainFrontingHelper.getDomainFrontingHost(host);
    }

    @Override
    public Map<String, Pair<String, String>> getDomainFrontingHostMap() {
        return DomainFrontingHelper.getDomainFrontingHostMap();
    }
}
