/*
 * Connects the game SDK's channel interface to the Imo app for login, sharing and the friend list,
 * and reports every result through the listener manager's callbacks, not through return values.
 * Imo login runs in two server steps. The Imo response token and a verifier go to the user-info
 * endpoint, which returns an openId that is stored in shared preferences. imoLoginCheck then posts
 * a signed request to the login endpoint and reports the session id. Guest login goes straight to
 * the second step. The listener registered in init receives both login and share responses, so
 * init must run before login or share, and the shared flags verifier, isLogin and
 * isImoLoginFromShare carry state between these asynchronous steps.
 */
package com.duowan.supersdk.yyimosdkada;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.duowan.supersdk.app.DeviceFinger;
import com.duowan.supersdk.app.DwUidManager;
import com.duowan.supersdk.channel.AbsChannelSdk;
import com.duowan.supersdk.channel.ImoResourceUtil;
import com.duowan.supersdk.channel.ImoSPUtils;
import com.duowan.supersdk.channel.LanguageUtils;
import com.duowan.supersdk.entity.SdkGameDataInfo;
import com.duowan.supersdk.entity.SdkInitInfo;
import com.duowan.supersdk.entity.SdkInitResult;
import com.duowan.supersdk.entity.SdkPayOrder;
import com.duowan.supersdk.excpreport.report.ReportBean;
import com.duowan.supersdk.http.HttpRequestManager;
import com.duowan.supersdk.http.ResponseErrorListener;
import com.duowan.supersdk.http.ResponseListener;
import com.duowan.supersdk.report.Report;
import com.duowan.supersdk.util.JUtils;
import com.duowan.supersdk.util.NetUtil;
import com.duowan.supersdk.util.SdkConst;
import com.duowan.supersdk.yyimosdkada.dialog.CommonImoDialog;
import com.duowan.supersdk.yyimosdkada.dialog.LoginDialog;
import com.duowan.supersdk.yyimosdkada.entity.ImoFriendsEntity;
import com.duowan.supersdk.yyimosdkada.entity.ImoLoginEntity;
import com.duowan.supersdk.yyimosdkada.entity.LoginCheckEntity;
import com.example.yyimosdkada.R;
import com.elretor.game.common.util.AppUtilKt;
import com.elretor.gamesdk.common.data.BaseResp;
import com.elretor.gamesdk.common.data.IRespListener;
import com.elretor.gamesdk.common.data.ImoError;
import com.elretor.gamesdk.common.data.ReqExtra;
import com.elretor.gamesdk.instance.ImoInstance;
import com.elretor.gamesdk.login.data.LoginReq;
import com.elretor.gamesdk.login.data.LoginResp;
import com.elretor.gamesdk.login.util.ImoSsoUtil;
import com.elretor.gamesdk.share.base.model.IMOMediaMessage;
import com.elretor.gamesdk.share.base.model.ShareMessageToIMO;
import com.elretor.gamesdk.share.business.model.IMOImageObject;
import com.elretor.gamesdk.share.business.model.IMOLinkWithGroupInfoObject;
import com.elretor.gamesdk.share.business.model.IMOWebPageObject;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most public methods start work and return at once. Their outcome arrives later on an HTTP or Imo
 * response thread and goes out through getListenerMgr().
 */
public class YYImoSdkAdapter extends AbsChannelSdk {

    private final static String TAG = "YYImoSdkAdapter[hw-false]";
    private final static String CHANNEL_SOURCE = "imo";
    /**
     * Takes the Imo login token (or a stored openId) and returns the Imo user data, including the
     * openId that parseResponse stores.
     */
    private String verifyUrl = "https://game-api.example/userCode/getUserInfo.do";
    /**
     * Returns the friend list for the stored openId; used only by getFriendsList.
     */
    private String friendsUrl = "https://game-api.example/userCode/getIMOUserInfoList.do";
    /**
     * Final login check; a non-empty sid in its response is the only thing that sets isLogin to
     * true.
     */
    private String checkUrl = "https://game-api.example/login/login.do";
    /**
     * Base64 text of the 256-byte verify code made in imoLogin. The response listener encodes it a
     * second time before sending it as code_verifier.
     */
    private String verifier;
    /**
     * Stops init from registering a second listener. Logout confirmation and onDestroy clear it so
     * the next init registers again, and registerImoCallback removes the old listener first.
     */
    private boolean isCallbackRegistered = false;
    /**
     * Kept so registerImoCallback can remove it from ImoInstance before adding a replacement.
     */
    private IRespListener respListener;
    /**
     * Set when share has to start an Imo login. After a successful login check it triggers one
     * extra logout callback and is then cleared.
     */
    private boolean isImoLoginFromShare = false;
    /**
     * True only after login.do returns a non-empty sid. logout, share and getFriendsList do
     * nothing useful while it is false.
     */
    private boolean isLogin = false;
    /**
     * Holds the appKey from init; getSDKSource maps an empty value to "unknown".
     */
    private String sdkSource = "";

    @Override
    public void init(final Activity activity, SdkInitInfo sdkInitInfo, SdkInitResult sdkInitResult) {
        Log.d(TAG, "init: " + activity + "  -------  " + sdkInitInfo.appKey);
        isLogin = false;
        sdkSource = sdkInitInfo.appKey;
        // Goes through getSDKSource, so an init with an empty appKey reports "unknown", not an
        // empty source.
        Report.setSdkSource(getSDKSource());
        setChannelSource(CHANNEL_SOURCE);
        // Repeated init calls keep the first listener, and with it the Activity captured when it
        // was registered.
        if (!isCallbackRegistered) {
            isCallbackRegistered = true;
            registerImoCallback(activity);
        }
        // Init always reports success code 0; nothing here can fail it.
        getListenerMgr().callBackInitListener(0, "");
    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void logout(final Activity activity) {
        Log.d(TAG, "logout: ");
        // Returns without any callback when no login has completed, so the game gets no logout
        // event in that case.
        if (!isLogin) {
            return;
        }
        Report.report(Report.REPORT_LOGIN_QUIT);
        Report.reportimo(LanguageUtils.getFirstLanguageCode(activity), Report.LANGUAGE.QUIT);
        LanguageUtils.setLanguage(activity, "");
        // The dialog has to be built on the UI thread, because logout may be called from any
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new CommonImoDialog.Builder(activity).setTitle(activity.getString(R.string.title))
                        .setConfirmText(activity.getString(R.string.confirm)).
                        setContent(activity.getString(R.string.content))
                        .setCancelText(activity.getString(R.string.cancel))
                        .setListener(new CommonImoDialog.IDialogClickListener() {
                            @Override
                            public void onConfirm() {
                                // Clears the adapter's preference file, which holds the openId and
                                // share id, so the next login cannot reuse the stored Imo
                                // identity.
                                ImoSPUtils.resetSPFile(activity);
                                // Makes the next init register a fresh response listener.
                                isCallbackRegistered = false;
                                isLogin = false;
                                Log.d(TAG, "logout success");
                                Report.report(Report.REPORT_LOGOUT_OK);
                                getListenerMgr().callBackLogoutListener(0, "logout success");
                            }

                            @Override
                            public void onCancel() {
                                // Cancelling leaves isLogin and the stored data unchanged and
                                // sends no logout callback.
                                Report.report(Report.REPORT_LOGOUT_CANCEL);
                                Log.d(TAG, "logout cancel");
                            }
                        }).create().show();
            }
        });


    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public String getSDKSource() {
        Log.d(TAG, "getSDKSource: " + sdkSource);
        // Example: init with appKey "" makes this return "unknown"; with "abc" it returns "abc".
        return TextUtils.isEmpty(sdkSource) ? "unknown" : sdkSource;
    }

    @Override
    public void exitGame(Activity activity) {
        // The channel has no exit screen of its own: the game quits by itself.
        getListenerMgr().callBackExitListener(201, "游戏自己退出");
    }

    @Override
    public boolean isSupportAccountSwitch(Activity activity) {
        // Account switching is never offered for this channel.
        return false;
    }

    @Override
    public void login(Activity activity, boolean monitorWarn, String verifyWay) {
        // verifyWay must not be null. "imo" starts Imo SSO, "guest" goes straight to the check
        // without an openId, and any other value runs the showLoginDialog decision.
        if (verifyWay.equals("imo")) {
            imoLogin(activity);
        } else if (verifyWay.equals("guest")) {
            guestLogin(activity);
        } else {
            showLoginDialog(activity);
        }

    }

    /**
     * One listener serves login and share responses. It tells them apart by the exact runtime
     * class of the response, so subclasses of LoginResp are not matched.
     */
    private void registerImoCallback(final Activity activity) {
        if (respListener != null) {
            ImoInstance.INSTANCE.removeRespListener(respListener);
        }
        respListener = new IRespListener() {
            @Override
            public void onSuccess(BaseResp baseResp) {

                if (baseResp.getClass().equals(LoginResp.class)) {
                    // When imoLogin has not set a verifier in this instance, a fresh code is made
                    // so code_verifier is never empty.
                    if (TextUtils.isEmpty(verifier)) {
                        verifier = Base64.encodeToString(ImoSsoUtil.INSTANCE.newVerifyCode(256), Base64.NO_WRAP);
                    }

                    String code = ((LoginResp) baseResp).getToken();
                    Log.d(TAG, "onSuccess: login success");
                    try {
                        // The Base64 verifier is encoded again from its UTF-8 bytes. Example: 256
                        // bytes give 344 characters, and encoding those gives 460 characters,
                        // which DEFAULT splits with newlines.
                        verifier = Base64.encodeToString(verifier.getBytes("UTF-8"), Base64.DEFAULT);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Removes the newlines that Base64.DEFAULT inserts every 76 characters and at
                    // the end, so the value is one line.
                    verifier = verifier.replace("\n", "");
                    final String openId = ImoSPUtils.getOpenId(activity);
                    Map<String, String> verifierParams = new HashMap<>();
                    // With a stored openId the server identifies the user by it, and the token
                    // code is left out. Otherwise the code and its verifier are sent together.
                    if (openId.equals("")) {
                        verifierParams.put("code_verifier", verifier);
                    } else {
                        verifierParams.put("openId", openId);
                    }
                    verifierParams.put("deviceId", DwUidManager.fetchUUid(activity));
                    verifierParams.put("yyAppId", SdkConst.getCurrentAppId());
                    JSONObject paramsJsonObject = new JSONObject(verifierParams);
                    Map<String, String> params = new HashMap<>();
                    if (openId.equals("")) {
                        params.put("code", code);
                    }
                    // The server reads the verifier, openId, deviceId and yyAppId as one JSON
                    // string in extParams.
                    params.put("extParams", paramsJsonObject.toString());
                    params.put("channel", "YY_IMO");
                    // Logs only the parameter names, not the token or verifier values.
                    Log.d(TAG, "getUserInfo.do params : " + params.keySet());
                    postLoginVerify(activity, verifyUrl, params);

                } else if (baseResp.getClass().equals(ShareMessageToIMO.Resp.class)) {
                    Log.i(TAG, "onSuccess: share success");
                    getListenerMgr().callbackShareListener(0, "");
                }
            }

            @Override
            public void onFailed(int errorCode, ImoError imoError) {
                Log.e(TAG, "imo onFailed callback --- msg :" + imoError.getMsg() + "  code: " + errorCode);

                // Imo error code 2 is treated as a login failure and 1 as a share failure. Any
                // other code is only logged, and the game gets no callback.
                if (errorCode == 2) {
                    Log.v(TAG, "imo: login fail");
                    getListenerMgr().callBackLoginListener(SdkConst.LOGIN_FAIL_CODE, "登录失败，" + imoError.getMsg());
                } else if (errorCode == 1) {
                    Log.v(TAG, "imo: share fail");
                    getListenerMgr().callbackShareListener(104, "分享失败，" + imoError.getMsg());
                }

            }
        };
        ImoInstance.INSTANCE.addRespListener(respListener);
    }

    /**
     * Empty bodies fail at once. Anything else goes to parseResponse, which decides between a
     * login check and a failure callback.
     */
    private void postLoginVerify(final Activity activity, String url, Map<String, String> params) {
        HttpRequestManager.getInstance().postMapRequest(url, params, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i(TAG, "getUserInfo.do response ----> " + response);
                if (TextUtils.isEmpty(response)) {
                    getListenerMgr().callBackLoginListener(SdkConst.LOGIN_FAIL_CODE, "登录失败 response is null");
                    return;
                }
                parseResponse(activity, response);
            }
        }, new ResponseErrorListener() {
            @Override
            public void onErrorResponse(Exception e) {
                Log.e(TAG, "getUserInfo.do onErrorResponse: login  ");
                getListenerMgr().callBackLoginListener(SdkConst.LOGIN_FAIL_CODE, "登录失败" + e.toString());
            }
        });
    }

    @SuppressLint("NewApi")
    private void showLoginDialog(final Activity activity) {

        // A stored openId skips the dialog and checks with that openId. A user who has logged in
        // before but has no openId is checked as a guest.
        if (!ImoSPUtils.getOpenId(activity).equals("")) {
            imoLoginCheck(activity, true);
            return;
        }

        if (!ImoSPUtils.isFirstLogin(activity)) {
            imoLoginCheck(activity, false);
        } else {
            // The dialog is shown only on a first login, and ImoSPUtils.setFirstLogin(false) in
            // imoLoginCheck ends that.
            Report.report(Report.REPORT_LOGIN);
            Report.reportimo(LanguageUtils.getFirstLanguageCode(activity), Report.LANGUAGE.LOGIN);
            Log.i(TAG, "showLoginDialog");
            LanguageUtils.setLanguage(activity, "");
            LoginDialog dialog = new LoginDialog(activity);
            dialog.setShowLater(false);
            dialog.setListener(new LoginDialog.ILoginListener() {
                @Override
                public void imoLogin() {
                    Report.report(Report.REPORT_LOGIN_IMO);
                    YYImoSdkAdapter.this.imoLogin(activity);

                }

                @Override
                public void gLogin() {
                    Report.report(Report.REPORT_LOGIN_GUEST);
                    Log.e(TAG, "gLogin: " + Thread.currentThread().getName());
                    YYImoSdkAdapter.this.guestLogin(activity);
                }

                // Choosing "later" logs in as a guest, like gLogin, and only the reported event
                // differs.
                @Override
                public void later() {
                    Report.report(Report.REPORT_LOGIN_LATER);
                    YYImoSdkAdapter.this.guestLogin(activity);
                }
            });
            dialog.show();
        }
    }

    /**
     * Each call makes a new 256-byte verify code and overwrites verifier, so a response is checked
     * against the most recent request. The result arrives through respListener.
     */
    private void imoLogin(Activity activity) {
        Log.e(TAG, "imoLogin: ");
        LoginReq loginReq = new LoginReq();
        byte[] verifyCode = ImoSsoUtil.INSTANCE.newVerifyCode(256);
        loginReq.setVerifyCode(verifyCode);
        verifier = Base64.encodeToString(verifyCode, Base64.NO_WRAP);
        ImoInstance.INSTANCE.sendReq(activity, loginReq);
    }

    @Override
    public void guestLogin(final Activity activity) {
        Log.e(TAG, "guestLogin: ");
        imoLoginCheck(activity, false);
    }

    @Override
    public void changeOrientation(Activity activity, int value) {

    }

    @Override
    public void pay(Activity activity, SdkPayOrder sdkPayOrder) {

    }

    @Override
    public void colGameData(Activity activity, SdkGameDataInfo sdkGameDataInfo) {

    }

    @Override
    public void share(final Activity activity, final String type, final Map<String, String> params) {
        // The share id is the raw openId from the user-info response; the stored openId is its
        // Base64 form and is used for server calls instead.
        final String openId = ImoSPUtils.getShareId(activity);
        final String shareUrl = params.get("url");
        final String shareTitle = params.get("title");
        final String shareDesc = params.get("description");

        // Without the Imo app installed, the download page opens and no share callback is sent.
        if (!ImoInstance.INSTANCE.isImoAppInstalled()) {
            Log.e(TAG, "need install imo");
            AppUtilKt.goToDownloadImo(activity);
            return;
        }
        // Sharing needs both a completed login and a share id. The work runs on a new thread
        // because shareImage opens a network stream, which Android forbids on the main thread.
        if (isLogin && !openId.equals("")) {
            Log.d(TAG, "share: params" + params.toString());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // A type other than these three does nothing and sends no callback.
                    switch (type) {
                        case "image":
                            YYImoSdkAdapter.this.shareImage(activity, openId, shareUrl, shareTitle, shareDesc);
                            break;
                        case "weblink":
                            YYImoSdkAdapter.this.shareWebLink(activity, openId, shareUrl, shareTitle, shareDesc);
                            break;
                        case "grouplink":
                            YYImoSdkAdapter.this.shareGroupLink(activity, openId, shareUrl, shareTitle, shareDesc);
                            break;
                    }
                }
            }).start();

        } else {
            Log.e(TAG, "need login with imo");
            // The share itself is not retried. After the login check succeeds, the flag makes
            // imoLoginCheck send a logout callback so the game can refresh.
            isImoLoginFromShare = true;
            imoLogin(activity);
        }
    }

    /**
     * Runs on the thread started by share. The result comes back through respListener as a
     * ShareMessageToIMO.Resp or as error code 1.
     */
    private void shareImage(Activity activity, String openId, String shareUrl, String shareTitle, String shareDesc) {
        ShareMessageToIMO.Req req = new ShareMessageToIMO.Req();

        req.setOpenId(openId);
        Bitmap bitmap = null;
        IMOImageObject imoImageObject = new IMOImageObject();

        // fall back to the bundled icon when the image can't be loaded
        try {
            // Any failure to open or read the URL, including a malformed or null URL, falls back
            // to the bundled icon through the catch block.
            InputStream inputStream = new URL(shareUrl).openStream();
            if (inputStream != null) {
                bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                imoImageObject.setBitmap(bitmap);
            } else {
                bitmap = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_ludo);
                imoImageObject.setBitmap(bitmap);
            }
        } catch (Exception e) {
            bitmap = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_ludo);
            imoImageObject.setBitmap(bitmap);
        }

        // The same URL is used both as the image source and as the story link.
        imoImageObject.setStoryUrl(shareUrl);

        IMOMediaMessage imoMediaMessage = new IMOMediaMessage();
        imoMediaMessage.setMediaObject(imoImageObject);
        imoMediaMessage.setTitle(shareTitle);
        imoMediaMessage.setDescription(shareDesc);
        req.setMessage(imoMediaMessage);

        // The allowed channels come from the image object's own list, not from a fixed set.
        ShareMessageToIMO.Target target = new ShareMessageToIMO.Target.Channels(imoImageObject.supportChannels());
        req.setTarget(target);

        ReqExtra reqExtra = new ReqExtra();
        reqExtra.setScene("share_image");
        req.setExtra(reqExtra);
        ImoInstance.INSTANCE.sendReq(activity, req);

    }

    private void shareWebLink(Activity activity, String openId, String shareUrl, String shareTitle, String shareDesc) {
        ShareMessageToIMO.Req req = new ShareMessageToIMO.Req();

        req.setOpenId(openId);
        // Web links are limited to these three fixed channel names.
        ShareMessageToIMO.Target target = new ShareMessageToIMO.Target.Channels(new String[]{"bigGroup", "group", "chat"});
        req.setTarget(target);

        IMOMediaMessage imoMediaMessage = new IMOMediaMessage();
        IMOWebPageObject imoWebPageObject = new IMOWebPageObject();

        imoWebPageObject.setLink(shareUrl);
        imoMediaMessage.setMediaObject(imoWebPageObject);


        imoMediaMessage.setTitle(shareTitle);
        imoMediaMessage.setDescription(shareDesc);
        req.setMessage(imoMediaMessage);
        ReqExtra reqExtra = new ReqExtra();
        reqExtra.setScene("share_web_link");
        req.setExtra(reqExtra);

        ImoInstance.INSTANCE.sendReq(activity, req);

    }

    /**
     * Builds a link message with group info. The description argument is passed to setThumbUrl,
     * and the message has no separate description.
     */
    private void shareGroupLink(Activity activity, String openId, String shareUrl, String shareTitle, String shareDesc) {
        IMOLinkWithGroupInfoObject imoLinkObject = new IMOLinkWithGroupInfoObject();
        imoLinkObject.setLink(shareUrl);
        imoLinkObject.setTitle(shareTitle);
        imoLinkObject.setThumbUrl(shareDesc);

        IMOMediaMessage imoMediaMessage = new IMOMediaMessage();
        imoMediaMessage.setMediaObject(imoLinkObject);
        imoMediaMessage.setTitle(shareTitle);

        ReqExtra reqExtra = new ReqExtra();
        reqExtra.setScene("group_rank");

        ShareMessageToIMO.Req req = new ShareMessageToIMO.Req();
        req.setOpenId(openId);
        req.setMessage(imoMediaMessage);
        req.setTarget(new ShareMessageToIMO.Target.Channels(imoLinkObject.supportChannels()));
        req.setExtra(reqExtra);
        ImoInstance.INSTANCE.sendReq(activity, req);
    }

    @Override
    public void getFriendsList(Activity activity) {
        String openId = ImoSPUtils.getOpenId(activity);
        // Needs a completed login and a stored openId. The openId sent is the Base64 form saved by
        // parseResponse.
        if (isLogin && !openId.equals("")) {
            Map<String, String> map = new HashMap<>();
            map.put("openId", openId);
            map.put("yyAppId", SdkConst.getCurrentAppId());
            JSONObject jsonObject = new JSONObject(map);
            Map<String, String> params = new HashMap<>();
            params.put("extParams", jsonObject.toString());
            Log.d(TAG, "getIMOUserInfoList.do params: " + params);
            HttpRequestManager.getInstance().postMapRequest(friendsUrl, params, new ResponseListener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.i(TAG, "getIMOUserInfoList.do: success  " + response);
                    parseFriendsResponse(response);

                }
            }, new ResponseErrorListener() {
                @Override
                public void onErrorResponse(Exception e) {
                    // Code 105 marks every friend-list failure; code 0 carries the JSON array.
                    getListenerMgr().callbackImoFriendsListener(105, "request error " + e.getMessage());
                    Log.e(TAG, "getIMOUserInfoList.do: fail  " + e.getMessage());
                }
            });
        } else {
            getListenerMgr().callbackImoFriendsListener(105, "please login with imo ...");
        }
    }

    @Override
    public String getChannelId() {
        String channelId = super.getChannelId();
        // Falls back to "IMO" when the base class has no channel id. imoLoginCheck uses this value
        // as the start of the channel parameter.
        return TextUtils.isEmpty(channelId) ? "IMO" : channelId;
    }

    @Override
    public String getChannelName() {
        return CHANNEL_SOURCE;
    }

    @Override
    public String getLocale() {
        return LanguageUtils.getLocaleCode();
    }

    @Override
    public void onDestroy(Activity activity) {
        // Only the flags are reset. The old listener stays with ImoInstance until the next
        // registerImoCallback removes it.
        isCallbackRegistered = false;
        isLogin = false;
    }

    private void parseResponse(Activity activity, String response) {
        if (TextUtils.isEmpty(response)) {
            getListenerMgr().callBackLoginListener(SdkConst.LOGIN_FAIL_CODE, "登录失败 response is null");
            return;
        }

        try {
            // Success needs code 200, non-null data and a non-empty display name. A null display
            // name throws, and the catch turns that into a generic failure.
            ImoLoginEntity entity = gson.fromJson(response, ImoLoginEntity.class);
            if (entity.getCode() == 200) {
                if (entity.getData() != null) {
                    ImoLoginEntity.DataBean data = entity.getData();
                    if (!data.getDisplay_name().equals("")) {
                        String openId = data.getOpenId();
                        // The raw openId is kept for sharing before it is encoded below.
                        ImoSPUtils.setShareId(activity, openId);
                        if (!openId.equals("")) {
                            // Example: openId "abc" encodes to "YWJj\n", and the replace below
                            // makes it "YWJj". An empty openId stays empty, so showLoginDialog
                            // treats it as absent.
                            openId = Base64.encodeToString(openId.getBytes("UTF-8"), Base64.DEFAULT);
                        }

                        openId = openId.replace("\n", "");
                        Log.i(TAG, "parseResponse: openId " + openId);
                        ImoSPUtils.setOpenId(activity, openId);
                        // Passes true so the check sends the openId just stored.
                        imoLoginCheck(activity, true);
                    } else {
                        getListenerMgr().callBackLoginListener(SdkConst.LOGIN_FAIL_CODE, "登录失败:data is null");
                    }
                } else {
                    getListenerMgr().callBackLoginListener(SdkConst.LOGIN_FAIL_CODE, "登录失败:data is null");
                }
            } else {
                getListenerMgr().callBackLoginListener(SdkConst.LOGIN_FAIL_CODE, "登录失败:" + entity.getMsg());
            }

        } catch (Exception e) {
            getListenerMgr().callBackLoginListener(SdkConst.LOGIN_FAIL_CODE, "登录失败");
            e.printStackTrace();
        }

    }

    private void parseFriendsResponse(String response) {
        if (TextUtils.isEmpty(response)) {
            getListenerMgr().callbackImoFriendsListener(105, "response empty");
            return;
        }

        try {
            ImoFriendsEntity entity = gson.fromJson(response, ImoFriendsEntity.class);
            if (entity.getCode() == 200) {
                String friendsJson = getFriendsJson(entity.getData());
                // JSONArray.toString escapes "/" as "\/", so it is replaced back. Example: "a\/b"
                // becomes "a/b". A null data list throws and is reported as "exception".
                getListenerMgr().callbackImoFriendsListener(0, friendsJson.replace("\\/", "/"));

            } else {
                getListenerMgr().callbackImoFriendsListener(105, "not 200 " + entity.getMsg());
            }

        } catch (Exception e) {
            getListenerMgr().callbackImoFriendsListener(105, "exception");
            e.printStackTrace();
        }
    }

    /**
     * Null entries are skipped and each field is normalized, so the array can be shorter than the
     * input list.
     */
    private String getFriendsJson(List<ImoFriendsEntity.DataBean> data) {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < data.size(); i++) {
            JSONObject jsonObject = new JSONObject();
            ImoFriendsEntity.DataBean friendInfo = data.get(i);

            if (friendInfo != null) {
                try {
                    jsonObject.put("uid", getStringFromJSON(friendInfo.getGuid()));
                    jsonObject.put("name", getStringFromJSON(friendInfo.getDisplayName()));
                    jsonObject.put("avatar", getStringFromJSON(friendInfo.getIcon()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // An entry is still added when a put fails, with whatever fields were set before
                // the exception.
                jsonArray.put(jsonObject);
            }
        }
        return jsonArray.toString();
    }

    private String getStringFromJSON(String value) {
        // Maps null, "" and the literal text "null" to "". Example: "null" returns "", and "Ann"
        // returns "Ann".
        return value == null || value.equals("") || value.length() == 0 || value.equals("null") ? "" : value;
    }

    /**
     * isLoginFromLater decides only whether the stored openId is sent. A true value identifies the
     * user by openId, and false makes a device-based guest check.
     */
    private void imoLoginCheck(final Activity activity, boolean isLoginFromLater) {
        final String appId = SdkConst.getCurrentAppId();
        String advId = getChannelId();
        if (!TextUtils.isEmpty(Report.getAdvId())) {
            // Example: channel id "IMO" with advertising id "xyz" gives "IMO|xyz". With no
            // advertising id it stays "IMO".
            advId += "|" + Report.getAdvId();
        }
        final String deviceId = DwUidManager.fetchUUid(activity);
        long ts = System.currentTimeMillis();

        // The signature covers appId, advId, deviceId and this ts. The same ts is sent below so
        // the server can recompute the signature, so these values must not change after signing.
        String sign = ImoResourceUtil.getSHA1String("<IMO_SIGN_SECRET>", appId, advId, deviceId, ts);

        Map<String, String> params = new HashMap<>();
        params.put("appId", appId);
        if (isLoginFromLater) {
            params.put("openId", ImoSPUtils.getOpenId(activity));
        }
        params.put("mid", deviceId);
        params.put("channel", advId);
        params.put("sign", sign);
        params.put("ts", String.valueOf(ts));
        params.put("sdksource", getSDKSource());
        params.put("platform", "Android");
        // A fixed version string; it is not read from the build.
        params.put("version", "1.0.11");
        params.put("ip", NetUtil.getIPAddress(activity));
        params.put("machine", DeviceFinger.getDeviceFinger().brand + " " + DeviceFinger.getDeviceFinger().model);
        Log.d(TAG, "login.do params " + params.toString());
        HttpRequestManager.getInstance().postMapRequest(checkUrl, params, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i(TAG, "login.do  response");
                if (TextUtils.isEmpty(response)) {
                    getListenerMgr().callBackLoginListener(SdkConst.LOGIN_FAIL_CODE, "登录失败 response is null");
                    return;
                }

                try {
                    LoginCheckEntity checkEntity = gson.fromJson(response, LoginCheckEntity.class);
                    String cbmsg = "";
                    if (checkEntity.getCode() == 200) {

                        if (checkEntity.getData() != null) {
                            LoginCheckEntity.DataBean cbData = checkEntity.getData();
                            // The uid, tuid and extension data are set before the sid is checked,
                            // so they stay set even when the check then fails for an empty sid.
                            Report.setUid(String.valueOf(cbData.getGuid()));
                            ReportBean.getInstance().setUid(cbData.getGuid() + "");
                            YYImoSdkAdapter.this.setChannelUid(cbData.getTuid());
                            Report.setTuid(cbData.getTuid());
                            YYImoSdkAdapter.this.setExtend(cbData.getExtParam());
                            if (!JUtils.empty(cbData.getSid())) {
                                isLogin = true;
                                // Clearing the first-login flag makes later calls to
                                // showLoginDialog skip the dialog.
                                ImoSPUtils.setFirstLogin(activity, false);
                                getListenerMgr().callBackLoginListener(0, cbData.getSid(), String.valueOf(cbData.getGuid()), cbmsg);
                                if (isImoLoginFromShare) {
                                    // Sends the extra logout callback only after a successful
                                    // login that share started, so the game reloads with the new
                                    // Imo identity.
                                    getListenerMgr().callBackLogoutListener(0, "refresh game in share");
                                    isImoLoginFromShare = false;
                                }
                            } else {
                                getListenerMgr().callBackLoginListener(SdkConst.LOGIN_FAIL_CODE, checkEntity.getMsg());
                            }
                        } else {
                            getListenerMgr().callBackLoginListener(SdkConst.LOGIN_FAIL_CODE, "登录校验失败:data is null");
                        }
                    } else {
                        getListenerMgr().callBackLoginListener(SdkConst.LOGIN_FAIL_CODE, "登录校验失败:" + checkEntity.getMsg());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    getListenerMgr().callBackLoginListener(SdkConst.LOGIN_FAIL_CODE, "登录校验失败");
                }
            }
        }, new ResponseErrorListener() {
            @Override
            public void onErrorResponse(Exception e) {
                Log.e(TAG, "login.do  onErrorResponse:  " + e.getMessage());
                // Network failures send one fixed message; the exception is only logged.
                getListenerMgr().callBackLoginListener(SdkConst.LOGIN_FAIL_CODE, "登录校验失败网络异常");
            }
        });


    }
}
