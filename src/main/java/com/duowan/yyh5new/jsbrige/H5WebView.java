/*
 * WebView subclass that turns on JavaScript, storage and media settings, attaches this package's
 * view and chrome clients, and injects an H5JsInteface under the name androidMicroClient. Page
 * calls reach handleMessage through that object and are routed by name to a BridgeHandler added
 * with registerHandler. Replies go the other way: sendCallbackInfo and reportMicErrorInfo format a
 * javascript: URL and load it on the UI thread. A call whose name has no registered handler is
 * dropped, so handlers should be registered before the page uses them.
 */
package com.duowan.yyh5new.jsbrige;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

/**
 * @hide
 * 主要利用H5调用native 和 native 调用H5
 */
public class H5WebView extends WebView {
    /***
     * java 调用 js 回调
     */
    static final String JS_HANDLE_MESSAGE_FROM_JAVA = "javascript:mgamesdk.callbacks.%s(%s);";
    /**
     * The single %s receives the argument string verbatim, so the caller must pass a valid
     * JavaScript expression.
     */
    static final String JS_REPORT_MICERROR_FROM_JAVA = "javascript:mainSdk.microClientLog(%s);";
    private static final String TAG = "H5WebView[hw-false]";
    /**
     * Keyed by the exact method name the page passes to invoke; registerHandler writes it and
     * handleMessage reads it.
     */
    Map<String, BridgeHandler> messageHandlers = new HashMap<>();

    public H5WebView(Context context) {
        super(context);
        init();
    }

    public H5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public H5WebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    /**
     * websetting设置
     */
    private void init() {
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        //启用js
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setAppCacheEnabled(true);
        getSettings().setDatabaseEnabled(true);
        getSettings().setBlockNetworkImage(false);
        getSettings().setLoadsImagesAutomatically(true);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            // Remote debugging is turned on only when the app is built with the debuggable flag.
            WebView.setWebContentsDebuggingEnabled((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        // Android 5.0以上默认不支持Mixed Content
        if (Build.VERSION.SDK_INT >= 21) {
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        //Android 4.2以上默认需要用户手动设置在播放视屏的时候
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1){
            getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        //h5网页中打开页面会调用这个类来自定义打开的方式，不加这个类，会打开系统浏览器
        setWebViewClient(new H5WebViewClient(this));
        setWebChromeClient(new H5WebChromeClient(this));
        addJsInter();
    }

    /**
     * 注入Js调用Android通道
     */
    public void addJsInter() {
        try {
            removeJavascriptInterface("androidMicroClient");
            addJavascriptInterface(new H5JsInteface(this), "androidMicroClient");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 注册和h5交互接口名字
     * @param name h5方法名字
     * @param handler 回调
     */
    public void registerHandler(String name, BridgeHandler handler) {
        messageHandlers.put(name, handler);
    }

    /**
     * 调用注册的接口名
     * @param name 接口名
     * @param args 接口参数
     */
    public void handleMessage(String name, String args) {
        // Empty or null names, and names without a handler, are ignored with no error sent back to
        // the page.
        if (!TextUtils.isEmpty(name)) {
            BridgeHandler handler = messageHandlers.get(name);
            if (handler != null) {
                handler.handler(name, args);
            }
        }
    }

    /***
     * 执行 h5回调
     * @param method 回调函数名
     * @param args 参数
     */
    public void sendCallbackInfo(String method, final String args) {
        // For example, method "onLogin" and args "{\"code\":0}" give
        // javascript:mgamesdk.callbacks.onLogin({"code":0}); args is inserted unquoted, so a plain
        // string must arrive already quoted.
        final String javascriptCommand = String.format(JS_HANDLE_MESSAGE_FROM_JAVA, method, args);
        Log.d(TAG, "sendCallbackInfo: "+javascriptCommand);
        // Posting to the main looper lets this be called from the bridge thread, since loadUrl has
        // to run on the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "run: "+javascriptCommand);
                loadUrl(javascriptCommand);
            }
        });
    }

    public void reportMicErrorInfo(String args) {
        final String javascriptCommand = String.format(JS_REPORT_MICERROR_FROM_JAVA, args);
        // getHandler() comes from the view's attach info, so this path relies on the view being
        // attached to a window.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                loadUrl(javascriptCommand);
            }
        });
    }
}
