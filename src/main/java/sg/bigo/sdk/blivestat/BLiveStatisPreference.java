/*
 * Static helpers for stats reporting that read and write app-private SharedPreferences. The
 * "BLivePreference" file holds backup strings, the last DAU report time and generic long or string
 * values, and a separate "GeneralEventsPref" file holds lists of common events, one per process
 * suffix. Each method opens its prefs file on every call and writes with apply(), so writes are
 * asynchronous and the class keeps no state. Event lists are stored as Base64 text of their Java
 * serialized form and can only be read back while the class definitions stay compatible.
 */
package sg.bigo.sdk.blivestat;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import sg.bigo.sdk.blivestat.base.generalstat.BigoCommonEvent;

public class BLiveStatisPreference {
    public static final String PREF_NAME = "BLivePreference";
    public static final String PREF_KEY_VERSION_NO = "PREF_KEY_VERSION_NO";
    public static final String PREF_KEY_VERSION_NAME = "PREF_KEY_VERSION_NAME";
    public static final String PREF_KEY_DATA_SEND_KEY = "pref_key_data_send_key";

    public static final String INSTALL_APP_LAST_REPORT_TIME_KEY = "install_app_last_report_time";
    public static final String DAU_LAST_REPORT_TIME_KEY = "dau_last_report_time";
    public static final String PREF_KEY_DATA_BACKUP_STATIS = "PREF_KEY_DATA_BACKUP_STATIS";

    /**
     * Unlike the other setters, this one has no guard on context, key or value; SharedPreferences
     * treats a null dataBackup as removing backupKey.
     */
    public static void setDataBackup(Context context, String dataBackup, String backupKey) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString(backupKey, dataBackup).apply();
    }

    public static String getDataBackup(Context context, String backupKey) {
        // Returns null when nothing is stored under backupKey.
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(backupKey, null);
    }

    public static void setLastReportDAUTime(Context context, long time) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putLong(DAU_LAST_REPORT_TIME_KEY, time);
        editor.apply();
    }

    /**
     * Returns 0 both for a null context and for a time that was never saved, so callers cannot
     * tell these cases apart.
     */
    public static long getLastReportDAUTime(Context context) {
        if (context == null) {
            return 0;
        }
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getLong(DAU_LAST_REPORT_TIME_KEY, 0L);
    }

    public static void setLong(Context context, String key, long value) {
        // Only positive values are written, so 0 or a negative value is silently dropped and a
        // stored value cannot be reset to 0 through this method.
        if (context != null && !TextUtils.isEmpty(key) && value > 0) {
            SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
            editor.putLong(key, value);
            editor.apply();
        }
    }

    /**
     * A missing key reads as 0, which is also what a rejected write from setLong leaves behind.
     */
    public static long getLong(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) {
            return 0;
        }
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getLong(key, 0L);
    }

    public static void setString(Context context, String key, String value) {
        // Null or empty values are ignored, so an existing string cannot be cleared here;
        // getString returns "" for a missing key anyway.
        if (context != null && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
            editor.putString(key, value);
            editor.apply();
        }
    }

    public static String getString(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) {
            return "";
        }
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getString(key, "");
    }

    /**
     * A null processNameSuf still builds a key, "common_eventsnull", because string concatenation
     * prints null.
     */
    private static final String GENERAL_EVENTS_PREF_NAME = "GeneralEventsPref";
    /**
     * The stored key is this prefix with processNameSuf appended, e.g. suffix ":push" gives
     * "common_events:push", so each process keeps its own list.
     */
    private static final String KEY_COMMON_EVENTS = "common_events";

    /**
     * Stores the whole list as one Base64 string of its Java serialized form, under
     * "common_events" plus processNameSuf in its own prefs file. A null or empty list returns early
     * and leaves any earlier saved copy in place, so use removeGeneralEvents to clear it.
     */
    public static void saveGeneralEvents(Context context, List<BigoCommonEvent> commonEvents, String processNameSuf) {
        if (context == null || commonEvents == null || commonEvents.isEmpty()) {
            return;
        }
        ObjectOutputStream objectOutputStream = null;
        String event2String;

        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            objectOutputStream = new ObjectOutputStream(outputStream);
            // The list and every element must be Serializable, or a NotSerializableException is
            // caught below and nothing is written.
            objectOutputStream.writeObject(commonEvents);
            objectOutputStream.flush();
            byte[] bytes = outputStream.toByteArray();
            // Base64.DEFAULT adds line breaks, and the matching decode in getGeneralEvents accepts
            // them.
            event2String = Base64.encodeToString(bytes, Base64.DEFAULT);
        } catch (Exception e) {
            event2String = null;
        } finally {
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                } catch (IOException ignore) {
                }
            }
        }
        // When serialization failed, event2String is null and the earlier saved copy stays
        // untouched.
        if (!TextUtils.isEmpty(event2String)) {
            context.getSharedPreferences(GENERAL_EVENTS_PREF_NAME, Context.MODE_PRIVATE)
                    .edit().putString(KEY_COMMON_EVENTS + processNameSuf, event2String).apply();
        }
    }


    /**
     * Returns null when context is null, nothing is stored for this processNameSuf, or the stored
     * text cannot be decoded and deserialized. Callers must handle null, not just an empty list.
     */
    public static List<BigoCommonEvent> getGeneralEvents(Context context, String processNameSuf) {
        if (context == null) {
            return null;
        }
        String event2String = context.getSharedPreferences(GENERAL_EVENTS_PREF_NAME, Context.MODE_PRIVATE)
                .getString(KEY_COMMON_EVENTS + processNameSuf, null);
        if (TextUtils.isEmpty(event2String)) {
            return null;
        }

        List<BigoCommonEvent> events = null;
        ObjectInputStream objectInputStream = null;
        try {
            // Malformed Base64 throws IllegalArgumentException, which the catch swallows, so the
            // method returns null.
            byte[] bytes = Base64.decode(event2String, Base64.DEFAULT);
            ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
            objectInputStream = new ObjectInputStream(inputStream);
            // The unchecked cast only verifies that the object is a List, because generics are
            // erased; a wrong element type would surface later where elements are used.
            events = (List<BigoCommonEvent>)objectInputStream.readObject();
        } catch (Exception ignore) {
        }finally {
            if (objectInputStream != null) {
                try {
                    objectInputStream.close();
                } catch (IOException ignore) {
                }
            }
        }
        // Still null if decoding, stream creation or readObject failed.
        return events;
    }

    /**
     * Only this suffix's key is removed; lists saved under other process suffixes are kept.
     */
    public static void removeGeneralEvents(Context context, String processNameSuf) {
        if (context != null) {
            context.getSharedPreferences(GENERAL_EVENTS_PREF_NAME, Context.MODE_PRIVATE)
                    .edit().remove(KEY_COMMON_EVENTS + processNameSuf).apply();
        }
    }

}
