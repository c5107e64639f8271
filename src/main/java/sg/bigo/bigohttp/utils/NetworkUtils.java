/*
 * Reads connectivity state through the system ConnectivityManager, using the Context that
 * AppUtils.init stored, so init must run before any method here. getNetworkType and
 * isNetworkAvailable both go through getActiveNetworkInfo, which turns a thrown exception into
 * null. isNetworkStabled queries the manager itself, checking mobile, then Wi-Fi, then the active
 * network.
 */
package sg.bigo.bigohttp.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.annotation.Nullable;

/**
 * Provide get current network type and network status util.
 */
public class NetworkUtils {

    private static final String[] DNS = new String[]{
            "net.dns1", "net.dns2", "net.dns3", "net.dns4",
    };

    private static final String TAG = "NetworkUtils";

    public static final int NET_WIFI = 1;
    public static final int NET_2G = 2;
    public static final int NET_3G = 3;
    public static final int NET_4G = 4;
    public static final int NET_UNKNOWN_TYPE = 5;

    public static final int NETWORK_TYPE_IWLAN = 18;
    public static final int NETWORK_TYPE_LTE_CA = 19;

    /**
     * Forbidden construction
     */
    private NetworkUtils() {
    }

    /**
     *
     * @return Active network info: wifi, 2g/3g/4g, or null if network not available.
     */
    @Nullable
    public static NetworkInfo getActiveNetworkInfo() {
        // Before AppUtils.init this is null, and the getSystemService call below then throws a
        // NullPointerException outside the try.
        Context context = AppUtils.getContext();
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // If the manager comes back null, the NullPointerException from the call inside this try
        // is caught as well, and null is returned.
        try {
            return connectivityManager.getActiveNetworkInfo();
        } catch (Exception e) {
            android.util.Log.w(TAG, "get active network info failed", e);
        }
        return null;
    }

    /**
     *
     * @return True if network is ok, false otherwise.
     */
    public static boolean isNetworkAvailable() {
        NetworkInfo info = getActiveNetworkInfo();
        // Connecting counts as available here, whereas isNetworkStabled requires isConnected.
        return info != null && info.isConnectedOrConnecting();
    }

    /**
     *
     * @return NET_WIFI, NET_2G, NET_3G, NET_4G or NET_UNKNOWN_TYPE
     */
    public static int getNetworkType() {
        NetworkInfo network = getActiveNetworkInfo();
        if (network != null) {
            // Only TYPE_MOBILE and TYPE_WIFI are classified; any other type, such as ethernet,
            // falls to NET_UNKNOWN_TYPE, as does having no active network.
            int netType = network.getType();
            if (netType == ConnectivityManager.TYPE_MOBILE) {
                int subType = network.getSubtype();

                // Subtypes are grouped by generation; for example NETWORK_TYPE_EDGE returns NET_2G
                // and NETWORK_TYPE_HSPAP returns NET_3G.
                switch (subType) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_GSM:
                        return NetworkUtils.NET_2G;

                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                        return NetworkUtils.NET_3G;

                    case TelephonyManager.NETWORK_TYPE_LTE: // fall through
                    // Constant 19 (NETWORK_TYPE_LTE_CA) is declared in this class rather than
                    // taken from TelephonyManager, and is matched together with LTE.
                    case NETWORK_TYPE_LTE_CA:
                        return NetworkUtils.NET_4G;

                    // Any mobile subtype not listed above, including unknown or newer ones, is
                    // reported as NET_4G rather than unknown.
                    default:
                        return NetworkUtils.NET_4G;
                }
            } else if (netType == ConnectivityManager.TYPE_WIFI) {
                return NetworkUtils.NET_WIFI;
            }
        }
        return NetworkUtils.NET_UNKNOWN_TYPE;
    }

    /**
     *
     * @return True if the network can not change soon such as switching between
     * mobile network and wifi network, false otherwise.
     */
    public static boolean isNetworkStabled() {
        // Unlike getActiveNetworkInfo, nothing here catches a null context: getSystemService
        // called on it throws.
        ConnectivityManager connectivityManager = (ConnectivityManager) AppUtils.getContext().
                getSystemService(Context.CONNECTIVITY_SERVICE);
        //This should not happen.
        if (connectivityManager == null) return false;

        //Check mobile network.
        NetworkInfo mobileNetInfo = null;
        // Each lookup sits in its own try, so a failure on one network type still lets the next
        // check run; a logged failure leaves that info null.
        try {
            mobileNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        } catch (Exception e) {
            Log.w("Utils", "get mobile network info failed", e);
        }
        // A connected mobile network returns true at once, before Wi-Fi is consulted.
        if (mobileNetInfo != null && mobileNetInfo.isConnected()) {
            return true;
        }

        //Check wifi.
        NetworkInfo wifiNetInfo = null;
        try {
            wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        } catch (Exception e) {
            Log.w("Utils", "get wifi network info failed", e);
        }
        if (wifiNetInfo != null && wifiNetInfo.isConnected()) {
            return true;
        }

        //Check other network types.
        NetworkInfo activeNetInfo = null;
        try {
            activeNetInfo = connectivityManager.getActiveNetworkInfo();
        } catch (Exception e) {
            Log.w("Utils", "get active network info failed", e);
        }
        // Falling back to the active network lets types other than mobile and Wi-Fi count as
        // stable; merely connecting does not count.
        return activeNetInfo != null && activeNetInfo.isConnected();
    }

    /**
     * No-op, kept for compatibility.
     */
    @Deprecated
    public static void updateActiveNetworkInfo() {
    }
}
