/*
 * Rebuilds a request's URL under the other scheme, taking the port from the configured
 * host-to-port map and falling back to the scheme's default, and formats a short diagnostic
 * string.
 */
package sg.bigo.bigohttp.scheme;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.HttpUrl;
import okhttp3.Request;

import sg.bigo.bigohttp.utils.NetworkUtils;

/**
 * 实现 Request 的 https/http 方案的交换算法
 */
public class HttpSchemeChangeHelper {
    public static final String HTTP = "http";
    public static final String HTTPS = "https";

    public static Request changeToHttp(Request request) {
        if (request != null && request.isHttps()) {
            int port = SchemeConfigHelper.getPort(HTTP, request.url().host());
            // A missing entry gives -1, so an https request for an unlisted host becomes http on
            // port 80; zero and ports above 65535 fall back the same way.
            if (port <= 0 || port > 65535) {
                port = HttpUrl.defaultPort(HTTP);
            }
            HttpUrl newUrl = request.url().newBuilder().scheme(HTTP).port(port).build();
            request = request.newBuilder().url(newUrl).build();
        }
        return request;
    }

    public static Request changeToHttps(Request request) {
        // Requests already on https, and null, come back unchanged.
        if (request != null && !request.isHttps()) {
            int port = SchemeConfigHelper.getPort(HTTPS, request.url().host());
            if (port <= 0 || port > 65535) {
                port = HttpUrl.defaultPort(HTTPS);
            }
            HttpUrl newUrl = request.url().newBuilder().scheme(HTTPS).port(port).build();
            request = request.newBuilder().url(newUrl).build();
        }
        return request;
    }

    /**
     * Produces network type, flow and local time joined by slashes, e.g. flow 200 at 09:05:07 ends
     * in "/200/090507".
     */
    public static String getSelfDefinedInfo(int flow) {
        return new StringBuilder().append(NetworkUtils.getNetworkType()).append("/")
                .append(flow).append("/")
                .append(new SimpleDateFormat("HHmmss", Locale.ENGLISH).format(new Date()))
                .toString();
    }
}
