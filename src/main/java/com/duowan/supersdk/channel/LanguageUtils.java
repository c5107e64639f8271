/*
 * Stores a chosen language code in the yy_language preferences and applies it to a context's
 * resources. setLanguage saves a code only if it is one of the seven keys in languageMap. It then
 * rebuilds the resource configuration with the matching Locale. When no known code is saved, the
 * stored value stays "default" and the system's first locale is used. getFirstLanguageCode and
 * getLocaleCode report the code in use.
 */
package com.duowan.supersdk.channel;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LanguageUtils {
    private static final String SP_NAME = "yy_language";
    private static final String SP_KEY = "lang_code";

    private static Map<String, Locale> languageMap = new HashMap<String, Locale>(){{
        put("zh", Locale.SIMPLIFIED_CHINESE);
        put("en", Locale.ENGLISH);
        put("ar", new Locale("ar")); // 阿拉伯
        put("bn", new Locale("bn")); // 孟加拉
        put("in", new Locale("in")); // 印尼
        put("ru", new Locale("ru")); // 俄语
        put("hi", new Locale("hi")); // 印度
    }};

    /**
     * Maps a known code to its Locale. Any other code, including the stored "default", uses the
     * system's first locale on API 24 and up, or Locale.getDefault below that. The initial value
     * is always overwritten.
     */
    private static Locale getLocale(String langCode) {
        Locale locale = Locale.SIMPLIFIED_CHINESE;
        if (languageMap.containsKey(langCode)) {
            locale = languageMap.get(langCode);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList locales = Resources.getSystem().getConfiguration().getLocales();
            locale = locales.get(0);
        } else {
            locale = Locale.getDefault();
        }
        return locale;
    }

    /**
     * 获取将要设置的语言编码
     */
    public static String getLanguageCode(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(SP_KEY, "default");
    }

    /**
     * 保存即将要设置的语言编码
     */
    private static void setLanguageCode(Context context, String langCode) {
        if (!languageMap.containsKey(langCode)) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(SP_KEY, langCode);
        edit.apply();
    }

    /**
     * 按已保存的语言编码切换应用语言
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static void switchLanguage(Context context) {
        String langCode = getLanguageCode(context);
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        config.setLocale(getLocale(langCode));
        resources.updateConfiguration(config, dm);
    }

    /**
     * langCode must not be null. An empty code reapplies the saved language without saving
     * anything. An unknown code is ignored by setLanguageCode, so the previously saved language is
     * applied again.
     */
    public static void setLanguage(Context context, String langCode) {
        if (langCode.equals("")) {
            switchLanguage(context);
            return;
        }
        if (!getLanguageCode(context).equals(langCode)) {
            setLanguageCode(context, langCode);
        }
        switchLanguage(context);
    }

    /**
     * With a saved code, it returns that code. Otherwise it matches the system language against
     * the map keys, e.g. a Russian system gives ru, while a French one has no key and gives zh.
     */
    public static String getFirstLanguageCode(Context context) {
        String langCode = LanguageUtils.getLanguageCode(context);
        if (!langCode.equals("default")) {
            return langCode;
        } else {
            Locale locale = getLocale(langCode);
            for (String key : languageMap.keySet()) {
                if (key.equals(locale.getLanguage().toLowerCase())) {
                    return key;
                }
            }
        }
        return "zh";
    }

    /**
     * Unlike getFirstLanguageCode, it ignores the saved code and returns the system language even
     * when languageMap has no key for it.
     */
    public static String getLocaleCode() {
        Locale locale = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList locales = Resources.getSystem().getConfiguration().getLocales();
            locale = locales.get(0);
        } else {
            locale = Locale.getDefault();
        }
        return locale.getLanguage().toLowerCase();
    }
}
