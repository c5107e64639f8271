/*
 * Static bridge between the DNS code and the global configuration returned by
 * ConfigWrapper.getConfig(). Each method reads the config at call time and degrades quietly when
 * it or its DNS parts are absent: listener calls are skipped, host getters return fresh empty
 * collections, fetching and link observation do nothing, and the process check defaults to true.
 * fetchDns feeds server results into the HttpDnsCache singleton.
 */
package sg.bigo.bigohttp.dns;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import sg.bigo.bigohttp.ConfigWrapper;
import sg.bigo.bigohttp.GlobalConfig;

class DnsConfigHelper {

    static void onDnsResolveResult(String host, @Nullable List<InetAddress> fromCache,
            @Nullable List<InetAddress> fromDnsServer) {
        GlobalConfig config = ConfigWrapper.getConfig();
        if (null == config) {
            return;
        }

        DnsEventListener dnsEventListener = config.getDnsListener();
        if (null != dnsEventListener) {
            dnsEventListener.onDnsResolveResult(host, fromCache, fromDnsServer);
        }
    }

    static void onLinkdDnsResolveDiffFromSystem(String host, List<InetAddress> diffLinkd,
            List<InetAddress> diffSystem) {
        GlobalConfig config = ConfigWrapper.getConfig();
        if (null == config) {
            return;
        }

        DnsEventListener dnsEventListener = config.getDnsListener();
        if (null != dnsEventListener) {
            dnsEventListener.onLinkdDnsResolveDiffFromSystem(host, diffLinkd, diffSystem);
        }
    }

    /**
     * With no config the caller gets a new empty set or map it may modify; otherwise it gets
     * whatever collection IDnsConfig returns.
     */
    static Set<String> getKnowHostForDNS() {
        GlobalConfig config = ConfigWrapper.getConfig();
        if (null == config) {
            return new HashSet<>();
        }

        IDnsConfig dnsConfig = config.dnsConfig();
        if (dnsConfig == null) {
            return new HashSet<>();
        }
        return dnsConfig.getKnowHostForDNS();
    }

    static HashMap<String, String> getHardCodeDNSMap() {
        GlobalConfig config = ConfigWrapper.getConfig();
        if (null == config) {
            return new HashMap<>();
        }

        IDnsConfig dnsConfig = config.dnsConfig();
        if (dnsConfig == null) {
            return new HashMap<>();
        }
        return dnsConfig.getHardCodeDNSMap();
    }

    static Set<String> getPrefetchDNSHost() {
        GlobalConfig config = ConfigWrapper.getConfig();
        if (null == config) {
            return new HashSet<>();
        }

        IDnsConfig dnsConfig = config.dnsConfig();
        if (dnsConfig == null) {
            return new HashSet<>();
        }
        return dnsConfig.getPrefetchDNSHost();
    }

    static void fetchDns() {
        final GlobalConfig config = ConfigWrapper.getConfig();
        if (null == config) {
            return;
        }
        DNSFetcher fetcher = config.dnsFetcher();
        if (fetcher == null) return;
        // Asks the fetcher about every host name stored in this process's shared preferences; the
        // callback re-reads dnsConfig when it runs, so if that returns null by then the fetched
        // data is dropped.
        fetcher.fetch(HttpDnsCacheUtils.getAllHostNames(HttpDnsCacheUtils.getSharedPreferencesForProcess()),
            new DNSFetchCallback() {
                @Override
                public void onSuccess(@NonNull Map<String, ArrayList<Integer>> data) {
                    IDnsConfig dnsConfig = config.dnsConfig();
                    if (dnsConfig == null) return;
                    // Stores the result together with the client IP that the DNS config reports at
                    // callback time, not at fetch time.
                    HttpDnsCache.getInstance()
                        .fetchHostDnsResultFromServerSuccess(data, dnsConfig.getClientIp());
                }
            });
    }

    static void observeLink(LinkStateChangeObserver observer) {
        GlobalConfig config = ConfigWrapper.getConfig();
        if (null == config) {
            return;
        }
        DNSFetcher fetcher = config.dnsFetcher();
        if (fetcher == null) return;
        fetcher.observeLink(observer);
    }

    static boolean isUIProcess() {
        GlobalConfig config = ConfigWrapper.getConfig();
        if (null == config) {
            return true;
        }
        IDnsConfig dnsConfig = config.dnsConfig();
        String processName;
        // Returns true when no process name is known; a name containing a colon, such as
        // app:worker, is treated as a secondary process and gives false, while app gives true.
        if (dnsConfig == null || (processName = dnsConfig.getProcessName()) == null) {
            return true;
        }
        return !processName.contains(":");
    }

}
