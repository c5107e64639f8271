/*
 * Rewrites each request's URL through HostReplaceHelper before passing it down the chain. When the
 * URL text changed, it notifies the configured listener. On non-release builds it also logs the
 * old and new host when they differ ignoring case. The rebuilt request is what the chain receives,
 * even when nothing was replaced.
 */
package sg.bigo.bigohttp.hostreplace;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import sg.bigo.bigohttp.ConfigWrapper;
import sg.bigo.bigohttp.Log;

/** @hide */
public class HttpHostReplaceInterceptor implements Interceptor {
    
    private static final String TAG = "HttpHostReplace";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request origRequest = chain.request();
        String oldHost = null;
        if (origRequest.url() != null && !TextUtils.isEmpty(origRequest.url().host())) {
            oldHost = origRequest.url().host();
        }
        String origUrl = null;
        if (origRequest.url() != null) {
            origUrl = origRequest.url().toString();
        }
        // toBigoUrl returns its input when no replacement applies, so replacedUrl then equals
        // origUrl.
        String replacedUrl = HostReplaceHelper.toBigoUrl(origUrl);
        // Builder.url(String) parses replacedUrl again, so host and port come from the rewritten
        // text.
        Request newRequest = origRequest.newBuilder().url(replacedUrl).build();
        String newHost = null;
        if (newRequest.url() !=null && !TextUtils.isEmpty(newRequest.url().host())) {
            newHost = newRequest.url().host();
        }
        // Compares full URL strings, so the listener fires only when the rewrite actually changed
        // the text.
        if (origUrl != null && replacedUrl != null && !replacedUrl.equals(origUrl)) {
            HostRepConfigHelper.onUrlReplaceHappen(origUrl, replacedUrl);
        }
        if (!ConfigWrapper.isRelease()) {
            if (oldHost != null && newHost != null && !oldHost.equalsIgnoreCase(newHost)) {
                String hostChange = "old host:" + (origRequest.url() == null ? "" : origRequest.url().host()) + "\n"
                        + "new host:" + (newRequest.url() != null ? newRequest.url().host() : "") + "\n";
                Log.i(TAG, hostChange);
            }
        }
        return chain.proceed(newRequest);
    }
}
