/*
 * A stateless facade of static methods. All but one of them fetch the ProxySdk instance through
 * createIntance and pass their arguments on unchanged. Only getChannelCode returns a value, and it
 * is the one ProxySdk gives. Nothing is stored here, so any call order the SDK needs is set by
 * ProxySdk, not by this class.
 */
package com.duowan.supersdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.duowan.supersdk.core.ProxySdk;
import com.duowan.supersdk.entity.SdkGameDataInfo;
import com.duowan.supersdk.entity.SdkInitInfo;
import com.duowan.supersdk.result.IResultListener;

import java.util.Map;

/**
 * The game's entry to the channel SDK: each call goes to the one ProxySdk, results come back to the
 * IResultListener given to init.
 */
public class DwSuperPlatform {

    /**
     * Both application hooks take a Context, not an Activity, so they can be called before any
     * activity exists.
     */
    public static void beforeAppAttach(Context context) {
        ProxySdk.createIntance().beforeAppAttach(context);
    }

    public static void afterAppOnCreate(Context context) {
        ProxySdk.createIntance().afterAppOnCreate(context);
    }

    public static void init(Activity activity, SdkInitInfo info, IResultListener listener) {
        ProxySdk.createIntance().init(activity, info, listener);
    }

    public static void login(Activity activity, String loginType) {
        ProxySdk.createIntance().login(activity, loginType);
    }

    public static void logout(Activity activity) {
        ProxySdk.createIntance().logout(activity);
    }

    public static void exitGame(Activity activity) {
        ProxySdk.createIntance().exitGame(activity);
    }

    public static void share(Activity activity, String info, Map<String, String> params) {
        ProxySdk.createIntance().share(activity, info, params);
    }

    public static void getFriendsList(Activity activity) {
        ProxySdk.createIntance().getFriendsList(activity);
    }

    /**
     * The public name differs from the one it reaches: the game data goes to ProxySdk.colGameData.
     */
    public static void reportGameData(Activity activity, SdkGameDataInfo info) {
        ProxySdk.createIntance().colGameData(activity, info);
    }

    /**
     * The channel code is returned as ProxySdk reports it, with nothing cached here, so each call
     * asks again.
     */
    public static String getChannelCode() {
        return ProxySdk.createIntance().getChannelCode();
    }

    public static void onResume(Activity activity) {
        ProxySdk.createIntance().onResume(activity);
    }

    public static void onPause(Activity activity) {
        ProxySdk.createIntance().onPause(activity);
    }

    public static void onRestart(Activity activity) {
        ProxySdk.createIntance().onRestart(activity);
    }

    public static void onDestroy(Activity activity) {
        ProxySdk.createIntance().onDestroy(activity);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        ProxySdk.createIntance().onActivityResult(activity, requestCode, resultCode, data);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                  int[] grantResults) {
        // Unlike the other methods, this one calls a static ProxySdk method and does not go
        // through createIntance.
        ProxySdk.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }
}
