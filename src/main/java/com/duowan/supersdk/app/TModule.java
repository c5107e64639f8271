/*
 * Holds process-wide SDK state in static fields, plus helpers that post work to the MessageManager
 * handler. setApplication must run before DeviceFinger is first used, because its fields read the
 * context. setSdkInitInfo then copies the app id and debug flag out of the config.
 */
package com.duowan.supersdk.app;

import android.app.Application;
import android.os.Message;

import com.duowan.supersdk.entity.SdkInitInfo;
import com.duowan.supersdk.util.LogUtil;

/**
 * APP全局常量类
 */
public class TModule {
    private static boolean isDebug = true;
    private static String AppId;

    public static Application gMainContext;
    public static String gAppName = "supersdk";
    public static String gCompanyName = "duowan";
    public static SdkInitInfo mGameInfoConfig;

    /**
     * 异步执行线程
     */
    public static void runAsync(Runnable runnable) {
        MessageManager.getInstance().getHandler().post(runnable);
    }

    /**
     * 异步延迟执行线程
     */
    public static void runAsyncDelayed(Runnable runnable, long delayMills) {
        MessageManager.getInstance().getHandler().postDelayed(runnable, delayMills);
    }

    /**
     * 移除异步异步线程
     */
    public static void removeAsync(Runnable runnable) {
        MessageManager.getInstance().getHandler().removeCallbacks(runnable);
    }

    /**
     * Only the first application is kept. Later calls still invoke LogUtil.registerObserver and
     * return the existing DeviceFinger.
     */
    public static void setApplication(Application app) {
        if (gMainContext == null) {
            gMainContext = app;
        }
        LogUtil.registerObserver();
        DeviceFinger.getDeviceFinger();
    }

    public static String getAppId() {
        return AppId;
    }

    public static void setAppId(String appId) {
        AppId = appId;
    }

    public static boolean getIsDebug() {
        return isDebug;
    }

    /**
     * Sends a MESSAGE_DEBUG_CHANGE notification on every call, even when the value is unchanged.
     */
    public static void setIsDebug(boolean debug) {
        isDebug = debug;
        Message message = new Message();
        message.what = MessageConst.MESSAGE_DEBUG_CHANGE;
        MessageManager.getInstance().sendNotifyMessage(message);
    }

    /**
     * The config must not be null, because its fields are read right after it is stored.
     */
    public static void setSdkInitInfo(SdkInitInfo gameInfoConfig) {
        mGameInfoConfig = gameInfoConfig;
        setAppId(gameInfoConfig.appid);
        setIsDebug(gameInfoConfig.debug);
    }

    public static int getGameOrientation() {
        // Returns 0 until a config has been set.
        return mGameInfoConfig != null ? mGameInfoConfig.oritentation : 0;
    }

}
