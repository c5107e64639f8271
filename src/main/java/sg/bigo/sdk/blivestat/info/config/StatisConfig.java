package sg.bigo.sdk.blivestat.info.config;

import java.util.Map;

/**
 * The app's settings for the stats SDK, read through these getters each time an event is filled.
 * An app subclasses it and overrides what it knows; the rest keep these defaults.
 */
public class StatisConfig {
    public static final String ANDROID_OS = "android";
    public static final String ANDROID_OS_DESC = "Android";

    public boolean isDebug() {
        return false;
    }

    public String getOSType() {
        return ANDROID_OS;
    }

    public String getOSDesc() {
        return ANDROID_OS_DESC;
    }

    public String getAppChannel() {
        return "";
    }

    public int getUid() {
        return 0;
    }

    public long getUid64() {
        return 0;
    }

    public String getUserId() {
        return "";
    }

    public String getUserType() {
        return "";
    }

    public String getLinkType() {
        return "";
    }

    public String getDeviceid() {
        return "";
    }

    public String getHdid() {
        return "";
    }

    public String getImei() {
        return "";
    }

    public String getImsi() {
        return "";
    }

    public String getMac() {
        return "";
    }

    public String getAdvertisingId() {
        return "";
    }

    public String getAppsflyerId() {
        return "";
    }

    public String getCountryCode() {
        return "";
    }

    public String getAccountCountryCode() {
        return "";
    }

    public String getSIMCountryCode() {
        return "";
    }

    public String getProvince() {
        return "";
    }

    public String getYySDKVer() {
        return "";
    }

    public String getViewerGender() {
        return "";
    }

    public String getMarketSource() {
        return "";
    }

    public int getLoginState() {
        return 0;
    }

    /**
     * A server-adjusted time for events, in ms; 0 means the local clock.
     */
    public long getAdjustedTs() {
        return 0;
    }

    public long getLongitude() {
        return 0;
    }

    public long getLatitude() {
        return 0;
    }

    public Map<String, String> getReserveMap() {
        return null;
    }

    public Map<String, String> getDailyReportReserveMap() {
        return null;
    }
}
