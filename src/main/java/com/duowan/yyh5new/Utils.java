/*
 * Static helpers shared by the app. Manifest meta-data and connectivity pass straight to JUtils,
 * and the device-check form is built from the app id and Build fields. A JSON object is flattened
 * to a string map, and the splash assets are read from the APK's assets. The asset readers close
 * their streams through try-with-resources and return null on an I/O failure rather than throw.
 */
package com.duowan.yyh5new;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import com.duowan.supersdk.util.JUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import okhttp3.FormBody;

/**
 * The app's helpers: meta-data and network over JUtils, the splash assets, the bridge's JSON.
 */
public class Utils {
    private static final String TAG = "Utils";
    /** milliseconds each splash image is shown, keyed by its asset name */
    private static final String IMG_PROPERTIES = "YYS.properties";
    /** shown when no splash image is there */
    private static final String DEFAULT_IMG = "yygameflash/yygame_splash_bg.png";

    public static String getApplicationMeta(Context context, String key) {
        return JUtils.getApplicationMeta(context, key);
    }

    public static boolean isNetworkAvailable(Context context) {
        return JUtils.isNetworkConnected(context);
    }

    /**
     * The device check's form: the game, its platform and the device.
     */
    public static FormBody getFormBody() {
        // APPID is read on each call and holds the manifest value only once YYH5SDKApp.onCreate
        // has set it.
        return new FormBody.Builder()
                .add("gameId", YYH5SDKApp.APPID)
                .add("platform", "Android")
                .add("brand", Build.BRAND)
                .add("model", Build.MODEL)
                .build();
    }

    /**
     * Each top-level value becomes its string form through optString, so nested objects and
     * numbers are stringified. A parse error is thrown by the constructor before any key is read,
     * so the map then comes back empty, never null.
     */
    public static Map<String, String> jsonToMap(String json) {
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, object.optString(key));
            }
        } catch (JSONException e) {
            Log.e(TAG, "jsonToMap: " + json);
        }
        return map;
    }

    public static Properties getImgProperties(Context context) {
        // Returns null when the properties asset is absent or unreadable, so callers must check
        // before reading the timings.
        try (InputStream is = context.getAssets().open(IMG_PROPERTIES)) {
            Properties properties = new Properties();
            properties.load(is);
            return properties;
        } catch (IOException e) {
            return null;
        }
    }

    public static Bitmap getImgFromAsset(Context context, String name) {
        try (InputStream is = context.getAssets().open(name)) {
            return BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            return null;
        }
    }

    public static Bitmap getDecodeBitmapFromAsset(Context context) {
        return getImgFromAsset(context, DEFAULT_IMG);
    }
}
