package sg.bigo.bigohttp.domainfronting;

import android.text.TextUtils;
import android.util.Pair;

import java.io.IOException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import sg.bigo.bigohttp.ConfigWrapper;
import sg.bigo.bigohttp.GlobalConfig;

public class HttpDomainFrontingInterceptor implements Interceptor {

    public static final String TAG = "HttpDomainFronting";
    public static final String SCHEME_HTTP = "http://";
    public static final String SCHEME_HTTPS = "https://";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        GlobalConfig globalConfig = ConfigWrapper.getConfig();
        if (request.url() == null || globalConfig == null) {
            return chain.proceed(request);
        }
        IDomainFrontingSwitcher domainFrontingSwitcher = globalConfig.getDomainFrontingImpl();
        if (domainFrontingSwitcher == null) {
            return chain.proceed(request);
        }
        String url = request.url().toString();
        String originalHost = request.url().host();
        Map<String, Pair<String, String>> domainFrontingHostMap = domainFrontingSwitcher.getDomainFrontingHostMap();

        if (url.startsWith(SCHEME_HTTP) || domainFrontingHostMap == null) {
            return chain.proceed(request);
        }

        String host = url;
        if (url.startsWith(SCHEME_HTTP)) {
            host = url.substring(SCHEME_HTTP.length());
        }
        if (url.startsWith(SCHEME_HTTPS)) {
            host = url.substring(SCHEME_HTTPS.length());
        }

        // When several keys match, the map's iteration order decides which one is used.
        for (Map.Entry<String, Pair<String, String>> entry : domainFrontingHostMap.entrySet()) {
            if (TextUtils.isEmpty(entry.getKey()) || !host.startsWith(entry.getKey())) {
                continue;
            }

            Pair<String, String> domainFrontingHost = entry.getValue();
            // Entries with a missing pair, or an empty replacement host or Host value, are skipped
            // and the search goes on.
            if (domainFrontingHost == null
                    || TextUtils.isEmpty(domainFrontingHost.first)
                    || TextUtils.isEmpty(domainFrontingHost.second)) {
                continue;
            }
            // replace the url host with the front domain
            String newUrl = url.replaceFirst(originalHost, domainFrontingHost.first);
            // header() replaces any existing Host value, so the server sees the pair's second
            // value while the connection goes to the first.
            Request newRequest = request.newBuilder().url(newUrl).header("Host", domainFrontingHost.second).build();
            DomainFrontingHelper.onDomainFrontingHappen(newUrl, url,domainFrontingHost.second);
            return chain.proceed(newRequest);
        }
        return chain.proceed(request);
    }
}
