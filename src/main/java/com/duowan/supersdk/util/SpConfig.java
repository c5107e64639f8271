/*
 * Reads and writes SDK settings in a private SharedPreferences file, opened on first use from
 * TModule.gMainContext and cached in a static field.
 */
package com.duowan.supersdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.duowan.supersdk.app.TModule;

/**
 * 功能：基于 SharedPreferences 的 sdk 配置读写。
 */

public class SpConfig {

    private static final String CONFIG_PREFERENCE_NAME = "supersdk.config";

    private static SharedPreferences sPrefs;

    private static void start() {
        sPrefs = TModule.gMainContext.getSharedPreferences(CONFIG_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(String key,String value){
        try{
            if (sPrefs == null) {
                start();
            }
            // commit() writes synchronously, and any exception, including one from opening the
            // file, is printed and the value is dropped.
            sPrefs.edit().putString(key, value).commit();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static String getString(String key,String defaultValue){
        if (sPrefs == null) {
            start();
        }
        String temp = sPrefs.getString(key, null);
        // A missing key and an empty stored value both yield defaultValue.
        return JUtils.empty(temp)? defaultValue:temp;
    }

    public static void remove(String key){
        if (sPrefs == null) {
            start();
        }
        sPrefs.edit().remove(key).commit();
    }
}
