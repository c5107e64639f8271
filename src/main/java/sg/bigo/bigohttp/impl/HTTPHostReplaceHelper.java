/*
 * Keeps a process-wide table from original host to backup host and uses it to rewrite hosts and
 * URLs. Every method is synchronized on the class, so lookups and updates to the shared table do
 * not interleave. setBackupHost replaces the table wholesale. The add methods create the table on
 * first use and merge entries into it. A backup host is used only when its part before any colon
 * matches Android's domain-name pattern.
 */
package sg.bigo.bigohttp.impl;

import android.text.TextUtils;
import android.util.Patterns;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** @hide */
public class HTTPHostReplaceHelper {

    private static final String TAG = "HTTPHostReplaceHelper";

    /**
     * Null until a setter runs, and lookups then return their input unchanged; after setBackupHost
     * it is the caller's own map object, so later add calls write into that map.
     */
    private static HashMap<String, String> sBackupHosts;

    public static synchronized String toBigoUrl(String originUrl) {
        try {
            if (sBackupHosts != null && !TextUtils.isEmpty(originUrl)) {
                URI uri = new URI(originUrl);
                String host = uri.getHost();
                String newHost = sBackupHosts.get(host);
                if (canReplace(newHost)){
                    // Replaces every occurrence of the host text in the URL, including copies in
                    // the path or query.
                    originUrl = originUrl.replace(host, newHost);
                }
            }
        } catch (Exception e) {
        }

        return originUrl;
    }

    static synchronized String getNewHost(String curHost) {
        try {
            if (sBackupHosts != null && !TextUtils.isEmpty(curHost)) {
                String newHost = sBackupHosts.get(curHost);
                if (canReplace(newHost)){
                    return newHost;
                }
            }
        } catch (Exception e) {
        }
        // Falls back to the input host, unlike HostRepConfigHelper's empty string;
        // getNewHost("a.com") with no entry returns "a.com".
        return curHost;
    }


    private static boolean canReplace(String newUrl) {
        if (!TextUtils.isEmpty(newUrl)) {
            int index = newUrl.indexOf(":");
            if (index != -1) {
                //newUrl包含端口的情况,只校验域名部分
                newUrl = newUrl.substring(0, index);
            }
            Pattern pattern = Patterns.DOMAIN_NAME;
            Matcher matcher = pattern.matcher(newUrl);
            if (matcher.matches()) {
                return true;
            }
        }
        return false;
    }

    public static synchronized void setBackupHost(HashMap<String, String> backupHosts) {
        if (backupHosts != null) {
            // Stores the given map itself rather than a copy.
            sBackupHosts = backupHosts;
        } else {
            sBackupHosts = null;
        }
    }

    public static synchronized void addBackupHost(String host, String backupHost) {
        try {
            // Pairs with an empty host or backup are ignored; a repeated host overwrites its
            // earlier backup.
            if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(backupHost)) {
                if (sBackupHosts == null) {
                    sBackupHosts = new HashMap<String, String>();
                }
                sBackupHosts.put(host, backupHost);
            }
        } catch (Exception e) {
        }
    }

    public static synchronized void addBackupHosts(final HashMap<String, String> backupHosts) {
        if (backupHosts != null) {
            try {
                if (sBackupHosts == null) {
                    sBackupHosts = new HashMap<String, String>();
                }
                // Entries are copied one by one, so later changes to the argument do not reach the
                // table. Existing keys are overwritten, and empty keys or values are stored as
                // given, while canReplace rejects empty values at lookup.
                for (Map.Entry<String, String> entry : backupHosts.entrySet()) {
                    sBackupHosts.put(entry.getKey(), entry.getValue());
                }
            } catch (Exception e) {

            }
        }
    }
}
