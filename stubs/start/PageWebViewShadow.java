package start;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Hands each of the app's calls into the page (loadUrl, reload) to the page player.
 */
@Implements(WebView.class)
public class PageWebViewShadow extends ShadowWebView {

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
