package start;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Hands each of the app's calls into the page (loadUrl, reload) to the page player, and keeps whether the app turned
 * on remote debugging of its WebViews.
 */
@Implements(WebView.class)
public class PageWebViewShadow extends ShadowWebView {
    public static boolean debugging;

    @Implementation
    public static void setWebContentsDebuggingEnabled(boolean enabled) {
        debugging = enabled;
    }

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        if (Page.current != null) {
            Page.current.loadUrl(url);
        }
    }

    @Implementation
    @Override
    protected void reload() {
        super.reload();
        if (Page.current != null) {
            Page.current.reload();
        }
    }
}
