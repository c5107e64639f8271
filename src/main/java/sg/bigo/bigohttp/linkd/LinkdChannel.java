/*
 * Declares a linkd transport that sends an OkHttp request and answers through a callback, plus the
 * strategy that picks between it and plain HTTP.
 */
package sg.bigo.bigohttp.linkd;

import androidx.annotation.IntDef;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import okhttp3.Request;
import okhttp3.Response;

import sg.bigo.bigohttp.Callback;

/**
 * linkd 网络通道能力
 */
public interface LinkdChannel {
    @Retention(RetentionPolicy.CLASS)
    @SuppressWarnings("ShortCompare")
    @IntDef({ UNKNOWN, HTTP_LINKD, LINKD_HTTP, HTTP_ONLY, LINKD_ONLY, DAUL })
    @interface LinkdChannelStrategy {
    }

    /**
     * HttpLinkdChannelInterceptor treats UNKNOWN like HTTP_LINKD, and DAUL has no case there so it
     * also falls to HTTP_LINKD.
     */
    int UNKNOWN = 0;
    int HTTP_LINKD = 1; // default
    int LINKD_HTTP = 2;
    int HTTP_ONLY = 3;
    int LINKD_ONLY = 4;
    int DAUL = 5;

    void proceed(Request request, Callback<Response> callback) throws IOException;

    @LinkdChannelStrategy
    int getStrategy();
}
