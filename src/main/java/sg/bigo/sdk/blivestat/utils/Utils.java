/*
 * Static helpers that read device and app facts from an Android Context (network operator and MCC,
 * version code and name, locale, connectivity, a stored device id, installed apps) and format
 * times, dates, lists and URLs. Version code and name are looked up once and then served from
 * static fields, so later calls skip the PackageManager. Many methods return a fallback such as 0,
 * "", Locale.US, false or null on a null context or a failed lookup instead of throwing.
 */
package sg.bigo.sdk.blivestat.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class Utils {
    public static final String ENCRYPT_AES_SUFFIX = "encrypt=1";

    private static int sVersionCode;
    private static String sVersionName;
    private static boolean sHasCheckedVersionCode;

    public static String getNetworkOperator(Context context) {
        String networkOperator = "";
        try {
            TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            networkOperator = telManager.getNetworkOperator();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return networkOperator;
    }

    public static int getMCC(Context context) {
        int mcc = 0;
        if (context == null) {
            return mcc;
        }
        String networkOperator = getNetworkOperator(context);
        if (networkOperator != null && networkOperator.length() >= 3) {
            try {
                // The MCC is the first three characters of the operator string; for "46000" it is
                // 460. A shorter string, or one whose first three characters are not digits,
                // leaves 0.
                mcc = Integer.parseInt(new StringBuilder().append(networkOperator, 0, 3).toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mcc;
    }

    /**
     * millisecond to second
     */
    public static long millisToSec(long time) {
        // Integer division truncates, so 1999 ms gives 1 s.
        return time / 1000;
    }

    /**
     * system wall time, unit is second
     */
    public static long wallTimeSec() {
        return millisToSec(wallTimeMillis());
    }

    /**
     * system wall time, unit is millisecond
     */
    public static long wallTimeMillis() {
        return System.currentTimeMillis();
    }

    public static int getAppVersionCode(Context context) {
        // The flag is set only after a successful lookup, so a failed one is retried on the next
        // call and returns 0 meanwhile.
        if (sHasCheckedVersionCode) {
            return sVersionCode;
        }

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                PackageManager.GET_CONFIGURATIONS);
            sVersionCode = packageInfo.versionCode;
            sHasCheckedVersionCode = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sVersionCode;
    }

    public static String getPackageVersionName(Context context) {
        // The cache is used only when non-null, so a null versionName repeats the lookup each
        // call; a failure returns "unknown" without caching it.
        if (sVersionName != null) return sVersionName;

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                PackageManager.GET_CONFIGURATIONS);
            sVersionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "unknown";
        }
        return sVersionName;
    }

    public static Locale getLocale(Context context) {
        // Locale.US is the fallback at each level that can be null: context, resources, locale.
        if (context == null) return Locale.US;
        Resources res = context.getResources();
        if (res == null) return Locale.US;
        Configuration conf = res.getConfiguration();
        Locale locale = conf.locale;
        return locale == null ? Locale.US : locale;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }


    public static boolean checkNetConnect(Context context) {
        if (context == null) {
            return false;
        }
        boolean netstate = false;
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Exceptions from the lookup, including a NullPointerException from a null
        // ConnectivityManager, yield false.
        try {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null) {
                netstate = info.isConnectedOrConnecting();
            }
        } catch (Exception exception) {
            netstate = false;
        }

        return netstate;
    }

    private static final String PREFS_NAME = "deviceId";
    private static final String KEY_NAME = "deviceId";

    public static String tryGetDeviceId(Context context) {
        if (context == null) {
            return null;
        }
        // The raw id comes from a private preferences file; a non-empty id is hashed together with
        // the package name so each app reports a different value, a missing one returns null and
        // "" is returned unchanged.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String deviceId = prefs.getString(KEY_NAME, null);
        if (!TextUtils.isEmpty(deviceId)) {
            deviceId = MD5Utils.md5(deviceId + context.getPackageName());
        }
        return deviceId;
    }

    /**
     * fetch package application name and package uid
     */
    public static LinkedList<String> getInstallApps(Context context) {
        // A null context gives null, while an empty package list gives an empty list.
        if (context == null) return null;

        LinkedList<String> applications = new LinkedList<String>();

        StringBuilder sb = new StringBuilder();

        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        if (packages != null && packages.size() > 0) {
            final int SIZE = packages.size();
            for (int i = 0; i < SIZE; ++i) {
                PackageInfo packageInfo = packages.get(i);
                sb.setLength(0);
                // Each entry has the form "(label,uid)", and the builder is cleared before each
                // entry so it can be reused.
                sb.append('(').append(packageInfo.applicationInfo.loadLabel(pm).toString())
                        .append(',').append(packageInfo.applicationInfo.uid).append(')');
                applications.add(sb.toString());
            }
        }

        return applications;
    }

    public static String getCurrentDate() {
        long sysTime = System.currentTimeMillis();
        Date date = new Date(sysTime);
        // The formatter uses the default locale and is created on each call.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }


    /**
     * concatenate the list strings in [from, to)
     */
    public static String formatListToString(List<String> list, int from, int to) {
        if (list == null || list.size() <= 0) return "";

        int size = list.size();
        // Bounds are clamped: from above to becomes to, so nothing is appended, and a negative
        // from becomes 0. Every item is followed by ", ", including the last, so ["a","b"] with 0
        // and 5 gives "a, b, ".
        if(from > to) {
            from = to;
        }
        if(from < 0) {
            from = 0;
        }
        if (to > size) {
            to = size;
        }

        StringBuilder sb = new StringBuilder();
        for (int i = from; i < to; ++i) {
            sb.append(list.get(i));
            sb.append(", ");
        }

        return sb.toString();
    }

    public static boolean isUIProcess(String processName) {
        if(TextUtils.isEmpty(processName)) {
            return false;
        }

        // A name with ":" marks a secondary process; an empty name also returns false.
        if(processName.contains(":")) {
            return false;
        }

        return true;
    }

    /**
     * Get the child string after the last special char the match the String str
     * @param sourceStr ：the source String，such as http://www.baidu.com/a.php
     * @param splitChar the special char, maybe "."、"/" and so on
     */
    public static String getSubStringAfterChar(String sourceStr, String splitChar) {
        if (TextUtils.isEmpty(sourceStr)) {
            return sourceStr;
        }

        int charIndex = sourceStr.lastIndexOf(splitChar);

        int sourceLength = sourceStr.length();
        // If the separator is missing, the index is -1 and the whole string is kept. If it is the
        // last character, the source is returned unchanged. "a/b.php" with "/" gives "b.php".
        if (charIndex + 1 != -1 && charIndex + 1 < sourceLength) {
            sourceStr = sourceStr.substring(charIndex + 1, sourceLength);
        }

        return sourceStr;
    }

    public static String addSuffixForEncrypt(String realUrl, boolean encrypted) {
        String httpUrl = realUrl;
        if(encrypted && !TextUtils.isEmpty(realUrl)) {
            StringBuilder buffer = new StringBuilder(realUrl);
            // "?" starts a query and "&" extends one, so "h/p" becomes "h/p?encrypt=1" and
            // "h/p?x=1" becomes "h/p?x=1&encrypt=1".
            if(!realUrl.contains("?")) {
                buffer.append("?");
            } else {
                buffer.append("&");
            }
            if(!realUrl.contains(ENCRYPT_AES_SUFFIX)) {
                buffer.append(ENCRYPT_AES_SUFFIX);
            }
            // When the suffix was already present, the "&" just added is removed, so
            // "h/p?encrypt=1" comes back unchanged.
            if(buffer.toString().endsWith("&")) {
                buffer.delete(buffer.toString().lastIndexOf("&"), buffer.toString().length());
            }
            httpUrl = buffer.toString();
        }

        return httpUrl;
    }


}
