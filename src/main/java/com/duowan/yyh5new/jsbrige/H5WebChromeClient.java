/*
 * Chrome client for H5WebView that logs load progress, uses the app launcher icon as the video
 * poster when the platform supplies none, and swallows JavaScript alerts without showing a dialog.
 */
package com.duowan.yyh5new.jsbrige;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.duowan.yyh5new.R;

/**
 * 主要处理webview 的弹窗，webview加载进度和视频默认海报
 */
public class H5WebChromeClient extends WebChromeClient {
    private static final String TAG = "WebChromeClient[hw-false]";
    private WebView mWebView;
    public H5WebChromeClient(WebView webView){
        this.mWebView =webView;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        Log.d(TAG, "url_onProgressChanged="+view.getUrl()+"  "+newProgress);
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        //该函数的功能：当视频不是全屏播放时，可以通过该函数定义一个静态图片，来替代黑呼呼的边框
        if (super.getDefaultVideoPoster() == null) {
            return BitmapFactory.decodeResource(mWebView.getContext().getResources(), R.drawable.ic_launcher);
        }
        return super.getDefaultVideoPoster();
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        Log.d(TAG, "onJsAlert: "+url+"   "+message);
        // Cancelling the result and returning true tells WebView the alert was handled, so no
        // dialog appears and the page's alert() call returns at once.
        result.cancel();
        return true;
    }
}
