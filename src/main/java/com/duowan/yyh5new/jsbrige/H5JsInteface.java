/*
 * Exposes one JavaScript-callable entry point that logs each call and passes the method name and
 * argument string to the owning H5WebView for dispatch.
 */
package com.duowan.yyh5new.jsbrige;

import android.annotation.SuppressLint;
import android.util.Log;
import android.webkit.JavascriptInterface;

/**
 * @hide
 * 内部类，供js调用native的方法
 */
@SuppressLint("JavascriptInterface")
public class H5JsInteface {
    private static final String TAG = "H5JsInteface[hw-false]";
    public H5JsInteface(H5WebView webView){
        this.mWebView=webView;
    }
    private H5WebView mWebView;
    /**
     * 供js调用native
     * @param name 方法名
     * @param args 方法参数
     * @return 始终为null
     */
    @JavascriptInterface
    public String invoke(String name, String args){
        Log.d(TAG, "invoke: "+name+"   "+args);
        mWebView.handleMessage(name,args);
        // The page always gets null back, so any reply must come later through the view's callback
        // path.
        return null;
    }
}
