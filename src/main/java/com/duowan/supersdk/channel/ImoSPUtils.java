/*
 * Keeps an open id, a share id and a first-login flag in the private SharedPreferences file named
 * imo. Getters return an empty string, or true for the flag, when nothing is stored. Each setter
 * opens the file and writes one key.
 */
package com.duowan.supersdk.channel;

import android.content.Context;
import android.content.SharedPreferences;

public class ImoSPUtils {
    private static final String SP_NAME = "imo";


    /**
     * Writes back the values each getter returns when nothing is stored, so after a reset
     * isFirstLogin is true again and both ids read as empty.
     */
    public static void resetSPFile(Context context){
        setShareId(context, "");
        setOpenId(context,"");
        setFirstLogin(context,true);
    }

    public static String getOpenId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return preferences.getString("openid","");
    }


    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so a
     * following getOpenId already sees the new value.
     */
    public static void setOpenId(Context context,String openid) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString("openid",openid);
        edit.apply();
    }

    public static String getShareId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return preferences.getString("shareid","");
    }

    public static void setShareId(Context context,String shareid) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString("shareid",shareid);
        edit.apply();
    }

    public static boolean isFirstLogin(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean("isFirstLogin",true);
    }

    public static void setFirstLogin(Context context,boolean isFirst) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean("isFirstLogin",isFirst);
        edit.apply();
    }
}
