/*
 * Builds one shared OkHttp client for statistics uploads, with fixed timeouts, no retry on
 * connection failure, no proxy, and a dispatcher capped at 5 requests per host and 1 request
 * overall. Its DNS resolver tries an optional external Dns from setExternDns, then the system
 * resolver, then, outside debug mode, the configured backup address list. A network interceptor
 * logs the remote socket address whenever a response is not 200 or the call throws. Separately,
 * setBackupHostJson stores a host-to-host JSON map that toBigoUrl uses to swap a URL's host for
 * its mapped backup when the mapping looks like a domain name.
 */
package sg.bigo.sdk.blivestat.utils;

import android.text.TextUtils;
import android.util.Patterns;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Dns;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import sg.bigo.bigohttp.interceptors.SSLSessionNPEFixInterceptor;

import org.json.JSONObject;

import sg.bigo.sdk.blivestat.BLiveStatisSDK;
import sg.bigo.sdk.blivestat.log.StatLog;

public class HttpUtils {
    private static final String TAG = "HttpUtils";

    public static final int MAX_REQUEST_PER_HOST = 5;
    public static final int MAX_REQUEST = 5;
    public static final int MAX_REQUEST_BACKGROUND = 1;
    /**
     * Timeouts are in milliseconds: 40 s to connect and 60 s for reads and writes.
     */
    private static final int HTTP_TIME_OUT = 40000;
    private static final int HTTP_READ_TIME_OUT = 60000;

    private static Dns sExternDns;
    /**
     * StatDns adds these addresses only when both the external and the system lookup yield
     * nothing. setBackupAddressIP can replace the list.
     */
    private static String[] ADDRESSES = new String[]{
            "203.0.113.11", "203.0.113.12",
            "203.0.113.13","203.0.113.14" ,
            "203.0.113.15", "203.0.113.16",
            "203.0.113.17","203.0.113.18" };

    /**
     * The IP interceptor is added as a network interceptor, so it runs after a connection exists,
     * and chain.connection() can then report the route's socket address.
     */
    private static final OkHttpClient sHttpClient = new OkHttpClient.Builder()
            .connectTimeout(HTTP_TIME_OUT, TimeUnit.MILLISECONDS)
            .readTimeout(HTTP_READ_TIME_OUT, TimeUnit.MILLISECONDS)
            .writeTimeout(HTTP_READ_TIME_OUT, TimeUnit.MILLISECONDS)
            .retryOnConnectionFailure(false)
            .addInterceptor(new SSLSessionNPEFixInterceptor())
            .addNetworkInterceptor(new HttpServerIpInterceptor())
            .dns(new StatDns())
            .proxy(Proxy.NO_PROXY)
            .build();

    static {
        sHttpClient.dispatcher().setMaxRequestsPerHost(MAX_REQUEST_PER_HOST);
        // The overall limit is MAX_REQUEST_BACKGROUND (1), so calls run one at a time even though
        // the per-host limit is 5. getMaxRequest reports this dispatcher value.
        sHttpClient.dispatcher().setMaxRequests(MAX_REQUEST_BACKGROUND);
    }

    public static OkHttpClient getHttpClient() {
        return sHttpClient;
    }


    /**
     * Read live from the dispatcher on each call, so it reflects calls running at this moment.
     */
    public static int getCurRunCallCount() {
        return sHttpClient.dispatcher().runningCallsCount();
    }

    public static int getMaxRequest() {
        return sHttpClient.dispatcher().getMaxRequests();
    }

    /**
     * A null argument is ignored and the previous list stays. The array is stored by reference, so
     * later edits by the caller reach future lookups.
     */
    public static void setBackupAddressIP(String[] configs) {
        if (configs != null) {
            ADDRESSES = configs;
        }
    }

    private static JSONObject sBackupHostObject = null;

    /**
     * Null or empty input, and JSON that fails to parse (only logged), both leave the previously
     * stored map in place.
     */
    public static void setBackupHostJson(String json) {
        StatLog.i("BLiveStatisSDK", "backup host=" + json);
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            sBackupHostObject = new JSONObject(json);
        } catch (Exception e) {
            StatLog.e("HttpUtils,setBackupHostJson error:", e.toString());
        }
    }

    public static String toBigoUrl(String urlStr) {
        if (sBackupHostObject == null || TextUtils.isEmpty(urlStr)) {
            return urlStr;
        }
        try {
            final URI url = new URI(urlStr);
            String host = url.getHost();
            String backupHost = sBackupHostObject.optString(host);
            if (canReplace(backupHost)) {
                urlStr = urlStr.replaceFirst(Pattern.quote(host), Matcher.quoteReplacement(backupHost));
            }
        } catch (Exception e) {
            StatLog.e("HttpUtils,transform report error:", e.toString());
        }
        return urlStr;
    }

    /**
     * Text from the first colon on, such as ":8080" in "b.example.com:8080", is dropped before the
     * rest is matched against Android's DOMAIN_NAME pattern. Null or empty input gives false.
     */
    private static boolean canReplace(String host) {
        if (!TextUtils.isEmpty(host)) {
            String temp = new String(host);
            int indexOfDelimiter = temp.indexOf(":");
            if (indexOfDelimiter != -1) {
                temp = temp.substring(0, indexOfDelimiter);
            }
            final Matcher matcher = Patterns.DOMAIN_NAME.matcher(temp);
            return matcher.matches();
        }
        return false;
    }

    /**
     * Only logs. The response is returned untouched and any exception is rethrown, so callers
     * still see failures, now paired with the server address in the log.
     */
    private static final class HttpServerIpInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            String server = null;
            if (chain.connection() != null && chain.connection().route() != null) {
                server = chain.connection().route().socketAddress().toString();
            }
            Response response = null;
            try {
                response = chain.proceed(chain.request());
                if (response == null || response.code() != 200) {
                    StatLog.e("BLiveStatisSDK", response+", Server = " + server);
                }
                return response;
            } catch (Exception e) {
                StatLog.e("BLiveStatisSDK", "Ex, Server = "  + server);
                throw e;
            }
        }
    }

    /**
     * Three-stage fallback: the external resolver first, then the system resolver, then the backup
     * list. An empty result or a caught exception at one stage moves on to the next.
     */
    private static final class StatDns implements Dns {
        @Override
        public List<InetAddress> lookup(String hostname) throws UnknownHostException {
            try {
                if (sExternDns != null) {
                    List<InetAddress> list = sExternDns.lookup(hostname);
                    if (list != null && !list.isEmpty()) {
                        return list;
                    }
                }
            } catch (SecurityException | UnknownHostException e) {
                StatLog.e("BLiveStatisSDK", "extern lookup : " + hostname + e);
            }

            // This list reaches the backup stage only while still empty, because any non-empty
            // system result has already been returned.
            List<InetAddress> list = new ArrayList<>();
            try {
                InetAddress[] addresses = InetAddress.getAllByName(hostname);
                if (addresses != null) {
                    for (InetAddress addr : addresses) {
                        list.add(addr);
                    }
                }
                if (!list.isEmpty()) {
                    return list;
                }
            } catch (SecurityException | UnknownHostException e) {
                StatLog.e("BLiveStatisSDK", "system lookup : " + hostname + e);
            }

            // In debug mode the backup stage is skipped, so a failed lookup returns an empty list.
            if (!BLiveStatisSDK.isDebug()) {
                for(String address : ADDRESSES) {
                    try {
                        InetAddress backups[] = InetAddress.getAllByName(address);
                        for (InetAddress inetAddress : backups) {
                            // The contains check keeps duplicates out when several backup entries
                            // resolve to the same address.
                            if (!list.contains(inetAddress)) {
                                list.add(inetAddress);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return list;
        }
    }

    /**
     * Passing null turns the external stage off.
     */
    public static void setExternDns(Dns externDns) {
        sExternDns = externDns;
    }
}
