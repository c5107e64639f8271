/*
 * Holds the SDK's shared constants: service endpoints, the client key used to sign login
 * parameters, the version string, result and request codes, configuration key names and HTTP
 * defaults. It also has two static helpers that take the current app id from TModule and fetch
 * device info for it.
 */
package com.duowan.supersdk.util;

import com.duowan.supersdk.app.DeviceFinger;
import com.duowan.supersdk.app.TModule;

import java.util.TreeMap;

public class SdkConst {

    public static final String URL_SDK_CHECK = "https://login.example/check.do";
    public static final String URL_SDK_INIT = "https://login.example/init.do";
    public static final String URL_SDK_UPDATE = "https://upgrade.example/api/app/upgrade";

    public static String getCurrentAppId(){
        return TModule.getAppId();
    }

    // 登录参数签名使用的客户端密钥
    public static final String CLIENTKEY = "YOUR_CLIENT_KEY";
    public static final String SDK_VERSION = "1.0.11";

    // 支付
    public static final int PAY_FAIL_CODE = 102;
    public static final String RESOUCE_ERROR_NOT_NET = "网络不可用，请检查网络连接";
    public static final int SUCCESS_CODE = 0;
    public static final int BASIC_PERMISSION_REQUEST_CODE = 190230;

    //SDK初始化回调
    public static final int INIT_FAIL_CODE = 103;

    //登录相关
    public static final int LOGIN_FAIL_CODE = 101;
    /**
     * Fills in the app id from TModule, so callers pass only the channel id and get DeviceFinger's
     * map for that pair.
     */
    public static TreeMap<String, String> getDeviceInfo(String channelId) {
        return DeviceFinger.getDeviceFinger().getDeviceInfo(getCurrentAppId(),channelId);
    }

    public static final String THIRD_SDK_ADAPTER = "THIRD_SDK_ADAPTER";
    public static final String YYSDK_FLASH_SWITCH = "YYSDK_FLASH_SWITCH";
    public static final String YYSDK_GAME_MAIN_ACT = "YYSDK_GAME_MAIN_ACT";
    public static final String SDK_SELFCHANNEL_ID = "YY_SELFCHANNEL_ID";
    public static final int HTTP_SUCCESS_CODE = 200;//http请求成功的返回值
    public static final int HTTP_TIMEOUT = 5000;//http请求默认的超时时间
}
