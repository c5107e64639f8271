/*
 * Catches an IOException from the rest of the chain and, for a plain http request, resends it once
 * over https through HttpSchemeChangeHelper. Cancels are rethrown untouched, https requests are
 * rethrown as they failed, and a socket timeout on either try marks the shared DNS cache as
 * expired before the error goes on.
 */
package sg.bigo.bigohttp.scheme;

import android.util.Pair;

import java.io.IOException;
import java.net.SocketTimeoutException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import sg.bigo.bigohttp.dns.HttpDnsCache;
import sg.bigo.bigohttp.stat.HttpStatManager;
import sg.bigo.bigohttp.utils.HttpHelpUtil;

/**
 * 实现 Request 的 https/http 方案的算法
 */
public class HttpErrorRetryInterceptor implements Interceptor {
    /**
     * Static, so every instance shares it and each construction reassigns it from
     * HttpDnsCache.getInstance().
     */
    private static HttpDnsCache httpDnsCache;

    public HttpErrorRetryInterceptor() {
        httpDnsCache = HttpDnsCache.getInstance();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response;

        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            try {
                Pair<Request, Response> requestResponsePair = tryAgain(chain, request, e);
                response = requestResponsePair != null ? requestResponsePair.second : null;
            } catch (Exception tryAgainE) {
                throw tryAgainE;
            }
        }

        return response;
    }

    @SuppressWarnings("TryWithIdenticalCatches")
    private Pair<Request, Response> tryAgain(Chain chain, Request origReq,
            IOException e) throws IOException {
        if (e == null) {
            return Pair.create(origReq, null);
        }

        if (HttpHelpUtil.isCanceled(e)) {
            throw e;
        }

        // Marked expired even though this exception may still be rethrown below.
        if (e instanceof SocketTimeoutException) {
            HttpDnsCache httpDnsCache = HttpErrorRetryInterceptor.httpDnsCache;
            if (httpDnsCache != null) {
                httpDnsCache.setExpired();
            }
        }

        // A failed https request is not resent over plain http.
        if (chain == null || origReq == null || origReq.isHttps()) {
            throw e;
        }

        // Only plain http requests reach here; the new request uses the https port from
        // SchemeConfigHelper, or 443 by default.
        Request newRequest = HttpSchemeChangeHelper.changeToHttps(origReq);

        // Recorded before the second proceed, so the retry is counted even when it fails.
        HttpStatManager.getInstance().markStatOnRetry();
        Response newResponse;
        try {
            newResponse = chain.proceed(newRequest);
        } catch (IOException retryE) {
            if (retryE instanceof SocketTimeoutException) {
                HttpDnsCache httpDnsCache = HttpErrorRetryInterceptor.httpDnsCache;
                if (httpDnsCache != null) {
                    httpDnsCache.setExpired();
                }
            }

            throw retryE;
        }

        return Pair.create(newRequest, newResponse);
    }

}
