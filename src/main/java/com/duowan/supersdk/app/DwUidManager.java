package com.duowan.supersdk.app;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The device id the SDK sends as mid: made once, then kept in the app's preferences.
 */
public class DwUidManager {
    private static final String SP_NAME = "dw_uid";
    private static final String SP_KEY = "uuid";

    public static synchronized String fetchUUid(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String uuid = sp.getString(SP_KEY, "");
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(SP_KEY, uuid).commit();
        }
        return uuid;
    }
}
