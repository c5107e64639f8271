/*
 * Hosts an H5 game in a bridged WebView and connects the page to a native platform SDK for init,
 * login, logout, reporting, sharing, friends, language, screen size and ads. onCreate starts a
 * timed splash sequence and registers every bridge handler. After an optional device check, it
 * loads the SDK page. The page calls handlers by name, and each handler calls the SDK or the ad
 * manager. Results return through resultNotifier or adResultListener, which push quoted strings to
 * the page through sendCallbackInfo. The shared flags hasGameInit, isInitSucc, hasNotifiedH5,
 * isFinish_Splash and isInitDelay decide whether a login runs now, waits for the splash to end, or
 * first triggers init.
 */
package com.duowan.yyh5new;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.duowan.supersdk.DwSuperPlatform;
import com.duowan.supersdk.channel.ImoResourceUtil;
import com.duowan.supersdk.channel.LanguageUtils;
import com.duowan.supersdk.entity.SdkGameDataInfo;
import com.duowan.supersdk.entity.SdkInitInfo;
import com.duowan.supersdk.result.DwResult;
import com.duowan.supersdk.result.IResultListener;
import com.duowan.supersdk.result.SdkLoginResult;
import com.duowan.yyh5new.ads.AdResultListener;
import com.duowan.yyh5new.ads.AdsManager;
import com.duowan.yyh5new.aspectscreen.HuaweiAspetPro;
import com.duowan.yyh5new.jsbrige.BridgeHandler;
import com.duowan.yyh5new.jsbrige.H5WebView;
import com.duowan.yyh5new.network.INetChangeEvent;
import com.duowan.yyh5new.notch.DisplayCutoutUtil;
import com.duowan.yyh5new.notch.utils.ScreenUtil;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements INetChangeEvent so code holding the static netChangeEvent field can call isConnected
 * on this instance.
 */
public class MainActivity extends Activity implements INetChangeEvent {
    private final String TAG = "MainActivity[hw-false]";
    private Context context;
    H5WebView webView;
    /**
     * Non-null only after a successful login; a failed login or a logout clears it, and
     * isConnected reloads the page only while it is null.
     */
    SdkLoginResult loginResult;
    private String channelCode;
    /**
     * Set when gameUrlCallback runs after SDK init; page login requests and game data reports are
     * ignored until then.
     */
    private boolean isInitSucc = false;
    private ImageView imageView;

    /**
     * Static, so it is cleared in onCreate and onDestroy rather than relying on a new instance;
     * SDK lifecycle forwarding, logout and the channel-code lookup all check it.
     */
    private static AtomicBoolean hasGameInit = new AtomicBoolean(false);
    private static AtomicBoolean hasReload = new AtomicBoolean(false);


    /**
     * These templates use single quotes, so they produce JavaScript object literal text rather
     * than strict JSON. Each %s value passes through escapeJsString, so a quote in a failure
     * reason cannot end the literal early.
     */
    private static String S_FORMAT_FAIL = "{'code':%d,'message':'%s'}";
    private static String S_FORMAT_INIT_SUC = "{'gameUrl':'%s'}";
    private static String S_FORMAT_LOGIN_SUC = "{'sid':'%s','uid':'%s'}";
    private static String S_FORMAT_LANGUAGE = "{'languageInfo':'%s'}";
    private static String S_FORMAT_GET_CHANNEL_CODE_SUC = "{'channelCode':'%s'}";

    private final String JS_INIT_FUNCTION = "init";
    private final String JS_LOGIN_FUNCTION = "login";
    private final String JS_LOGOUT_FUNCTION = "logout";
    private final String JS_REPORT_FUNCTION = "report";
    private final String JS_GET_CHANNEL_CODE = "getChannelCode";
    private final String JS_EXIT_GAME_FUNCTION = "exitGame";
    private final String JS_ADS_BANNER = "showBannerAd";
    private final String JS_ADS_BANNER_HIDE = "hideBannerAd";
    private final String JS_ADS_INSERT = "showImageInteractionAd";
    private final String JS_ADS_REWARD = "showRewardVideoAd";
    private final String JS_AD_REPORT = "adreport";
    private final String JS_HAS_ADS_PARAMS = "getHasAdsParams";
    private final String JS_SWITCH_LANGUAGE = "switchLanguage";
    private final String JS_HAS_SET_LANGUAGE = "hasSetLanguage";
    private final String JS_SHARE = "share";
    private final String JS_FRIENDS = "getFriendsList";
    private final String JS_SCREEN_SIZE = "getScreenSize";
    private AdsManager adManager;
    /**
     * Static reference to the current activity, assigned in onCreate.
     */
    public static INetChangeEvent netChangeEvent;


    private String LOADURL="";

    /**
     * When true, onCreate loads a fixed test page and skips the metadata read, the device check
     * and the URL fetch.
     */
    private boolean isTestMode = false;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Orientation is fixed from the app-wide setting before setContentView; any value other
        // than portrait falls back to landscape.
        if (YYH5SDKApp.ORIENTATION == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }


        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        ScreenUtil.hideSystemUi(this);

        // hasGameInit is static and may carry over from an earlier activity in the same process,
        // so it is cleared before any handler can read it.
        hasGameInit.getAndSet(false);
        LanguageUtils.setLanguage(this, "");
        initViews();
        context = this;
        netChangeEvent=this;
        // initImgs must run before showImgs because it fills the iterator and size_splash that
        // showImgs walks.
        initImgs();
        showImgs();
        aspectScreenPro(this);

        // Handlers are registered before any page is loaded, so they are in place when the SDK
        // page starts calling into the bridge.
        registerInitHandler();
        registerLoginHandler();
        registerLogoutHandler();
        registerExitGameHandler();
        registerReportHandler();
        registerGetChannelCodeHandler();
        registerSwitchLanguageHandler();
        registerHasSetLanguageHandler();
        registerShareHandler();
        registerFriendsListHandler();
        registerScreenSizeHandler();
        registerAdsBannerHandler();
        registerAdsBannerHideHandler();
        registerAdsInsertHandler();
        registerAdsRewardHandler();
        registerHasAdsParams();
        registerAdReportHandler();

        if (isTestMode) {
            Log.d(TAG, "isTestMode");
            webView.loadUrl("http://test-page.example/s/page/test.html");
            return;
        }

        // The isdelayinit metadata picks when init runs. "2" initializes as soon as the page calls
        // init, while "1" stores the page's init data and runs doInit only when the splash ends.
        // An empty or other value leaves isInitDelay false.
        String isinit= Utils.getApplicationMeta(MainActivity.this, "isdelayinit");
        Log.d(TAG, "onCreate: "+isinit);
        if(isinit.isEmpty()){
            Log.e(TAG, "读取是否延迟初始化失败");
        }else{
            if(isinit.equals("2")){
                Log.d(TAG, "不需要延迟初始化");
                isInitDelay=false;
            }else if(isinit.equals("1")){
                Log.d(TAG, "需要延迟初始化");
                isInitDelay=true;
            }
        }

        // With game_flr set, the device check may block the game with a notice. Otherwise, and
        // whenever that check fails or answers false, the SDK page is loaded through
        // gameUrlCallbackHWIMO.
        if(YYH5SDKApp.game_flr){
            checkFLR(flr_notice);
        }else{
            getGameUrl(gameUrlCallbackHWIMO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the SDK receives the results of activities it starts.
        DwSuperPlatform.onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * POSTs the Utils form body to the device endpoint. A true "data" field shows the blocking
     * dialog through flr_notice. A network failure, a false value, or missing or unparsable data
     * all continue to getGameUrl.
     */
    private void checkFLR(final ICallBack flr_notice){

        if (!Utils.isNetworkAvailable(this)) {
            showToast("netError");
            return;
        }

        OkHttpClient okHttpClient = new OkHttpClient();
        FormBody formBody = Utils.getFormBody();
        Request request = new Request.Builder()
                .url("http://game-api.example/system/device.do")
                .post(formBody)
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                getGameUrl(gameUrlCallbackHWIMO);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on the OkHttp worker thread, so view work must switch threads, as
                // showNotiDialog and gameUrlCallbackHWIMO do.
                String callBackCont=response.body().string();
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(callBackCont);
                    boolean denied=jsonObject.getBoolean("data");
                    if(denied){
                        flr_notice.callback("");
                    }else{
                        getGameUrl(gameUrlCallbackHWIMO);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    getGameUrl(gameUrlCallbackHWIMO);
                }
            }
        });
    }

    private ICallBack flr_notice = new ICallBack() {
        @Override
        public void callback(String data) {
            showNotiDialog();
        }
    };

    /**
     * Confirming the dialog finishes the activity, so the game never loads after a refusal.
     */
    private void showNotiDialog(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context)
                        .setTitle("提示")
                        .setMessage(R.string.yyh5_game_notice)
                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                alertDialog.show();
            }
        });
    }

    /**
     * Clears history and cache and loads about:blank so the WebView starts empty before the SDK
     * page arrives. The ad manager receives adResultListener here, before any ad handler can be
     * called.
     */
    private void initViews() {
        imageView = findViewById(R.id.yy_flashimgs);
        webView = findViewById(R.id.webView);
        webView.clearHistory();
        webView.clearCache(true);
        webView.loadUrl("about:blank");
        adManager = new AdsManager(this, adResultListener);
    }

    /**
     * Skipped when the game handles screen fit itself. Otherwise, on an aspect screen with a
     * positive notch height, the WebView top margin is set to that height so content starts below
     * the cutout. The params are edited in place during onCreate, before the first layout.
     */
    private void aspectScreenPro(Context cxt){
        if(YYH5SDKApp.gameScreenMatch) return;
        if (HuaweiAspetPro.isAspetScreen(cxt)) {
            int notchHeight = HuaweiAspetPro.getAspetHeight(cxt);
            if (notchHeight > 0) {
                if (webView != null) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) webView
                            .getLayoutParams();
                    layoutParams.topMargin = notchHeight;
                }
            }
        }
    }

    /**
     * Builds a brand-model string and an OS string such as "android10" for release 10. It
     * serializes both with Gson and hands the JSON to the WebView.
     */
    private void reportErrorInfo(){
        MicErrorReport err = new MicErrorReport();
        String sjp = Build.BRAND+"-"+Build.MODEL;
        err.setSjp(sjp);
        String mbos = "android" + Build.VERSION.RELEASE;
        err.setMbos(mbos);
        Gson gson = new Gson();
        String json = gson.toJson(err);
        webView.reportMicErrorInfo(json);
    }


    /**
     * Always the SDK page for this app id. The URL fetched by getGameUrl is not part of it and
     * reaches the page later through onInitSuccess.
     */
    private String getWebViewLoadURL(){
        String imoloadURL = "https://game-api.example/static/sdk/h5-game-sdk/index.html" + "?appId="+YYH5SDKApp.APPID+"&channel=IMO";
        Log.i(TAG, "getWebViewLoadURL: "+imoloadURL);
        return imoloadURL;
    }

    /**
     * The first URL is cached in mUrl, so later calls return it at once on the calling thread
     * without a request. A fresh request POSTs gameId, platform and channel and calls back on the
     * OkHttp thread. The callback gets data.gameUrl, or YYH5SDKApp.gameUrl when the request fails,
     * the body does not parse, "data" is absent, or gameUrl is null or empty. Without network,
     * only a toast is shown and the callback never runs.
     */
    private void getGameUrl(final ICallBack iCallBack) {
        if (!Utils.isNetworkAvailable(this)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast("netError");
                }
            });
            return;
        }
        //处理重复调用
        if(!TextUtils.isEmpty(mUrl)){
            if(iCallBack!=null){
                iCallBack.callback(mUrl);
            }
            return;
        }

        final OkHttpClient okHttpClient = new OkHttpClient();
        FormBody formBody = new FormBody.Builder()
                .add("gameId", YYH5SDKApp.APPID)
                .add("platform", "Android")
                .add("channel", Utils.getApplicationMeta(MainActivity.this,"gameAliasChannel")).build();

        Log.d(TAG, "getGameUrl: "+YYH5SDKApp.APPID+"  channel "+Utils.getApplicationMeta(MainActivity.this,"gameAliasChannel"));
        final Request request = new Request.Builder()
                .url("http://game-api.example/h5chlpics.do")
                .post(formBody)
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "onFailure: ");
                mUrl = YYH5SDKApp.gameUrl;
                if(iCallBack!=null){
                    iCallBack.callback(mUrl);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String callBackCont = response.body().string();
                Log.i(TAG, "onResponse: callback "+callBackCont);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(callBackCont);
                    if(jsonObject.getJSONObject("data")!=null){
                        JSONObject jObject = jsonObject.getJSONObject("data");
                        if(jObject!=null){
                            if(!jObject.isNull("gameUrl")){
                                Log.e(TAG, "onResponse: murl"+jObject.getString("gameUrl"));
                                mUrl = jObject.getString("gameUrl");
                            }

                        }
                    }
                    Log.d("yygame", "1gameUrl= "+mUrl);
                    if(TextUtils.isEmpty(mUrl)) mUrl = YYH5SDKApp.gameUrl;
                } catch (JSONException e) {
                    e.printStackTrace();
                    mUrl = YYH5SDKApp.gameUrl;
                }
                Log.d(TAG, "onResponse: "+(iCallBack==null));
                if(iCallBack!=null){
                    iCallBack.callback(mUrl);
                }
            }
        });
    }

    /**
     * Written from the OkHttp thread and read from the UI thread and bridge calls; once non-empty
     * it short-circuits every later getGameUrl call.
     */
    private String mUrl= null;

    /**
     * Ignores the URL it receives and loads the SDK page on the UI thread. It looks the WebView up
     * again if release has cleared the field.
     */
    private ICallBack gameUrlCallbackHWIMO = new ICallBack() {
        @Override
        public void callback(String data) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if(webView == null)
                            webView = findViewById(R.id.webView);
                        webView.loadUrl(getWebViewLoadURL());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }
    };


    /**
     * Set only by gotoPage when the splash sequence ends; doLogin and the login handler do nothing
     * while it is false.
     */
    private boolean isFinish_Splash = false;

    /**
     * 解析url回调
     */
    private ICallBack gameUrlCallback = new ICallBack() {
        @Override
        public void callback(String url) {
            // The first call after init sends onInitSuccess with the game URL. Any later call,
            // such as a second init from the page, starts a default login instead. Logout resets
            // hasNotifiedH5, so the next init notifies again.
            Log.d(TAG, "callback: --gameUrlCallback  " + url + "  " + hasNotifiedH5);
            isInitSucc = true;

            if (!hasNotifiedH5) {
                Log.i(TAG, "callback: --gameUrlCallback  init ");
                webView.sendCallbackInfo("onInitSuccess", String.format(S_FORMAT_INIT_SUC, escapeJsString(url)));
                hasNotifiedH5 = true;
            } else {
                Log.i(TAG, "callback: --gameUrlCallback  login ");
                doLogin("default");
            }
        }
    };

    /**
     * sdk 结果回调.
     */
    private IResultListener resultNotifier = new IResultListener() {
        @Override
        public void onResult(DwResult result) {
            // Categories without a case below are ignored and send nothing to the page.
            switch (result.category) {
                case 0: // 初始化
                    if (result.success) {
                        hasGameInit.getAndSet(true);
                        Log.i(TAG, "onResult: init success");
                        // A successful init fetches the game URL, and gameUrlCallback then
                        // notifies the page. A failed init sends onInitFailure with the SDK code
                        // and reason.
                        getGameUrl(gameUrlCallback);
                    } else {
                        showToast("initFail");
                        webView.sendCallbackInfo("onInitFailure", String.format(S_FORMAT_FAIL, result.code, escapeJsString(result.reason)));
                    }
                    break;
                case 1: // 登录
                    // Marks the SDK as initialized whatever the login outcome.
                    hasGameInit.getAndSet(true);
                    loginResult = (SdkLoginResult) result;
                    ScreenUtil.hideBottomUIMenu(MainActivity.this);

                    if (loginResult.success) {
                        Log.i(TAG, " imo login callback " + loginResult.toString());
                        // Sends the session id as sid and the account as uid, for example
                        // {'sid':'abc','uid':'42'}.
                        webView.sendCallbackInfo("onLoginSuccess", String.format(S_FORMAT_LOGIN_SUC, escapeJsString(loginResult.sessionId), escapeJsString(loginResult.account)));
                    } else {
                        loginResult = null;
                        webView.sendCallbackInfo("onLoginFailure", String.format(S_FORMAT_FAIL, result.code, escapeJsString(result.reason)));
                    }
                    break;
                case 2: // 登出
                    Log.d(TAG, "CATEGORY_LOGOUT");
                    // Clearing hasNotifiedH5 makes the next gameUrlCallback send onInitSuccess
                    // instead of logging in. The SDK page is then reloaded on the UI thread and
                    // told the cached game URL.
                    hasNotifiedH5 = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loginResult = null;
                            webView.loadUrl(getWebViewLoadURL());
                            webView.sendCallbackInfo("onInitSuccess", String.format(S_FORMAT_INIT_SUC,escapeJsString(mUrl)));
                        }
                    });
                    break;
                case 4: // 退出
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Exit goes through onBackPressed, which releases the WebView and
                            // finishes the activity.
                            onBackPressed();
                        }
                    });
                    break;
                case 10: // 好友列表
                    if (result.success) {
                        JSONObject object = new JSONObject();
                        try {
                            // On success, result.reason holds a JSON array of friends; if it does
                            // not parse, an empty object is sent rather than a failure.
                            JSONArray jsonArray = new JSONArray(result.reason);
                            object.put("friends", jsonArray);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.i(TAG, "ImoFriendsEntity: succ " + object.toString());
                        // The JSON text is escaped and wrapped in single quotes so the page
                        // receives it as one JavaScript string.
                        webView.sendCallbackInfo("getFriendsListSuccess", "'" + escapeJsString(object.toString()) + "'");
                    } else {
                        Log.e(TAG, "ImoFriendsEntity: fail " + result.reason);
                        failCallback("getFriendsListFailure", result.code, result.reason);
                    }
                    break;
                case 9: // 分享
                    if (result.success) {
                        Log.i(TAG, "share: succ " + result.reason);
                        JSONObject object = new JSONObject();
                        try {
                            // On success, result.reason holds a JSON object that is nested under
                            // "share"; unparsable text leaves an empty object.
                            JSONObject jsonObject = new JSONObject(result.reason);
                            object.put("share", jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        webView.sendCallbackInfo("shareSuccess", "'" + escapeJsString(object.toString()) + "'");
                    } else {
                        Log.e(TAG, "share: fail " + result.reason);
                        failCallback("shareFailure", result.code, result.reason);
                    }
                    break;
            }
        }
    };

    /**
     * Unlike S_FORMAT_FAIL, this sends strict JSON inside an escaped, single-quoted string. For
     * example, code 3 with reason x gives '{\"code\":3,\"message\":\"x\"}'.
     */
    private void failCallback(String callback, int code, String reason) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", code);
            jsonObject.put("message", reason);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        webView.sendCallbackInfo(callback, "'" + escapeJsString(jsonObject.toString()) + "'");
    }

    /**
     * Escapes the characters that would end or break a quoted JavaScript string, including U+2028
     * and U+2029, which JavaScript treats as line terminators. Each character is handled once, so
     * a backslash added as an escape is never escaped again; for example, it's becomes it\'s. A
     * null input returns null, which String.format renders as the text null.
     */
    private static String escapeJsString(String value) {
        if (value == null) return null;
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * True once the page has received onInitSuccess in the current session; gameUrlCallback and
     * gotoPage use it to choose between notifying and logging in.
     */
    private boolean hasNotifiedH5 = false;

    private void registerInitHandler() {
        webView.registerHandler(JS_INIT_FUNCTION, new BridgeHandler() {
            @Override
            public void handler(String name, String data) {
                Log.i(TAG, "handler: registerInitHandler");
                // In delayed mode the data is only stored, and gotoPage passes it to doInit when
                // the splash ends.
                if(!isInitDelay){
                    Log.d(TAG, "handler: registerInitHandler111");
                    doInit(data);
                }else{
                    initData=data;
                }
            }
        });
    }

    private void registerAdReportHandler(){
        webView.registerHandler(JS_AD_REPORT, new BridgeHandler() {
            @Override
            public void handler(String name, String data) {

                adManager.reportAds();
            }
        });
    }

    private void registerLoginHandler() {
        webView.registerHandler(JS_LOGIN_FUNCTION, new BridgeHandler() {
            @Override
            public void handler(String name, String data) {
                // The splash image is hidden on the UI thread whether or not the login goes ahead.
                Map<String, String> map = Utils.jsonToMap(data);
                Log.i(TAG, "handler: " + map.toString());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (imageView.getVisibility() == View.VISIBLE) {
                            imageView.setVisibility(View.GONE);
                        }
                    }
                });

                // Without both flags the request is dropped with no reply. When the splash ends
                // after the page was told of a successful init, gotoPage starts a default login
                // itself. A missing loginType key means default.
                if(isInitSucc && isFinish_Splash){
                    if (map.containsKey("loginType")) {
                        String loginType = map.get("loginType");
                        doLogin(loginType);
                    } else {
                        doLogin("default");
                    }
                }
            }
        });
    }

    private void registerSwitchLanguageHandler() {
        webView.registerHandler(JS_SWITCH_LANGUAGE, new BridgeHandler() {
            @Override
            public void handler(String name, String data) {
                Map<String, String> map = Utils.jsonToMap(data);
                Log.i(TAG, "handler: registerSwitchLanguageHandler ---> \n" + name + "\n" + data);
                Log.d(TAG, "handler: registerSwitchLanguageHandler ---> \n" + map.get("code"));
                // Passes the page's "code" value to the language utility; a missing key passes
                // null.
                LanguageUtils.setLanguage(MainActivity.this, map.get("code"));
            }
        });
    }

    private void registerHasSetLanguageHandler() {
        webView.registerHandler(JS_HAS_SET_LANGUAGE, new BridgeHandler() {
            @Override
            public void handler(String name, String data) {
                Log.e(TAG, "registerHasSetLanguageHandler: " + name + "---" + data);
                String language = LanguageUtils.getLanguageCode(MainActivity.this);
                // The utility reports "default" when no language is chosen, and the page receives
                // an empty string in that case.
                language = (language.equals("default") ? "" : language);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (imageView.getVisibility() == View.VISIBLE) {
                            imageView.setVisibility(View.GONE);
                        }
                    }
                });
                webView.sendCallbackInfo("languageInfo", String.format(S_FORMAT_LANGUAGE, escapeJsString(language)));
            }
        });
    }

    private void registerShareHandler() {
        webView.registerHandler(JS_SHARE, new BridgeHandler() {
            @Override
            public void handler(String name, String data) {
                Log.i(TAG, "handler: registerShareHandler ---> \n" + name + "\n" + data);
                Map<String, String> map = Utils.jsonToMap(data);
                // The whole parameter map is passed along with its "type" entry; the outcome
                // returns through resultNotifier category 9.
                DwSuperPlatform.share(MainActivity.this, map.get("type"), map);
            }
        });
    }

    private void registerFriendsListHandler() {
        webView.registerHandler(JS_FRIENDS, new BridgeHandler() {
            @Override
            public void handler(String name, String data) {
                Log.i(TAG, "handler: registerFriendsListHandler ---> \n" + name + "\n" + data);
                // Nothing is sent from here; the list arrives through resultNotifier category 10.
                DwSuperPlatform.getFriendsList(MainActivity.this);
            }
        });
    }

    /**
     * Shared cutout helper instance used by the screen-size handler.
     */
    DisplayCutoutUtil cutoutUtil = DisplayCutoutUtil.getInstance();

    private void registerScreenSizeHandler() {
        webView.registerHandler(JS_SCREEN_SIZE, new BridgeHandler() {
            @Override
            public void handler(String name, String data) {
                Log.i(TAG, "handler: registerScreenSizeHandler ---> \n" + name + "\n" + data);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The notch query runs on the UI thread. Its info string is nested under
                        // screenInfo and sent escaped, or as an empty object if info does not
                        // parse.
                        cutoutUtil.getNotchSize(MainActivity.this, new DisplayCutoutUtil.NotchListener() {
                            @Override
                            public void notchSize(String info) {
                                JSONObject object = new JSONObject();
                                try {
                                    JSONObject jsonObject = new JSONObject(info);
                                    object.put("screenInfo", jsonObject);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Log.d(TAG, "notchSize: " + object.toString());
                                webView.sendCallbackInfo("getScreenSizeSuccess", "'" + escapeJsString(object.toString()) + "'");
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * 注册登出监听
     */
    private void registerLogoutHandler() {
        webView.registerHandler(JS_LOGOUT_FUNCTION, new BridgeHandler() {
            @Override
            public void handler(String name, String data) {
                // Before init the page gets only a toast and no callback.
                if (!hasGameInit.get()) {
                    showToast("notInit");
                    return;
                }
                DwSuperPlatform.logout(MainActivity.this);
            }
        });
    }

    /**
     * 注册退出监听，退出应用
     */
    private void registerExitGameHandler() {
        webView.registerHandler(JS_EXIT_GAME_FUNCTION, new BridgeHandler() {
            @Override
            public void handler(String name, String data) {
                // The SDK's exit result, category 4, leads to onBackPressed.
                DwSuperPlatform.exitGame(MainActivity.this);
            }
        });
    }

    /**
     * Ad id JSON reported by the ad manager; it stays "{}" until adIds is called.
     */
    private String adParams = "{}";
    private AdResultListener adResultListener = new AdResultListener() {
        @Override
        public void success() {
            webView.sendCallbackInfo("onAdResultSuccess", "0");
        }

        @Override
        public void adIds(String codes) {
            Log.d(TAG, "adIds: " + codes);
            adParams = codes;
        }

        @Override
        public void adSource(String flag) {
            Log.d(TAG, "adSource: " + flag);
            // sdkSource becomes the appKey in doInit, so it affects init only if the ad manager
            // reports it before the first doInit call.
            sdkSource = flag;
        }

        @Override
        public void failed(String error) {
            Log.e(TAG, "failed: " + error);
            // The error text is passed as given, without quoting or escaping.
            webView.sendCallbackInfo("onAdResultFailure", error);
        }
    };

    private void registerAdsBannerHandler() {

        webView.registerHandler(JS_ADS_BANNER, new BridgeHandler() {
            @SuppressLint("MissingPermission")
            @Override
            public void handler(String name, String data) {
                adManager.showBanner();
            }
        });
    }

    private   void registerAdsBannerHideHandler() {

        webView.registerHandler(JS_ADS_BANNER_HIDE, new BridgeHandler() {

            @Override
            public void handler(String name, String data) {

                adManager.hideBanner();
            }
        });
    }

    private void registerAdsInsertHandler() {
        webView.registerHandler(JS_ADS_INSERT, new BridgeHandler() {
            @Override
            public void handler(String name, String data) {
                adManager.showInsert();
            }
        });
    }

    private void registerAdsRewardHandler() {
        webView.registerHandler(JS_ADS_REWARD, new BridgeHandler() {
            @Override
            public void handler(String name, String data) {
                adManager.showReward();
            }
        });
    }

    private void registerHasAdsParams() {
        webView.registerHandler(JS_HAS_ADS_PARAMS, new BridgeHandler() {
            @Override
            public void handler(String name, String data) {
                Log.i(TAG, "handler: " + name + "   " + data);
                JSONObject object = null;
                try {
                    object = new JSONObject(adParams);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Removes every backslash from the serialized text, so an escaped sequence such as
                // \/ becomes /. The result is then escaped and quoted for the page.
                String response = object.toString().replaceAll("\\\\", "");
                Log.d(TAG, "handler: " + response);
                webView.sendCallbackInfo("adsIds", "'" + escapeJsString(response) + "'");
            }
        });
    }

    /**
     * isInitDelay comes from metadata in onCreate; initData holds the page's init payload until
     * gotoPage runs.
     */
    private boolean isInitDelay=false;
    private String initData="";


    private void registerReportHandler() {
        webView.registerHandler(JS_REPORT_FUNCTION, new BridgeHandler() {
            @Override
            public void handler(String name, final String data) {

                // Each call parses and reports on a new thread. A null entity from Gson ends the
                // work, and report itself does nothing before init has succeeded.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Gson gson = new Gson();
                        final JsReportEntity entity = gson.fromJson(data, JsReportEntity.class);
                        if (entity == null) return;
                        report(tranReportGameData(entity));
                        Log.d(TAG, data);
                    }
                }).start();
            }
        });
    }

    private void registerGetChannelCodeHandler() {
        webView.registerHandler(JS_GET_CHANNEL_CODE, new BridgeHandler() {
            @Override
            public void handler(String name, String data) {
                getChannelCode();
            }
        });
    }

    /**
     * Answers only after init; before that the page gets no onGetChannelCode. The code is read
     * from the SDK's JSON once and cached. If parsing fails the field stays null, the next call
     * tries again, and this reply carries the text null.
     */
    private void getChannelCode() {
        if (hasGameInit.get()) {
            if (TextUtils.isEmpty(channelCode)) {
                String result = DwSuperPlatform.getChannelCode();
                try {
                    JSONObject object = new JSONObject(result);
                    channelCode = object.getString("channelCode");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            webView.sendCallbackInfo("onGetChannelCode", String.format(S_FORMAT_GET_CHANNEL_CODE_SUC, escapeJsString(channelCode)));
        }
    }

    /**
     * Copies the role and server fields, then maps action and actionvalue, compared ignoring case,
     * to an SDK action. For levelup the level comes from actionvalue instead of rolelevel: action
     * levelup with actionvalue 12 reports level 12. An unrecognised action, or onscene with
     * another value, leaves mAct unset.
     */
    private SdkGameDataInfo tranReportGameData(JsReportEntity entity) {
        SdkGameDataInfo info = new SdkGameDataInfo();
        info.mRoleId = entity.getRoleid();
        info.mRoleName = entity.getRolename();
        info.mServerId = entity.getGser();
        info.mServerName = entity.getServername();
        info.mLevel = entity.getRolelevel();

        String action = entity.getAction();
        if ("onscene".equalsIgnoreCase(action)) {
            String actionValue = entity.getActionvalue();
            if ("createrolescene".equalsIgnoreCase(actionValue)) {
                info.mAct = SdkGameDataInfo.GameDataAct.CREATEROLE_SCENE;
            } else if ("firstscene".equalsIgnoreCase(actionValue)) {
                info.mAct = SdkGameDataInfo.GameDataAct.GAMEFIRST_SCENE;
            }
        } else if ("access".equalsIgnoreCase(action)) {
            info.mAct = SdkGameDataInfo.GameDataAct.ENTRY_SERVER;
        } else if ("creterole".equalsIgnoreCase(action)) {
            info.mAct = SdkGameDataInfo.GameDataAct.CREATE_ROLE;
        } else if ("levelup".equalsIgnoreCase(action)) {
            info.mAct = SdkGameDataInfo.GameDataAct.ROLE_UPDATE;
            info.mLevel = entity.getActionvalue();
        }
        Log.d(TAG, info.toString());
        return info;
    }

    private String sdkSource = "";

    /**
     * When already initialized, it re-fetches the cached URL so gameUrlCallback either notifies
     * the page or starts a login, without calling SDK init again. Otherwise the SDK is initialized
     * with the app id, the orientation and sdkSource as the app key. The outcome arrives in
     * resultNotifier category 0.
     */
    private void doInit(String data) {
        if (hasGameInit.get()) {
            Log.e(TAG, "doInit: 2222");
            //第二次初始化，不需要重新init
            getGameUrl(gameUrlCallback);
            return;
        }
        Log.e(TAG, "doInit: 3333");
        final SdkInitInfo initInfo = new SdkInitInfo();
        initInfo.appid = YYH5SDKApp.APPID;
        initInfo.debug = false;
        initInfo.oritentation = YYH5SDKApp.ORIENTATION;
        initInfo.appKey = sdkSource;

        DwSuperPlatform.init(this, initInfo, resultNotifier);
    }

    /**
     * Before init this only starts init and does not retry the login; the page learns of init
     * through onInitSuccess. Before the splash ends it does nothing and leaves the login to
     * gotoPage.
     */
    private void doLogin(String loginType) {
        if (!hasGameInit.get()) {
            doInit("");
            return;
        }

        if (!isFinish_Splash) {
            return;
        }

        DwSuperPlatform.login(this, loginType);
    }

    private void report(final SdkGameDataInfo info) {
        if (isInitSucc) {
            DwSuperPlatform.reportGameData(this, info);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
        // SDK lifecycle calls are forwarded only once init has succeeded or a login result has
        // arrived.
        if (hasGameInit.get()) {
            DwSuperPlatform.onPause(this);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
        if (hasGameInit.get()) {
            DwSuperPlatform.onResume(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (hasGameInit.get()) {
            DwSuperPlatform.onDestroy(this);
        }
        hasGameInit.getAndSet(false);
        adManager.release();
        release();
        // System.exit ends the process after cleanup, so all static state, including
        // netChangeEvent, goes with it.
        System.exit(0);
    }


    /**
     * Tears down the WebView before finishing, so the page stops at once instead of running until
     * onDestroy.
     */
    @Override
    public void onBackPressed() {
        //强退
        release();
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the WebView state; onRestoreInstanceState restores it with restoreState.
        webView.saveState(outState);
        Log.d(TAG, "onSaveInstanceState: ");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        webView.restoreState(savedInstanceState);
        Log.e(TAG, "onRestoreInstanceState: ");
    }

    /**
     * Stops and clears the page, destroys the WebView and nulls the field. Code that touches
     * webView afterwards must check for null, as onPause, isConnected and gameUrlCallbackHWIMO do.
     */
    private void release() {
        if (webView != null) {
            webView.stopLoading();
            webView.clearHistory();
            webView.removeAllViews();
            webView.clearCache(true);
            webView.loadUrl("about:blank");
            webView.pauseTimers();
            webView.destroy();
            webView = null;
        }
    }

    /**
     * errorTag names a string resource, such as "netError" or "initFail", which is looked up by
     * name through the SDK resource utility.
     */
    private void showToast(String errorTag) {
        Toast.makeText(this, getString(ImoResourceUtil.getStringId(this, errorTag)), Toast.LENGTH_SHORT).show();
    }

    /**
     * Created on the main thread while the activity is constructed, so posted runnables run on the
     * UI thread.
     */
    private final Handler mHideHandler = new Handler();

    /**
     * Runs once, either when the last splash image's time is up or right after onCreate when there
     * are no splash images. It starts a default login if init already succeeded and the page was
     * notified. In delayed mode it then runs the stored init.
     */
    private final Runnable gotoPage = new Runnable() {
        @Override
        public void run() {
            isFinish_Splash = true;
            if (isInitSucc && hasNotifiedH5) {
                Log.d(TAG, "闪屏结束通知");
                doLogin("default");
            }
            if(isInitDelay){
                Log.d(TAG, "闪屏结束才初始化 ");
                doInit(initData);
            }
        }
    };

    /**
     * size_splash counts the loaded splash images and count how many have been shown; showImgs
     * compares them to find the last image.
     */
    private int size_splash = 0;
    private int count = 0;
    private Iterator<Map.Entry<Bitmap, Integer>> iterator;

    /**
     * 初始化闪图数据
     */
    private void initImgs() {
        // Durations are milliseconds read from the image properties, 1000 when absent. A bad value
        // stops parsing at that entry: if YYS1.png is abc, s1 keeps its parsed value while s2 and
        // s3 stay 1000.
        final int defaultInterval = 1000;
        Properties props = Utils.getImgProperties(this);
        // Without properties no images are loaded, so size_splash stays 0 and showImgs shows the
        // fallback bitmap.
        if (props == null) return;
        int s1 = defaultInterval, s2 = defaultInterval, s3 = defaultInterval;
        try {
            s1 = Integer.parseInt(props.getProperty("YYS0.png", defaultInterval+""));
            s2 = Integer.parseInt(props.getProperty("YYS1.png", defaultInterval+""));
            s3 = Integer.parseInt(props.getProperty("YYS2.png", defaultInterval+""));
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }


        // LinkedHashMap keeps the image order YYS0, YYS1, YYS2; images that fail to load are left
        // out.
        Map<Bitmap, Integer> mBitmaps = new LinkedHashMap<>();

        Bitmap b1 = Utils.getImgFromAsset(this, "YYS0.png");
        Bitmap b2 = Utils.getImgFromAsset(this, "YYS1.png");
        Bitmap b3 = Utils.getImgFromAsset(this, "YYS2.png");

        if (b1 != null) mBitmaps.put(b1, s1);
        if (b2 != null) mBitmaps.put(b2, s2);
        if (b3 != null) mBitmaps.put(b3, s3);

        iterator = mBitmaps.entrySet().iterator();
        size_splash = mBitmaps.size();
    }

    private void showImgs() {
        // With no splash images, a fallback bitmap is shown and gotoPage is posted with no delay,
        // so it runs after onCreate returns.
        if (size_splash == 0) {
            Bitmap bitmap = Utils.getDecodeBitmapFromAsset(this);
            imageView.setImageBitmap(bitmap);
            mHideHandler.postDelayed(gotoPage, 0);
        }

        // Each call shows one image and, after that image's interval, schedules either itself or,
        // for the last image, gotoPage. With intervals 1000, 1500 and 2000, the images appear at
        // 0, 1000 and 2500 ms and gotoPage runs at 4500 ms.
        if (iterator != null && iterator.hasNext()) {
            count++;
            Map.Entry<Bitmap, Integer> entry = iterator.next();
            if (entry != null) {
                Bitmap bitmap = entry.getKey();
                int interval = entry.getValue();
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }

                if (count >= size_splash) {
                    mHideHandler.postDelayed(gotoPage, interval);
                } else {
                    mHideHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showImgs();
                        }
                    }, interval);
                }
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarded so the SDK receives the results of permission requests it makes.
        DwSuperPlatform.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        DwSuperPlatform.onRestart(this);
    }

    @Override
    public void isConnected(boolean isConnected) {
        // Reloads only while no login result is held, that is before login or after a logout or
        // failed login.
        if (isConnected) {
            if (webView != null && loginResult == null) {
                webView.reload();
                onResume();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "onConfigurationChanged: ");
        // Reapplies the app language with an empty code after a configuration change, as onCreate
        // does.
        LanguageUtils.setLanguage(MainActivity.this, "");
    }
}
