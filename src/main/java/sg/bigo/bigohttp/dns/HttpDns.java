/*
 * An OkHttp Dns that answers lookups from the HttpDnsCache singleton first and falls back to the
 * system resolver, reporting each outcome through DnsConfigHelper to any configured listener.
 */
package sg.bigo.bigohttp.dns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dns;

import sg.bigo.bigohttp.BigoHttpClient;
import sg.bigo.bigohttp.Log;

public class HttpDns implements Dns {
    private static final String TAG = "HttpDns";

    private static final Dns SYSTEM = Dns.SYSTEM;

    private HttpDnsCache mDnsCache;

    public HttpDns() {
        mDnsCache = HttpDnsCache.getInstance();
    }

    @Override
    public List<InetAddress> lookup(String host) throws UnknownHostException {

        List<InetAddress> fromDnsCache;

        fromDnsCache = mDnsCache.lookupFromCache(host);
        Log.d(TAG, "lookup:" + host + " from my cache:" + (null == fromDnsCache ? "null" : fromDnsCache.toString()));

        // An empty cached list counts as a miss, so the system resolver is tried.
        if (null != fromDnsCache && fromDnsCache.size() > 0) {
            DnsConfigHelper.onDnsResolveResult(host, fromDnsCache, null);
            return fromDnsCache;
        }
        // 若没有缓存执行系统DNS 解析
        List<InetAddress> fromSystem;
        // Resolver failures are swallowed: an UnknownHostException or SecurityException ends in an
        // empty list being returned instead of an exception reaching the caller.
        try {
            fromSystem = SYSTEM.lookup(host);
        } catch (UnknownHostException | SecurityException e) {
            e.printStackTrace();
            fromSystem = null;
        }

        if (fromSystem == null) {
            fromSystem = new ArrayList<>();
            Log.e(BigoHttpClient.XLOG_TAG, "DNS result empty: " + host);
        }
        DnsConfigHelper.onDnsResolveResult(host, null, fromSystem);
        return fromSystem;
    }
}
