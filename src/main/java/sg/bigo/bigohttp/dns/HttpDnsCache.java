/*
 * Resolves host names to IP address lists for the HTTP stack by combining four sources: front and
 * back caches filled from a server response and persisted in SharedPreferences, a short-lived LRU
 * of system DNS results, and a built-in host table. The single instance loads the persisted caches
 * lazily on the first lookup. Each lookup checks the age of the server caches and may schedule a
 * background fetch through DnsConfigHelper, whose result arrives in
 * fetchHostDnsResultFromServerSuccess and replaces the caches. How sources are merged depends on
 * the static strategy type. Each lookup also records per-source results in a shared static
 * DNSStatResult and reports, at most once per interval per host, when server addresses disagree
 * with system ones.
 */
package sg.bigo.bigohttp.dns;

import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.collection.LruCache;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import sg.bigo.bigohttp.ConfigWrapper;
import sg.bigo.bigohttp.Log;
import sg.bigo.bigohttp.stat.HttpHandler;
import sg.bigo.bigohttp.utils.HttpExecutor;
import sg.bigo.bigohttp.utils.IPConvertUtils;

public class HttpDnsCache {
    private final int SYS_CACHE_CAPACITY = 30;
    /**
     * These limits are static and not final, so they apply to every instance. The server caches
     * count as stale 10 minutes after mFetchedTime, and a new fetch is attempted at most once
     * every 3 minutes.
     */
    private static int CACHE_EXPIRE_TIME = 10 * 60 * 1000;//in m's, 10min
    private static int ATTEMPT_FETCH_INTERVAL = 3 * 60 * 1000;//in m's,  3min
    private static int SYS_CACHE_EXPIRE_TIME = 5 * 60 * 1000;//in m's,  5min
    private static int CONFLICT_REPORT_INTERVAL = 5 * 60 * 1000; //in m's, 5min
    public static final String TAG = "HttpDns";
    /**
     * Host to addresses from the server's back list. freshCache replaces entries and doLoad fills
     * it from preferences.
     */
    private Map<String, List<InetAddress>> mBackDnsCache = new ConcurrentHashMap<>();
    /**
     * Host to addresses from the server's front list. A non-empty entry here takes priority over
     * every other source in lookupFromCache.
     */
    private Map<String, List<InetAddress>> mFrontDnsCache = new ConcurrentHashMap<>();
    /**
     * System resolver results with their lookup time, capped at 30 hosts with least-recently-used
     * eviction; an entry is stale after SYS_CACHE_EXPIRE_TIME.
     */
    private LruCache<String, DnsItem> mSysCache = new LruCache<>(SYS_CACHE_CAPACITY);
    /**
     * Host to the time its last conflict report was sent. It is cleared by setExpired, and per
     * host by a successful system lookup.
     */
    private Map<String, Long> mConflictReportRecord = Collections.synchronizedMap(new HashMap<String, Long>());
    /**
     * Built-in entries share the 30-entry cap, so if the built-in map holds more hosts, the ones
     * inserted first are evicted.
     */
    private LruCache<String, DnsItem> mHardCodeCache = new LruCache<>(SYS_CACHE_CAPACITY);
    private volatile Boolean mLoaded = false;
    private final Object loadLock = new Object();
    /**
     * Time the server caches were last refreshed; 0 means never, or forced stale by setExpired.
     */
    private volatile Long mFetchedTime = 0L;
    private Long mLastAttemptFetchTime = 0L;
    /**
     * Client IP passed with the last successful server response; linkdStateChange compares against
     * it, and the starting value 0 makes the first non-zero IP differ.
     */
    private int mLastSucClientIP = 0;
    private static DNSStatResult sDNSStatResult = new DNSStatResult();
    /**
     * Pending-fetch flag: fetchIfExpired sets it when scheduling and fetch clears it, so only one
     * fetch is queued at a time.
     */
    private volatile boolean isShouldFetch = false;
    private static int sDNSStrategyType = DNSStrategyType.DNS_PREFER_LINKD;

    public static void setDNSStrategyType(int newType) {
        sDNSStrategyType = newType;
    }

    public static int getDNSStrategyType() {
        return sDNSStrategyType;
    }

    private static final class Holder {
        static HttpDnsCache INSTANCE = new HttpDnsCache();
    }

    /**
     * Runs once, when Holder is first loaded. A stored version code of 0 or less means preferences
     * were never stamped, so they are wiped and stamped before any load. The link observer goes
     * through getInstance because it fires after construction.
     */
    private HttpDnsCache() {
        initHardCodeDnsCache();
        SharedPreferences sp = HttpDnsCacheUtils.getSharedPreferencesForProcess();
        int versionCode = HttpDnsCacheUtils.getVersionCode(sp);
        Log.i(TAG, "http dns version code:" + versionCode);
        if (versionCode <= 0) {
            HttpDnsCacheUtils.clear(sp);
            HttpDnsCacheUtils.saveVersionCode(sp, HttpDnsCacheUtils.VERSION_CODE);
            Log.i(TAG, "version code too low, clear sp");
        }
        DnsConfigHelper.observeLink(new LinkStateChangeObserver() {
            @Override
            public void onLinkStateChanged(boolean isConnected) {
                HttpDnsCache instance = HttpDnsCache.getInstance();
                instance.linkdStateChange(ConfigWrapper.clientIp(), isConnected);
            }
        });
        prefetchDns(DnsConfigHelper.getPrefetchDNSHost());
    }

    /**
     * The lookups run on the HttpHandler thread and block it, one host after another, so these
     * hosts are in mSysCache before callers need them.
     */
    private void prefetchDns(final Set<String> hosts) {
        if (hosts == null || hosts.size() == 0) {
            return;
        }
        HttpHandler.get().post(new Runnable() {
            @Override
            public void run() {
                for (String s : hosts) {
                    getHostFromSysCache(s, true);
                }
            }
        });
    }

    public static HttpDnsCache getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * getByAddress makes no network query; it only pairs the host name with the raw bytes, and
     * rejects an illegal byte length. Such entries are logged and skipped. The timestamp is never
     * checked, so built-in entries do not expire.
     */
    private void initHardCodeDnsCache() {
        Log.d(TAG, "initHardCodeDnsCache() called");
        final Map<String, String> hardCodeDnsMap = HttpDnsCacheUtils.getHardCodeDnsMap();
        for (Map.Entry<String, String> hostIpEntry : hardCodeDnsMap.entrySet()) {
            String host = hostIpEntry.getKey();
            String ip = hostIpEntry.getValue();
            Log.d(TAG, "initHardCodeDnsCache() called host= " + host + " ,ip=" + ip);
            try {
                List<InetAddress> inetAddress = Collections.singletonList(InetAddress.getByAddress(host, IPConvertUtils.getIPArray(ip)));
                DnsItem dnsItem = new DnsItem(inetAddress, System.currentTimeMillis());
                mHardCodeCache.put(host, dnsItem);
            } catch (UnknownHostException e) {
                Log.e(TAG, "initHardCodeDnsCache: e", e);
            }
        }
    }

    /**
     * Returns a fresh list, so callers may change it. The expiry check can schedule a fetch; under
     * DNS_PREFER_LINKD stale entries are withheld (empty list), while other strategies still get
     * them.
     */
    @NonNull
    private List<InetAddress> getHostFromBackLinkdCache(String hostName) {
        List<InetAddress> foundAddress = new ArrayList<>();
        List<InetAddress> addressesInBackCache = mBackDnsCache.get(hostName);
        //logic:fetch可能会导致连接切换，虽然backCache中缓存仍然存在
        //但是由于链接已经更新，导致缓存的ip从新的链接请求是有风险的，因此认为缓存过期即不推荐使用
        boolean shouldFetch = fetchIfExpired();
        if (shouldFetch) {
            Log.d(TAG, "getHostFromBackLinkdCache: cache expired,return");
            if (sDNSStrategyType == DNSStrategyType.DNS_PREFER_LINKD) {
                return foundAddress;
            }
        }
        if (addressesInBackCache != null) {
            foundAddress.addAll(addressesInBackCache);
        }
        return foundAddress;
    }

    /**
     * Same rule as the back cache. Both are called on each lookup, but the second expiry check
     * finds the fetch already pending and does not schedule another.
     */
    @NonNull
    private List<InetAddress> getHostFromFrontLinkdCache(String hostName) {
        List<InetAddress> foundAddresses = new ArrayList<>();
        List<InetAddress> addressesInMyCache = mFrontDnsCache.get(hostName);
        //logic:fetch可能会导致连接切换，虽然frontCache中缓存仍然存在
        //但是由于链接已经更新，导致缓存的ip从新的链接请求是有风险的，因此认为缓存过期即不推荐使用
        boolean shouldFetch = fetchIfExpired();
        if (shouldFetch) {
            Log.d(TAG, "getHostFromBackLinkdCache: cache expired,return");
            if (sDNSStrategyType == DNSStrategyType.DNS_PREFER_LINKD) {
                return foundAddresses;
            }

        }
        if (addressesInMyCache != null) {
            foundAddresses.addAll(addressesInMyCache);
        }
        return foundAddresses;
    }

    /**
     * A missing entry, or one older than 5 minutes, triggers a lookup. The synchronous path blocks
     * the caller on the resolver. The asynchronous path returns at once, and the re-read then
     * yields the old stale item, or nothing on a first miss, until the background lookup finishes.
     */
    @NonNull
    private List<InetAddress> getHostFromSysCache(String hostName, boolean forceQueryWhenMiss) {
        List<InetAddress> foundAddresses = new ArrayList<>();
        DnsItem sysItem = mSysCache.get(hostName);
        if (sysItem == null || sysCacheExpired(sysItem.getLookupTs())) {
            Log.d(TAG, "getHostFromSysCache, go query:" + hostName);
            if (forceQueryWhenMiss) {
                queryForSysHostSync(hostName);
            } else {
                queryForSysHost(hostName);
            }
            sysItem = mSysCache.get(hostName);
        }
        if (sysItem != null) {
            foundAddresses.addAll(sysItem.getAddresses());
        }
        Log.d(TAG, String.format(Locale.ENGLISH, "getHostFromSysCache hostname:%s ip:%s", hostName,
                foundAddresses));
        return foundAddresses;
    }

    @NonNull
    private List<InetAddress> getHostFromHardCode(String hostName) {
        List<InetAddress> foundAddresses = new ArrayList<>();
        DnsItem hardcodeDnsItem = mHardCodeCache.get(hostName);
        if (hardcodeDnsItem != null) {
            foundAddresses.addAll(hardcodeDnsItem.getAddresses());
        }
        return foundAddresses;
    }

    /**
     * A null or empty map clears the whole target. Otherwise each listed host is overwritten, a
     * null list removes the host, and unlisted hosts are kept. Example: {"a.com": [x, y]} replaces
     * only a.com with two addresses; integers that fail conversion are skipped.
     */
    private void freshCache(Map<String, ArrayList<Integer>> hostIpDetail, @NonNull Map<String, List<InetAddress>> targetCache) {
        Log.d(TAG, "freshCache hosts:" + hostIpDetail);
        if (hostIpDetail == null || hostIpDetail.size() == 0) {
            targetCache.clear();
            return;
        }
        for (Map.Entry<String, ArrayList<Integer>> hostEntry : hostIpDetail.entrySet()) {
            ArrayList<Integer> ipInts = hostEntry.getValue();
            String hostName = hostEntry.getKey();
            if (ipInts != null) {
                ArrayList<InetAddress> newAddressList = new ArrayList<>();
                for (Integer ipInt : ipInts) {
                    byte[] ipBytes = IPConvertUtils.getIpArray(ipInt);
                    try {
                        InetAddress newAddress = InetAddress.getByAddress(hostName, ipBytes);
                        newAddressList.add(newAddress);
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                    }
                }
                targetCache.put(hostName, newAddressList);
            } else {
                targetCache.remove(hostName);
            }
        }
    }

    /**
     * Returns true when the force flag in preferences is set, or when both windows have passed.
     * Example: fetched 11 minutes ago and last attempted 2 minutes ago gives false, because 2
     * minutes is under the 3-minute attempt interval. The result reports staleness even when no
     * new fetch is queued because one is already pending.
     */
    private boolean fetchIfExpired() {
        boolean should;
        SharedPreferences sp = HttpDnsCacheUtils.getSharedPreferencesForProcess();
        boolean forceFetch = HttpDnsCacheUtils.isNeedForceFetch(sp);
        if (forceFetch) {
            Log.d(TAG, "Force fetch");
            should = true;
        } else {
            Long now = System.currentTimeMillis();
            should = (now - mFetchedTime) > CACHE_EXPIRE_TIME && (now - mLastAttemptFetchTime > ATTEMPT_FETCH_INTERVAL);
            if (should) {
                Log.d(TAG, "Expired go fetch");
            }
        }
        if (should && !isShouldFetch) {
            // Stamping the attempt time here, not only in fetch, keeps callers arriving before the
            // task runs inside the 3-minute window.
            mLastAttemptFetchTime = System.currentTimeMillis();
            isShouldFetch = true;
            HttpExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    fetch();
                }
            });
        }
        return should;
    }

    /**
     * Same age test as fetchIfExpired, but with no force flag, no attempt interval and no
     * scheduling.
     */
    private boolean myCacheExpired() {
        return (System.currentTimeMillis() - mFetchedTime) > CACHE_EXPIRE_TIME;
    }

    /**
     * Runs on the executor thread, or directly on the observer's thread from linkdStateChange.
     * Clearing the flag first lets a later expiry check queue the next fetch while this one is
     * outstanding.
     */
    private void fetch() {
        if (!isShouldFetch) {
            return;
        }
        isShouldFetch = false;
        mLastAttemptFetchTime = System.currentTimeMillis();
        DnsConfigHelper.fetchDns();
    }

    /**
     * Zeroing the time makes the next expiry check true, though still subject to the attempt
     * interval. The value is persisted and the system cache and conflict records are dropped on an
     * executor thread.
     */
    public void setExpired() {
        Log.d(TAG, "setExpired");
        mFetchedTime = 0L;
        HttpExecutor.execute(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sp = HttpDnsCacheUtils.getSharedPreferencesForProcess();
                HttpDnsCacheUtils.saveCacheFetchedTime(sp, mFetchedTime);
                clearCacheFromSys();
                mConflictReportRecord.clear();
            }
        });
    }

    /**
     * Blocks on the platform resolver; a null name is rejected with the same exception type the
     * resolver uses for failures.
     */
    private static List<InetAddress> lookup(String host) throws UnknownHostException {
        if (host == null) {
            throw new UnknownHostException("hostname == null");
        }
        return Arrays.asList(InetAddress.getAllByName(host));
    }

    public void queryForSysHost(final String hostName) {
        if (TextUtils.isEmpty(hostName)) {
            return;
        }
        HttpExecutor.execute(new Runnable() {
            @Override
            public void run() {
                queryForSysHostSync(hostName);
            }
        });
    }

    /**
     * A failed lookup, or a SecurityException from the resolver, leaves any earlier entry in
     * place. A success stores a new timestamp and forgets the host's last conflict report, so a
     * fresh disagreement can be reported at once.
     */
    private void queryForSysHostSync(String hostName) {
        List<InetAddress> addressList = null;
        try {
            addressList = lookup(hostName);
        } catch (UnknownHostException | SecurityException e) {
            e.printStackTrace();
        }
        //load from sys
        if (addressList != null && addressList.size() > 0) {
            //fetch success, save sysCache
            DnsItem item = new DnsItem(addressList, System.currentTimeMillis());
            mSysCache.put(hostName, item);
            //clear conflict record
            mConflictReportRecord.remove(hostName);
        }
    }

    /**
     * Example: cached 6 minutes ago gives 360000 > 300000, so the entry is stale.
     */
    private boolean sysCacheExpired(long cachedTime) {
        // 超过设定的有效期，返回true
        return System.currentTimeMillis() - cachedTime > SYS_CACHE_EXPIRE_TIME;
    }

    private void clearCacheFromSys() {
        mSysCache.evictAll();
    }

    /**
     * The lock is taken and mLoaded checked again inside it, so threads that all saw mLoaded false
     * load the preferences only once.
     */
    private synchronized void doLoad() {
        synchronized (loadLock) {
            if (mLoaded) {
                return;
            }
            SharedPreferences sp = HttpDnsCacheUtils.getSharedPreferencesForProcess();
            mFetchedTime = HttpDnsCacheUtils.getCacheFetchedTime(sp);
            HttpDnsCacheUtils.loadHosts(sp, mFrontDnsCache, mBackDnsCache);
            Log.d(TAG, "init() done doLoad done mBackDnsCache:" + mBackDnsCache
                    + ", mFrontDnsCache:" + mFrontDnsCache);
            mLoaded = true;
        }
    }

    /**
     * Returns null only for an empty name; otherwise it returns a new list, which is empty when no
     * source is allowed to answer.
     */
    public List<InetAddress> lookupFromCache(String hostName) {
        if (TextUtils.isEmpty(hostName)) {
            Log.d(TAG, "lookupFromCache: empty hostName,return");
            return null;
        }
        if (!mLoaded) {
            doLoad();
        }
        List<InetAddress> frontLinkdAddresses = getHostFromFrontLinkdCache(hostName);
        List<InetAddress> backLinkdAddress = getHostFromBackLinkdCache(hostName);
        // A host that neither server cache covers is recorded in preferences so the next server
        // fetch can include it.
        boolean isCoveredByDnsCache = frontLinkdAddresses.size() != 0 || backLinkdAddress.size() != 0;
        if (!isCoveredByDnsCache) {
            addToFetch(hostName);
        }
        // Front addresses win on their own. Otherwise the order is system, then back addresses the
        // system lacks, then built-in ones found in neither. Example: system [A], back [A,B],
        // built-in [B,C] gives back [B], built-in [C], result [A,B,C].
        if (sDNSStrategyType == DNSStrategyType.DNS_PREFER_SYSTEM
                || sDNSStrategyType == DNSStrategyType.DNS_FOR_HELLO_YO) {
            List<InetAddress> resultInAll = new ArrayList<>();
            if (frontLinkdAddresses.size() > 0) {
                //有前端直连url ip地址，只使用前端直连
                resultInAll.addAll(frontLinkdAddresses);
                sDNSStatResult.mStatDnsFrontLinkd.set(frontLinkdAddresses);
            } else {
                // fetch sys
                List<InetAddress> addressesInSysCache = getHostFromSysCache(hostName, true);
                List<InetAddress> addressesInHardCode = getHostFromHardCode(hostName);
                sDNSStatResult.mStatDnsSys.set(addressesInSysCache);
                sDNSStatResult.mStatDnsBackLinkd.set(backLinkdAddress);
                sDNSStatResult.mStatDnsHardCode.set(addressesInHardCode);

                backLinkdAddress.removeAll(addressesInSysCache);
                addressesInHardCode.removeAll(backLinkdAddress);
                addressesInHardCode.removeAll(addressesInSysCache);

                resultInAll.addAll(addressesInSysCache);
                resultInAll.addAll(backLinkdAddress);
                resultInAll.addAll(addressesInHardCode);
            }
            return resultInAll;
        }
        // For other strategies the system lookup is asynchronous, so a miss or stale entry yields
        // empty or old addresses this time. Back addresses are appended to it without removing
        // duplicates.
        List<InetAddress> addressesInSysCache = getHostFromSysCache(hostName, false);
        sDNSStatResult.mStatDnsFrontLinkd.set(frontLinkdAddresses);
        sDNSStatResult.mStatDnsSys.set(addressesInSysCache);
        sDNSStatResult.mStatDnsBackLinkd.set(backLinkdAddress);
        // 这里要单独统计一次，因为需要区别前端直连
        sDNSStatResult.mStatDnsFrontLinkd.set(frontLinkdAddresses);

        if (backLinkdAddress.size() > 0) {
            addressesInSysCache.addAll(backLinkdAddress);
        }
        // With front addresses, the result is front first, then the rest not already present, and
        // conflicts are checked. Without them, only prefetch hosts get system and back results;
        // every other host gets an empty list.
        if (frontLinkdAddresses.size() > 0) {
            if (addressesInSysCache.size() > 0) {
                return mergeAdds(frontLinkdAddresses, addressesInSysCache);
            } else {
                return new ArrayList<>(frontLinkdAddresses);
            }
        } else {
            Set<String> prefetchHosts = DnsConfigHelper.getPrefetchDNSHost();
            if (prefetchHosts != null && prefetchHosts.contains(hostName)) {
                // 预取的host可以直接使用sys结果
                return new ArrayList<>(addressesInSysCache);
            }
            return new ArrayList<>();
        }
    }

    /**
     * Keeps the server order first and appends new entries. contains relies on InetAddress.equals,
     * which compares address bytes and ignores the host name.
     */
    private List<InetAddress> mergeAdds(List<InetAddress> addsInMyCache, List<InetAddress> addsInSysCache) {
        List<InetAddress> ipFound = new ArrayList<>(addsInMyCache);
        for (InetAddress addressInSys : addsInSysCache) {
            if (!ipFound.contains(addressInSys)) {
                ipFound.add(addressInSys);
            }
        }
        reportConflictIfNeeded(addsInMyCache, addsInSysCache);
        return ipFound;
    }

    /**
     * Runs on an executor thread. A conflict means some server address is missing from the system
     * list. The host name comes from the first system address, which carries the name it was
     * resolved under. Example: reported at t, so a conflict at t+4 min is ignored and one at t+5
     * min is reported.
     */
    private void reportConflictIfNeeded(final List<InetAddress> addsInMyCache,
                                        final List<InetAddress> addsInSysCache) {
        if (addsInMyCache == null || addsInSysCache == null) return;
        HttpExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (addsInSysCache.size() > 0) {
                    boolean hasConflict = false;
                    for (InetAddress addressInMy : addsInMyCache) {
                        if (!addsInSysCache.contains(addressInMy)) {
                            hasConflict = true;
                            break;
                        }
                    }
                    if (hasConflict) {
                        String hostName = addsInSysCache.get(0).getHostName();
                        Long lastReportTime = mConflictReportRecord.get(hostName);
                        boolean shouldReport = lastReportTime == null ||
                                System.currentTimeMillis() - lastReportTime >= CONFLICT_REPORT_INTERVAL;
                        if (shouldReport) {
                            mConflictReportRecord.put(hostName, System.currentTimeMillis());
                            DnsConfigHelper.onLinkdDnsResolveDiffFromSystem(hostName, addsInMyCache, addsInSysCache);
                        } else {
                            Log.d(TAG, "ips for:" + hostName + " conflict, but already reported, ignore！");
                        }
                    }
                }
            }
        });
    }

    /**
     * Static, so it resets the one stats object shared by every lookup.
     */
    public static void cleanStat() {
        Log.d(TAG, "resetStat.");
        sDNSStatResult.clean();
    }

    public static DNSStatResult getDNSStatResult() {
        return sDNSStatResult;
    }

    /**
     * Passes null for the back map, so only the front cache is refreshed in memory.
     */
    public void fetchHostDnsResultFromServerSuccess(Map<String, ArrayList<Integer>> front,
                                                    int ip) {
        fetchHostDnsResultFromServerSuccess(front, null, ip);
    }

    /**
     * A null map leaves that cache untouched, while an empty one clears it. When either is
     * refreshed, preferences are wiped and rewritten with both maps, the version code and a new
     * fetch time, which restarts the 10-minute expiry.
     */
    public void fetchHostDnsResultFromServerSuccess(Map<String, ArrayList<Integer>> front,
                                                    Map<String, ArrayList<Integer>> back,
                                                    int ip) {
        mLastSucClientIP = ip;
        final SharedPreferences sp = HttpDnsCacheUtils.getSharedPreferencesForProcess();
        boolean freshSelf = front != null;
        if (freshSelf) {
            freshCache(front, mFrontDnsCache);
        }
        boolean freshBack = back != null;
        if (freshBack) {
            freshCache(back, mBackDnsCache);
        }
        if (freshSelf || freshBack) {
            HttpDnsCacheUtils.clear(sp);
            HttpDnsCacheUtils.saveHosts(sp, front, back);
            HttpDnsCacheUtils.saveVersionCode(sp, HttpDnsCacheUtils.VERSION_CODE);
            mFetchedTime = System.currentTimeMillis();
            HttpDnsCacheUtils.saveCacheFetchedTime(sp, mFetchedTime);
        }
    }

    /**
     * A fetch runs only when connected with a known, non-zero IP that differs from the one in the
     * last successful response. It bypasses both expiry windows and runs on the calling thread.
     */
    public void linkdStateChange(int myIp, boolean isLinkdConnected) {
        boolean needFetch = isLinkdConnected && myIp != 0 && mLastSucClientIP != myIp;
        if (needFetch) {
            isShouldFetch = needFetch;
            fetch();
        }
    }

    /**
     * Called on each lookup that both server caches miss; the preference write is moved off the
     * caller's thread.
     */
    public void addToFetch(final String hostName) {
        HttpExecutor.execute(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sp = HttpDnsCacheUtils.getSharedPreferencesForProcess();
                HttpDnsCacheUtils.addToFetch(sp, hostName);
            }
        });
    }
}
