/*
 * Rewrites a URL's host using the host chosen by the configured switcher. The URL is returned
 * unchanged when the new host is empty or not a valid domain name, or when parsing or replacing
 * fails.
 */
package sg.bigo.bigohttp.hostreplace;

import android.text.TextUtils;
import android.util.Patterns;

import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** @hide */
public class HostReplaceHelper {

    private static final String TAG = "HostReplaceHelper";

    public static String toBigoUrl(String originUrl) {
        try {
            if (!TextUtils.isEmpty(originUrl)) {
                URI uri = new URI(originUrl);
                String host = uri.getHost();
                String newHost = HostRepConfigHelper.getNewHost(host);
                if (canReplace(newHost)) {
                    originUrl = originUrl.replace(host, newHost);
                }
            }
        } catch (Exception e) {
        }

        // Exceptions from URI parsing or replacing are swallowed, so callers always get a URL
        // string back.
        return originUrl;
    }

    /**
     * Accepts only a non-empty value whose part before the first colon fully matches Android's
     * domain-name pattern.
     */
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
}
