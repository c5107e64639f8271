/*
 * Injects HttpLinkdChannelInterceptor into each live OkHttp call by reading the private
 * interceptor list of RealInterceptorChain through reflection and inserting it just before
 * ConnectInterceptor. Pre-connect requests pass straight through, and an
 * HttpLinkdChannelInterceptor already in the list stops a second insertion.
 */
package sg.bigo.bigohttp.linkd;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.internal.connection.ConnectInterceptor;
import okhttp3.internal.http.RealInterceptorChain;

import sg.bigo.bigohttp.ConfigWrapper;
import sg.bigo.bigohttp.Log;
import sg.bigo.bigohttp.PreConnectRequest;

/**
 *
 * 注入 HttpLinkdChannelInterceptor
 *
 */
public class LinkdChannelHookInterceptor implements Interceptor {
    private static final String TAG = "LinkdChannelHookInterceptor";
    private final LinkdChannel mLinkdChannel;
    private final boolean mEnableToken;

    public LinkdChannelHookInterceptor(LinkdChannel linkdChannel, boolean enableToken) {
        mLinkdChannel = linkdChannel;
        mEnableToken = enableToken;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Pre-connect requests skip the hook, so they never take the linkd path.
        if (PreConnectRequest.isPreconnectRequest(chain.request())) {
            return chain.proceed(chain.request());
        }

        List<Interceptor> interceptors = null;
        try {
            final Field interceptorsField = RealInterceptorChain.class
                    .getDeclaredField("interceptors");
            interceptorsField.setAccessible(true);

            interceptors = (List<Interceptor>) interceptorsField.get(chain);
        } catch (Exception e) {
            // Outside release builds a reflection failure crashes at once; in release it is logged
            // and the request goes on over plain OkHttp without linkd.
            if (!ConfigWrapper.isRelease()) {
                throw new RuntimeException("hook okhttp interceptors fail! " + e);
            }
            Log.e(TAG, "hook interceptors fail:" + e);
            return chain.proceed(chain.request());
        }

        boolean shouldAdd = true;
        int connectInterceptorIndex = -1;
        int index = -1;
        for (Interceptor interceptor : interceptors) {
            index++;
            if (interceptor instanceof ConnectInterceptor) {
                connectInterceptorIndex = index;
                continue;
            }

            if (interceptor instanceof HttpLinkdChannelInterceptor) {
                shouldAdd = false;
                break;
            }
        }
        // If ConnectInterceptor sits at index 3, the new interceptor takes index 3 and pushes
        // ConnectInterceptor to 4, so linkd gets the request before a connection opens; with no
        // ConnectInterceptor nothing is added.
        if (shouldAdd && connectInterceptorIndex >= 0) {
            Log.d(TAG, "add linkd interceptor index:" + connectInterceptorIndex);
            interceptors.add(connectInterceptorIndex,
                    new HttpLinkdChannelInterceptor(mLinkdChannel, mEnableToken));
        }

        return chain.proceed(chain.request());
    }

}
