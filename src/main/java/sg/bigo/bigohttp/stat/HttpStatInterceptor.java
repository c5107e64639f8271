/*
 * Application-level OkHttp interceptor that opens a per-thread trace when a request enters the
 * chain, marks preconnect requests and the client IP, then closes the trace with the response code
 * or with the IOException, which it rethrows to the caller.
 */
package sg.bigo.bigohttp.stat;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import sg.bigo.bigohttp.ConfigWrapper;
import sg.bigo.bigohttp.PreConnectRequest;

/**
 * 统计请求状态回包状态
 */
public class HttpStatInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request req = chain.request();
        HttpStatManager.getInstance().markStatOnStart(req.url());
        if (PreConnectRequest.isPreconnectRequest(req)) {
            HttpStatManager.getInstance().markStatOnPreConnect(req.url());
        }


        // getStat reads the ThreadLocal set by markStatOnStart on this same thread; it is null
        // when the URL produced no key.
        HttpStatTrace stat = HttpStatManager.getInstance().getStat();
        if (stat != null) {
            try {
                // A failure while reading the client IP leaves it as 0 rather than aborting the
                // request.
                stat.mClientIp = ConfigWrapper.clientIp();
            } catch (Exception e) {
                stat.mClientIp = 0;
            }
        }

        Response response;
        try {
            response = chain.proceed(req);
        } catch (IOException e) {
            HttpStatManager.getInstance().markStatOnFailure(e);
            throw e;
        }

        // chain.proceed returns once the response headers arrive, so the recorded duration ends
        // there and not after the body is consumed.
        HttpStatManager.getInstance().markStatOnSucResponse(response.code());
        return response;
    }
}
