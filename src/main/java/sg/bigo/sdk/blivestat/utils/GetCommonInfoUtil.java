/*
 * Reads the network type, access point name, device brand and model, OS release, language and
 * screen metrics from the Android framework. Each call reads the current state afresh and keeps
 * nothing. getNetWorkType sorts the active connection into five codes by its type and mobile
 * subtype. getNtm gives a text label instead.
 */
package sg.bigo.sdk.blivestat.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * Device and network facts filled into every stats record.
 */
public class GetCommonInfoUtil {
    /**
     * The codes are not in speed order: NET_WIFI is 3 and NET_4G is 4.
     */
    public static final int NET_UNKNOWN = 0;
    public static final int NET_2G = 1;
    public static final int NET_3G = 2;
    public static final int NET_WIFI = 3;
    public static final int NET_4G = 4;

    /**
     * NET_UNKNOWN, NET_2G, NET_3G, NET_WIFI or NET_4G.
     */
    public static int getNetWorkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null ConnectivityManager is not checked here (JUtils.isNetworkConnected checks it).
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // Stays NET_UNKNOWN when no network is active, or when the active one is neither Wi-Fi nor
        // mobile, such as Ethernet.
        int networkType = NET_UNKNOWN;

        if (ni != null) {
            int netType = ni.getType();

            if (netType == ConnectivityManager.TYPE_WIFI) {
                networkType = NET_WIFI;

            } else if (netType == ConnectivityManager.TYPE_MOBILE) {// 移动网络
                int netSubType = ni.getSubtype();

                // Only LTE counts as 4G. Any mobile subtype not listed below, such as EVDO_B,
                // HSPAP or NR, falls to NET_2G.
                if (netSubType == TelephonyManager.NETWORK_TYPE_LTE) { // LTE
                                                                       // 4G
                    networkType = NET_4G;

                } else if ((netSubType == TelephonyManager.NETWORK_TYPE_1xRTT)
                        || (netSubType == TelephonyManager.NETWORK_TYPE_UMTS)
                        || (netSubType == TelephonyManager.NETWORK_TYPE_EVDO_0)
                        || (netSubType == TelephonyManager.NETWORK_TYPE_EVDO_A)
                        || (netSubType == TelephonyManager.NETWORK_TYPE_HSDPA)
                        || (netSubType == TelephonyManager.NETWORK_TYPE_HSPA)
                        || (netSubType == TelephonyManager.NETWORK_TYPE_HSUPA)) {
                    networkType = NET_3G;

                } else {
                    networkType = NET_2G;
                }
            }
        }

        return networkType;
    }

    /**
     * "wifi", or the mobile access point's name (cmnet, uninet, ...); "" without a network.
     */
    public static String getNtm(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null ConnectivityManager is treated like having no active network, giving "".
        NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
        if (ni == null) {
            return "";
        }
        if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // For a mobile network this is the extra info, lowercased with Locale.US so that a device
        // locale such as Turkish cannot change letters like I.
        String apn = ni.getExtraInfo();
        return apn == null ? "" : apn.toLowerCase(Locale.US);
    }

    // phone brand
    public static String getSjp(Context context) {
        return Build.MANUFACTURER;
    }

    // phone model
    public static String getSjm(Context context) {
        return Build.MODEL;
    }

    public static String getOS() {
        return Build.VERSION.RELEASE;
    }

    public static String getLang() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Width x height in pixels, e.g. "1080x1920".
     */
    public static String getScreenResolution(Context context) {
        // These are the current display metrics, so the order follows the present orientation:
        // portrait gives 1080x1920, landscape gives 1920x1080.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    public static int getDpi(Context context) {
        // The density in dots per inch, for example 480 on an xxhdpi screen.
        return context.getResources().getDisplayMetrics().densityDpi;
    }
}
