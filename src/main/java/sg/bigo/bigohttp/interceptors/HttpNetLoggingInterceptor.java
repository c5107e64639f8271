/*
 * Logs network activity on non-release builds. Before sending, it logs the URL, the route's socket
 * address, the protocol and the local socket address. On failure, it logs the error with client
 * IP, server IP and protocol. Any exception from the rest of the chain is rethrown unchanged, so
 * the request's outcome is never altered. Connection details come from chain.connection(); when it
 * is null, they log as null or empty.
 */
package sg.bigo.bigohttp.interceptors;

import java.io.IOException;

import okhttp3.Connection;
import okhttp3.Interceptor;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import sg.bigo.bigohttp.BigoHttpClient;
import sg.bigo.bigohttp.ConfigWrapper;
import sg.bigo.bigohttp.Log;
import sg.bigo.bigohttp.utils.IPConvertUtils;

/** @hide 日志 */
public class HttpNetLoggingInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String requestUrl = request.url().toString();
        // Read once for the pre-send log; the failure path checks isRelease again itself.
        boolean xLogEnable = !ConfigWrapper.isRelease();

        if (xLogEnable) {

            String hostLog = null;
            if (chain.connection() != null && chain.connection().route() != null) {
                hostLog = chain.connection().route().socketAddress() + "";
            }

            Protocol protocol = null;
            Connection connection = chain.connection();
            if (connection != null) {
                protocol = connection.protocol();
            }

            String ipDesc = "";
            if (connection != null && connection.socket() != null && connection.socket().
                        getLocalSocketAddress() != null) {
                ipDesc = connection.socket().getLocalSocketAddress().toString();
            }
            Log.i(BigoHttpClient.XLOG_TAG, "--> networking " + requestUrl + " (host:" + hostLog + ") "
                    + protocol + " - " + ipDesc);
        }

        Response response = null;
        try {
            response = chain.proceed(request);
        } catch (Exception e) {
            if (!ConfigWrapper.isRelease()) {
                // The stored client IP is formatted into text by IPConvertUtils before logging.
                String clientIp = IPConvertUtils.getIpString(ConfigWrapper.clientIp());
                String serverIp = null;
                String protocol = null;
                if (chain.connection() != null) {
                    protocol = chain.connection().protocol().toString();
                    if (chain.connection().route() != null) {
                        // Logs only the route's InetAddress, without the port.
                        serverIp = "" + chain.connection().route().socketAddress().getAddress();
                    }
                }
                Log.i(BigoHttpClient.XLOG_TAG, "--> " + ",ErrorMessage:" + e.getMessage() + ",url:" + requestUrl + ",(serIP:" + serverIp + ",clientIp:" + clientIp + "),protocol:" + protocol);
            }
            // Rethrown after logging so callers see the original exception.
            throw e;
        }
        return response;
    }
}
