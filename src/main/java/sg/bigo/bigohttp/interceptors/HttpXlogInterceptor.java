/*
 * Passes each request on and logs an error under the XLOG tag when the response is null or its
 * status is not 200, adding the route's socket address when a connection is known. Exceptions are
 * logged and rethrown, except that messages containing "Canceled" are rethrown without a log line.
 */
package sg.bigo.bigohttp.interceptors;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import sg.bigo.bigohttp.BigoHttpClient;
import sg.bigo.bigohttp.Log;

/** @hide */
public class HttpXlogInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {

        final Request request = chain.request();
        try {
            Response response = chain.proceed(request);
            String ip = null;
            if (chain.connection() != null && chain.connection().route() != null) {
                ip = chain.connection().route().socketAddress().toString();
            }
            if (response == null) {
                Log.e(BigoHttpClient.XLOG_TAG, "url=" + request.url() + ", response=null,serverIP:" + ip);
            } else {
                // Any code other than 200 is logged, so 204 or 304 appear alongside 500.
                if (response.code() != 200) {
                    // Uses the response's own request, which after redirects can carry a different
                    // URL than the one sent.
                    Log.e(BigoHttpClient.XLOG_TAG, "url=" + response.request().url() + ", status code=" + response.code() + ",serverIP:" + ip);
                }
            }

            return response;
        } catch (Exception e) {
            String errMsg;
            if (e.getMessage() != null) {
                errMsg = e.getMessage();
            } else {
                errMsg = "";
            }
            // Only the log line is skipped for cancellations; the exception is still rethrown
            // below.
            if (!errMsg.contains("Canceled")) {
                Log.e(BigoHttpClient.XLOG_TAG, "url=" + request.url() + ", error=" + e);
            }
            throw e;
        }
    }
}
