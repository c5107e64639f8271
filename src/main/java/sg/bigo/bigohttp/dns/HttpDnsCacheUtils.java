/*
 * Saves and restores resolved addresses for each host in a SharedPreferences file, with one file
 * for the UI process and another for every other process. saveHosts turns lists of integer-encoded
 * addresses into string-set entries keyed by host name. Each string is a list type ("front" or
 * "back") followed by comma-separated decimal ints. loadHosts parses these strings back into
 * InetAddress lists and replaces the caller's front and back maps. The same file also holds three
 * bookkeeping keys: a force-fetch flag, the last fetch time and a version code. getAllHostNames
 * removes these keys so that only host names are returned.
 */
package sg.bigo.bigohttp.dns;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import sg.bigo.bigohttp.Log;
import sg.bigo.bigohttp.utils.AppUtils;
import sg.bigo.bigohttp.utils.IPConvertUtils;

public class HttpDnsCacheUtils {
    public static final String TAG = "HttpDns";
    private static final String PREF = "HttpDnsCache";
    private static final String KEY_VERSION_FLAG = "version_flag";
    public static final String KEY_FORCE_FETCH_FLAG = "force_fetch_flag";
    public static final String KEY_CACHE_FETCHED_TIME = "cache_fetched_time";
    private static final String IP_LIST_TYPE_FRONT = "front";
    private static final String IP_LIST_TYPE_BACK = "back";
    static final int VERSION_CODE = 1;
    /**
     * Hosts from the DNS config that getAllHostNames reports even when nothing has been cached for
     * them yet.
     */
    private static final Set<String> sKnownHosts = DnsConfigHelper.getKnowHostForDNS();
    private static final HashMap<String, String> sHardCodeDnsMap = DnsConfigHelper.getHardCodeDNSMap();

    /**
     * Fixed once, when the class loads, so the UI process uses the file HttpDnsCache_ui and other
     * processes use HttpDnsCache_service.
     */
    private static String sProcessTag = DnsConfigHelper.isUIProcess() ? "ui" : "service";

    public static SharedPreferences getSharedPreferencesForProcess() {
        return AppUtils.getContext().getSharedPreferences(PREF + "_" + sProcessTag, 0);
    }

    /**
     * Separates the list type from the addresses, and each address from the next, inside one
     * stored string.
     */
    private static final char FLAG_SPLIT_IP = ',';

    /**
     * Reads the flag and clears it in one step: the first call after addToFetch returns true, and
     * later calls return false until the flag is set again.
     */
    public static boolean isNeedForceFetch(SharedPreferences sp) {
        if (sp.contains(KEY_FORCE_FETCH_FLAG)) {
            sp.edit().remove(KEY_FORCE_FETCH_FLAG).apply();
            return true;
        }
        return false;
    }

    /**
     * Returns null instead of throwing when getAll raises a NullPointerException, and every caller
     * here treats null as "nothing cached".
     */
    public static Map<String, ?> getAll(SharedPreferences sp) {
        Map<String, ?> allMap = null;
        try {
            allMap = sp.getAll();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "getAll allMap:" + allMap);
        return allMap;
    }

    /**
     * Returns the configured known hosts plus every key in the file, minus the three bookkeeping
     * keys. If the file can't be read, only the known hosts come back. Hosts added by addToFetch
     * are included even though they have no addresses yet.
     */
    public static Set<String> getAllHostNames(SharedPreferences sp) {
        Set<String> allHostSet = new HashSet<>();
        allHostSet.addAll(sKnownHosts); // add previous known host first
        Map<String, ?> allMap = getAll(sp);
        if (allMap == null) {
            Log.e(TAG, "getAllHostNames all == null from sp");
        } else {
            allHostSet.addAll(allMap.keySet());
            allHostSet.remove(KEY_CACHE_FETCHED_TIME);
            allHostSet.remove(KEY_FORCE_FETCH_FLAG);
            allHostSet.remove(KEY_VERSION_FLAG);
        }
        return allHostSet;
    }

    public static void clear(SharedPreferences sp) {
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.apply();
        Log.d(TAG, "clear");
    }

    /**
     * Front entries are gathered before back entries into one map. A host in both maps therefore
     * gets a single set holding two strings, e.g. {"front,16909060", "back,84281096"}. The editor
     * is never cleared, so hosts absent from both maps keep their stored entries.
     */
    public static void saveHosts(SharedPreferences sp, Map<String, ArrayList<Integer>> hostMapFront, Map<String, ArrayList<Integer>> hostMapBack) {
        SharedPreferences.Editor editor = sp.edit();
        Map<String, Set<String>> hostMap = new HashMap<>();
        if (hostMapFront != null) {
            parseHostMap(hostMapFront, IP_LIST_TYPE_FRONT, hostMap);
        }
        if (hostMapBack != null) {
            parseHostMap(hostMapBack, IP_LIST_TYPE_BACK, hostMap);
        }
        for (Map.Entry<String, Set<String>> entry : hostMap.entrySet()) {
            if (entry != null && !TextUtils.isEmpty(entry.getKey())) {
                editor.putStringSet(entry.getKey(), entry.getValue()); // hostName:["ipListType,ipInt,...,ipInt", ...]
            }
        }
        editor.apply();
    }

    /**
     * Stores front lists only.
     */
    public static void saveHosts(SharedPreferences sp, Map<String, ArrayList<Integer>> hostMap) {
        saveHosts(sp, hostMap, null);
    }

    /**
     * The caller's maps are replaced only after the whole file has been parsed, so on any early
     * return they keep their old contents. A back map is required unless the strategy is
     * DNS_PREFER_SYSTEM. When the back map is null, back entries are still parsed but then
     * dropped.
     */
    static void loadHosts(SharedPreferences sp, Map<String, List<InetAddress>> hostFrontMap, Map<String, List<InetAddress>> hostBackMap) {
        if (sp == null || hostFrontMap == null) {
            return;
        }
        int strategyType = HttpDnsCache.getDNSStrategyType();
        if (strategyType != DNSStrategyType.DNS_PREFER_SYSTEM && hostBackMap == null) {
            return;
        }

        Map<String, ?> allMap = getAll(sp);
        if (allMap == null) {
            return;
        }

        Set<String> keySet = allMap.keySet();
        Map<String, List<InetAddress>> loadedHostFrontMap = new HashMap<>();
        Map<String, List<InetAddress>> loadedHostBackMap = new HashMap<>();
        for (String hostName : keySet) {
            // Values that are not sets are skipped, such as the bookkeeping keys, which hold a
            // boolean, a long and an int.
            if (!(allMap.get(hostName) instanceof Set)) {
                continue;
            }
            Set<?> ipIntList = (Set<?>) allMap.get(hostName);

            for (Object ipObject : ipIntList) {
                if (!(ipObject instanceof String)) {
                    Log.w(TAG, String.format(Locale.ENGLISH, "ip invalid. [ip:%s]", ipObject));
                    continue;
                }
                String ip = (String) ipObject;
                if (TextUtils.isEmpty(ip)) {
                    Log.w(TAG, String.format(Locale.ENGLISH, "ip invalid. [ip:%s]", ipObject));
                    continue;
                }
                // For example, "front,16909060,84281096" splits into the type and two address
                // fields.
                String[] ips = ip.split(String.valueOf(FLAG_SPLIT_IP));
                if (ips == null || ips.length <= 0) {
                    Log.w(TAG, String.format(Locale.ENGLISH, "ips invalid. [ips:%s]", Arrays.asList(ips).toString()));
                    continue;
                }
                // The first field is the list type. The remaining fields are addresses written as
                // decimal ints. Each entry is filed under its own type.
                String ipListType = ips[0];
                List<InetAddress> allIP = new ArrayList<>();
                for (int i = 1; i < ips.length; ++i) {
                    try {
                        // A field that isn't an int, or that getByAddress rejects, is logged and
                        // skipped, and the rest of the entry is still kept.
                        allIP.add(InetAddress.getByAddress(hostName, IPConvertUtils.getIpArray(Integer.valueOf(ips[i]))));
                    } catch (UnknownHostException | NumberFormatException e) {
                        Log.w(TAG, String.format(Locale.ENGLISH, "doLoad parse fail. [ip:%s]", ips[i]), e);
                    }
                }

                // Entries with no usable address are not loaded. This includes placeholders
                // written by addToFetch.
                if (allIP.size() <= 0) {
                    Log.w(TAG, String.format(Locale.ENGLISH, "ipList is empty"));
                    continue;
                }

                // If one host has two strings of the same type, the one iterated last wins, and
                // set iteration order is not fixed.
                switch (ipListType) {
                    case IP_LIST_TYPE_FRONT:
                        loadedHostFrontMap.put(hostName, allIP);
                        break;
                    case IP_LIST_TYPE_BACK:
                        loadedHostBackMap.put(hostName, allIP);
                        break;
                    default:
                        Log.w(TAG, String.format(Locale.ENGLISH, "ipListType invalid. [ipListType:%s]", ipListType));
                        break;
                }
            }
        }
        hostFrontMap.clear();
        hostFrontMap.putAll(loadedHostFrontMap);
        if (hostBackMap != null) {
            hostBackMap.clear();
            hostBackMap.putAll(loadedHostBackMap);
        }
    }

    /**
     * Hosts that already have a key are left alone, so their cached addresses aren't wiped and the
     * flag isn't raised again. The empty set makes getAllHostNames report the host.
     */
    public static void addToFetch(SharedPreferences sp, String hostName) {
        if (TextUtils.isEmpty(hostName)) {
            return;
        }

        if (sp.contains(hostName)) {
            return;
        }

        SharedPreferences.Editor editor = sp.edit();
        editor.putStringSet(hostName, new HashSet<String>() {
        });
        editor.putBoolean(KEY_FORCE_FETCH_FLAG, true);
        editor.apply();
        Log.d(TAG, "addToFetch hostName:" + hostName);
    }

    /**
     * time must not be null, because unboxing it for putLong would throw.
     */
    public static void saveCacheFetchedTime(SharedPreferences sp, Long time) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(KEY_CACHE_FETCHED_TIME, time);
        editor.apply();
    }

    static long getCacheFetchedTime(SharedPreferences sp) {
        // Returns 0 when no time has been saved or when sp is null.
        return sp != null ? sp.getLong(KEY_CACHE_FETCHED_TIME, 0L) : 0;
    }

    static Map<String, String> getHardCodeDnsMap() {
        return sHardCodeDnsMap;
    }

    static void saveVersionCode(SharedPreferences sp, int versionCode) {
        sp.edit().putInt(KEY_VERSION_FLAG, versionCode).apply();
    }

    /**
     * Returns 0 for a file that was never stamped, which differs from VERSION_CODE.
     */
    static int getVersionCode(SharedPreferences sp) {
        return sp.getInt(KEY_VERSION_FLAG, 0);
    }

    /**
     * Builds one "type,ip,ip" string per host. For example, type "front" with [1, 2] gives
     * "front,1,2". With an empty list, only the trailing separator is removed, leaving "front",
     * which loadHosts skips because it has no addresses.
     */
    private static void parseHostMap(Map<String, ArrayList<Integer>> hostIpMap, String ipListType, Map<String, Set<String>> hostMap) {
        String hostName;
        for (Iterator<String> it = hostIpMap.keySet().iterator(); it.hasNext(); ) {
            hostName = it.next();
            StringBuilder ipBuilder = new StringBuilder(ipListType);
            ipBuilder.append(FLAG_SPLIT_IP);
            for (Integer ipInt : hostIpMap.get(hostName)) {
                ipBuilder.append(String.valueOf(ipInt));
                ipBuilder.append(FLAG_SPLIT_IP);
            }
            if (ipBuilder.length() > 0
                    && ipBuilder.charAt(ipBuilder.length() - 1) == FLAG_SPLIT_IP) {
                ipBuilder.deleteCharAt(ipBuilder.length() - 1);
            }
            Set<String> ipEntries = hostMap.get(hostName);
            if (ipEntries == null) {
                ipEntries = new HashSet<>();
                hostMap.put(hostName, ipEntries);
            }
            ipEntries.add(ipBuilder.toString());
        }
    }
}
