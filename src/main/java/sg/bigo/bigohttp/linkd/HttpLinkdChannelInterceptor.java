package sg.bigo.bigohttp.linkd;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.Interceptor;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.connection.RouteException;
import okhttp3.internal.http.UnrepeatableRequestBody;
import okhttp3.internal.http2.ConnectionShutdownException;

import sg.bigo.bigohttp.ConfigWrapper;
import sg.bigo.bigohttp.Log;
import sg.bigo.bigohttp.stat.HttpStatCollector;
import sg.bigo.bigohttp.stat.HttpStatManager;
import sg.bigo.bigohttp.stat.HttpStatTrace;
import sg.bigo.bigohttp.token.HttpTokenInterceptor;
import sg.bigo.bigohttp.utils.AsynToSyn;

public class HttpLinkdChannelInterceptor implements Interceptor {
    private static final String TAG = "HttpLinkdChannelInterceptor";
    private static final long LINKD_TIMEOUT = 30000l; // 30s
    private Response DEFAULT_RESPONSE;
    private AsynToSyn<Response, IOException> mLinkdReq = null;
    private HttpStatTrace mTrace;
    private LinkdChannel mLinkdChannel;
    private final boolean mEnableToken;

    public HttpLinkdChannelInterceptor(LinkdChannel channel, boolean enableToken) {
        mLinkdChannel = channel;
        mEnableToken = enableToken;
        Request request = new Request.Builder().url("https://fake").build();
        DEFAULT_RESPONSE = new Response.Builder().request(request)
                .protocol(Protocol.HTTP_2).message("").code(0).build();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        int strategy = mLinkdChannel.getStrategy();
        Log.d(TAG, "strategy:" + strategy);
        mTrace = HttpStatManager.getInstance().getStat();
        if (mTrace != null) {
            mTrace.mStrategy = strategy;
        }
        strategy = checkRequest(chain.request(), strategy);
        Response response = null;
        switch (strategy) {
            case LinkdChannel.UNKNOWN:
            case LinkdChannel.HTTP_LINKD:
                response = httpLinkd(chain);
                break;
            case LinkdChannel.LINKD_HTTP:
                response = linkdHttp(chain);
                break;
            case LinkdChannel.HTTP_ONLY:
                response = httpOnly(chain, false);
                break;
            case LinkdChannel.LINKD_ONLY:
                response = linkdOnly(chain, false);
                break;
            default:
                response = httpLinkd(chain);
                break;
        }

        if (response == null || DEFAULT_RESPONSE == response) {
            throw new InterruptedIOException("req fail!");
        }

        return response;
    }

    private @LinkdChannel.LinkdChannelStrategy
    int checkRequest(Request request, @LinkdChannel.LinkdChannelStrategy int strategy)
            throws IOException {

        if (ConfigWrapper.getConfig().tokenHelper() != null && mEnableToken) {
            String cookie = request.header(HttpTokenInterceptor.BIGO_COOKIE);
            if (TextUtils.isEmpty(cookie)) {
                Log.e(TAG, "cookie is invalid");
                if (strategy == LinkdChannel.HTTP_ONLY) {
                    throw new InterruptedIOException("cookie is invalid");
                }
                strategy = LinkdChannel.LINKD_ONLY;
            }
            Log.d(TAG, "real strategy:" + strategy);
        }

        return strategy;
    }

    private Response httpLinkd(Chain chain) throws IOException {
        try {
            return httpOnly(chain, false);
        } catch (IOException ie) {
            // Recoverable errors are left to okhttp's own retry; the rest fall back to linkd.
            if (isRecoverable(ie, !(ie instanceof ConnectionShutdownException), chain.request())) {
                throw ie;
            }

            if (mTrace != null) {
                mTrace.mChannel = HttpStatCollector.CHANNEL_HTTP_LINKD;
            }
            Log.d(TAG, "retry linkd:" + ie);
            return linkdOnly(chain, true);
        } catch (RouteException re) {
            // The attempt to connect via a route failed. The request will not have been sent.
            Request request = chain.request();
            if (isRecoverable(re.getLastConnectException(), false, request)) {
                throw re;
            }

            if (mTrace != null) {
                mTrace.mChannel = HttpStatCollector.CHANNEL_HTTP_LINKD;
            }
            Log.d(TAG, "retry linkd:" + re);
            return linkdOnly(chain, true);
        }
    }

    private Response linkdHttp(Chain chain) throws IOException {
        try {
            Response res = linkdOnly(chain, false);
            Log.d(TAG, "linkd res:" + res);
            if (DEFAULT_RESPONSE != res && res.isSuccessful()) {
                return res;
            }

            if (mTrace != null) {
                mTrace.mChannel = HttpStatCollector.CHANNEL_LINKD_HTTP;
            }
            Log.d(TAG, "retry http");
            return httpOnly(chain, true);
        } catch (IOException ie) {
            if (mTrace != null) {
                mTrace.mChannel = HttpStatCollector.CHANNEL_LINKD_HTTP;
            }
            Log.d(TAG, "retry http");
            return httpOnly(chain, true);
        }
    }

    private Response httpOnly(Chain chain, boolean isRetry) throws IOException {
        if (mTrace != null && !isRetry) {
            mTrace.mChannel = HttpStatCollector.CHANNEL_HTTP;
        }

        return chain.proceed(chain.request());
    }

    private Response linkdOnly(Chain chain, boolean isRetry) throws IOException {
        if (mTrace != null && !isRetry) {
            mTrace.mChannel = HttpStatCollector.CHANNEL_LINKD;
        }

        // Made for each request: a redirect or auth follow-up comes back here with a new one.
        mLinkdReq = new AsynToSyn<Response, IOException>(
                new LinkdCall(mLinkdChannel, chain.request()),
                DEFAULT_RESPONSE, LINKD_TIMEOUT);

        Response res = mLinkdReq.execute();
        if (DEFAULT_RESPONSE == res) {
            throw new InterruptedIOException("linkd req fail!");
        }
        return res;
    }

    private boolean isRecoverable(IOException e, boolean requestSendStarted, Request userRequest) {
        // A request body that can't be sent again can't be retried.
        if (requestSendStarted && userRequest.body() instanceof UnrepeatableRequestBody) {
            return false;
        }

        // If there was a protocol problem, don't recover.
        if (e instanceof ProtocolException) {
            return false;
        }

        // If there was an interruption don't recover, but if there was a timeout connecting to a route
        // we should try the next route (if there is one).
        if (e instanceof InterruptedIOException) {
            return e instanceof SocketTimeoutException && !requestSendStarted;
        }

        // Look for known client-side or negotiation errors that are unlikely to be fixed by trying
        // again with a different route.
        if (e instanceof SSLHandshakeException) {
            // If the problem was a CertificateException from the X509TrustManager,
            // do not retry.
            if (e.getCause() instanceof CertificateException) {
                return false;
            }
        }
        if (e instanceof SSLPeerUnverifiedException) {
            // e.g. a certificate pinning error.
            return false;
        }
        // An example of one we might want to retry with a different route is a problem connecting to a proxy and would manifest as a standard IOException. Unless it is one of the specified subclasses, we assume it is retry-able.
        return true;
    }

}
