package sg.bigo.bigohttp.token;

import android.text.TextUtils;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import sg.bigo.bigohttp.Log;
import sg.bigo.bigohttp.stat.HttpStatManager;
import sg.bigo.bigohttp.utils.AsynToSyn;

/**
 * Http token interceptor : used to -
 * 1 add token to http header
 * 2 update token in need
 */
public class HttpTokenInterceptor implements Interceptor {
    private static final String TAG = "HttpTokenInterceptor";

    private ITokenHelper mTokenHelper;
    private AsynToSyn<TokenResult, IOException> mTokenFetcher = null;
    private TokenResult mDefault = new TokenResult("", TokenResult.CODE_UNKNOWN);

    private static final long LINKD_TIMEOUT = 30000;
    private static final int MAX_RETRY_TIME = 3;
    public static final String BIGO_COOKIE = "bigo-cookie";

    public HttpTokenInterceptor(ITokenHelper helper) {
        mTokenHelper = helper;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();

        int retryCount = 0;

        Response response = null;
        // Runs at most MAX_RETRY_TIME + 1 = 4 times. The first pass uses the cached token and
        // later passes force a refresh. It repeats while nothing has been sent yet or the reply is
        // 401.
        do {
            boolean mustUpdate = retryCount != 0;
            // force a token refresh on every retry
            if (addToken(mustUpdate, builder, chain.request())) {
                // The previous 401 reply is closed before proceeding again, so its body and
                // connection are released before it is replaced.
                if (response != null && response.body() != null) {
                    response.close();
                }

                response = chain.proceed(builder.build());
            }

            retryCount++;
        } while ((response == null || response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) && retryCount <= MAX_RETRY_TIME);
        // this is the worst case : if got unauthority even after three-time retries, we need to the monitor this.
        if (response == null) {
            response = chain.proceed(builder.build());
        }

        if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            Log.e(TAG, "token invalid, retry " + MAX_RETRY_TIME + " times");
        }

        return response;
    }


    private boolean addToken(boolean needUpdate, Request.Builder builder, Request request) throws IOException {
        if (mTokenHelper == null) {
            return true;
        }

        String token = mTokenHelper.getToken();

        if (!needUpdate && !TextUtils.isEmpty(token)) {
            builder.header(BIGO_COOKIE, token);
            return true;
        }

        // An empty cached token or a forced update triggers a blocking fetch, which waits up to
        // LINKD_TIMEOUT (30 s).
        // Each request reads its own fetch result: the interceptor is shared by all requests.
        TokenResult tokenResult = reqToken(request);
        if (!tokenResult.isSuccess()) {
            Log.e(TAG, "req http token fail:" + tokenResult.getCode());
            return false;
        }

        builder.header(BIGO_COOKIE, tokenResult.getCookie());

        return true;
    }

    private TokenResult reqToken(Request req) throws IOException {
        Log.d(TAG, "req token:" + req);

        // Created on first use and reused for later fetches.
        if (mTokenFetcher == null) {
            mTokenFetcher = new AsynToSyn<TokenResult, IOException>(new TokenFetchAsynCall(mTokenHelper), mDefault, LINKD_TIMEOUT);
        }

        HttpStatManager.getInstance().markStatOnUpdateToken();
        TokenResult tokenResult = mTokenFetcher.execute();

        Log.d(TAG, "req token res:" + tokenResult);
        if (tokenResult.isSuccess()) HttpStatManager.getInstance().markStatOnUpdateTokenSuc();
        else Log.e(TAG, "req token fail:" + tokenResult);
        return tokenResult;
    }
}
