/*
 * View client that decides where link navigations go, keeps loading past redirect limits, and sets
 * the layer type once a page finishes. Same-host http and https links load in this WebView;
 * everything else goes to the system as a browsable VIEW intent.
 */
package com.duowan.yyh5new.jsbrige;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 主要处理
 * 	1) h5页面中链接的打开方式
 * 	2) h5页面重定向过多的问题
 * 	3) 页面结束，页面错误的回调处理
 */
public class H5WebViewClient extends WebViewClient {
    private static final String TAG = "H5WebViewClient[hw-false]";
    private WebView mWebView;

    public H5WebViewClient(WebView webView) {
        this.mWebView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.d(TAG, "shouldOverrideUrlLoading==== " + url);
        // 重写此方法表明点击网页里面当前页面域名的链接还是在当前的webview里跳转，不跳到浏览器那边
        // scheme 是 taobao://这种形式，或者是别的网站
        String host = Uri.parse(url).getHost();
        if (!(url.startsWith("http://") || url.startsWith("https://")) || host == null
                || !host.equalsIgnoreCase(Uri.parse(view.getUrl()).getHost())) {
            //如果不是http://，或者https://，或者不是当前页面的域名，就到系统打开
            try {

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                // If no activity can handle the URI, the exception is caught and logged, and the
                // link does nothing.
                mWebView.getContext().startActivity(intent);
                Log.d(TAG, url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // 如果是当前页面域名的http://或者https://链接就在本web view中打开
            view.loadUrl(url);
        }
        // Returning true in both branches means WebView never loads the URL on its own; in-app
        // loads go through the explicit loadUrl call.
        return true;
    }

    @Override
    public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
        // 有些链接重定向过多，继续加载
        continueMsg.sendToTarget();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {// 19
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

    }

    // 页面加载错误回调
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
    }

    /**
     * 低版本的页面加载错误回调
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
    }
}
