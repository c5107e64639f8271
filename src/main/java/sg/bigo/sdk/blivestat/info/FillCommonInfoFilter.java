/*
 * Fills the shared device, app and account fields of outgoing statistics objects from static state
 * and Android system sources. The app key and a StatisConfig set through setConfig are held in
 * static fields and read on every fill, so the config should be set before events are filled.
 * While the config is null, fields that come from it are skipped or given defaults such as 0 or
 * empty strings. Each fill method writes into an object the caller created; for StaticsInfo and
 * BaseStaticsInfo it also returns that same instance. The Android id and device id are cached in
 * static fields after their first non-empty lookup.
 */
package sg.bigo.sdk.blivestat.info;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import sg.bigo.sdk.blivestat.BLiveStatisSDK;
import sg.bigo.sdk.blivestat.base.event.BaseEventURI;
import sg.bigo.sdk.blivestat.base.generalstat.AbstractCommonStats;
import sg.bigo.sdk.blivestat.base.generalstat.BigoCommonEvent;
import sg.bigo.sdk.blivestat.base.generalstat.BigoCommonStats;
import sg.bigo.sdk.blivestat.base.generalstat.HelloCommonStats;
import sg.bigo.sdk.blivestat.base.generalstat.IndigoCommonStats;
import sg.bigo.sdk.blivestat.base.generalstat.LikeCommonStats;
import sg.bigo.sdk.blivestat.info.config.StatisConfig;
import sg.bigo.sdk.blivestat.utils.GetCommonInfoUtil;
import sg.bigo.sdk.blivestat.utils.StatAccountChangeHelper;
import sg.bigo.sdk.blivestat.utils.Utils;

/**
 * This class is used to fill every kind of common field while doing analytic.
 */
public class FillCommonInfoFilter {

    /**
     * Sent as a decimal string in every filled object; setAppkey replaces it for all later fills.
     */
    public static int appkey = BaseEventURI.BIGO_LIVE_APP_KEY;

    /**
     * Source of the user, device and locale values; null until setConfig is called, and every
     * reader in this class checks for that.
     */
    private static StatisConfig sStatisConfig = null;

    public static void setConfig(StatisConfig config) {
        sStatisConfig = config;
    }

    public static void setAppkey(int key) {
        appkey = key;
    }
    public static int getAppkey(){
        return appkey;
    }

    /**
     * Returns 0 when no config has been set, so a 0 result may also mean there is no config.
     */
    public static int tryGetUid(){
        if (sStatisConfig != null) {
            return sStatisConfig.getUid();
        }
        return 0;
    }

    public static long tryGetUid64(){
        if (sStatisConfig != null) {
            return sStatisConfig.getUid64();
        }
        return 0;
    }
    public static String tryGetUserId() {
        if (sStatisConfig != null) {
            return sStatisConfig.getUserId();
        }
        return "";
    }

    /**
     * Cached ANDROID_ID; stays empty until a lookup succeeds.
     */
    private static String sAndroidId = "";
    public static String getAndroidId(){
        // Looks the id up again on every call while the cache is empty. A missing context returns
        // the empty value, and any exception is swallowed and leaves the cache empty, so both
        // cases are retried on the next call.
        if(TextUtils.isEmpty(sAndroidId)){
            Context context = BLiveStatisSDK.instance().getContext();
            if (context == null) {
                return sAndroidId;
            }
            try {
                sAndroidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
            }
        }
        return sAndroidId;
    }

    /**
     * Returns null, not an empty map, when no config is set.
     */
    public static Map<String, String> getDailyReportReserveMap(){
        if(sStatisConfig != null){
          return sStatisConfig.getDailyReportReserveMap();
        }
        return null;
    }

    public static String getAdvertisingId() {
        if (sStatisConfig == null) return "";
        return sStatisConfig.getAdvertisingId();
    }

    private static String getOSType() {
        if (sStatisConfig == null) return StatisConfig.ANDROID_OS;
        return sStatisConfig.getOSType();
    }
    private static String getOSDesc() {
        if (sStatisConfig == null) return StatisConfig.ANDROID_OS_DESC;
        return sStatisConfig.getOSDesc();
    }

    private static String appChannel() {
        if (sStatisConfig != null) {
            return sStatisConfig.getAppChannel();
        }
        return null;
    }

    /**
     * Device id cached from the config; only a non-empty value short-circuits later lookups.
     */
    private static String sDeviceid;

    /**
     * With no config, or an empty value from it, the result may be null or empty and the lookup
     * repeats on the next call; the fill methods then fall back to Utils.tryGetDeviceId.
     */
    private static String getDeviceid() {
        if (!TextUtils.isEmpty(sDeviceid)) {
            return sDeviceid;
        }
        if (sStatisConfig != null) {
            sDeviceid = sStatisConfig.getDeviceid();
        }
        return sDeviceid;
    }

    /**
     * Fills a StaticsInfo in place and returns it. Each call stamps a fresh random guid and the
     * current wall time in seconds. Fields backed by the config, such as imei, mac, hdid and
     * countryCode, are left untouched when no config is set.
     */
    public static StaticsInfo fillCommon(Context context, StaticsInfo info) {
        info.appkey = "" + appkey;
        info.time = String.valueOf(Utils.wallTimeSec());
        info.ver = "" + Utils.getAppVersionCode(context);
        info.from = appChannel();

        info.guid = UUID.randomUUID().toString();
        info.net = "" + GetCommonInfoUtil.getNetWorkType(context);
        info.sys = getOSType();
        info.sjp = GetCommonInfoUtil.getSjp(context);
        info.sjm = GetCommonInfoUtil.getSjm(context);
        info.mbos = GetCommonInfoUtil.getOS();
        info.mbl = GetCommonInfoUtil.getLang();
        info.sr = GetCommonInfoUtil.getScreenResolution(context);
        info.ntm = GetCommonInfoUtil.getNtm(context);
        info.aid = getAndroidId();

        // The device id comes from the config cache first; the check below reads it from the
        // device when that yields nothing.
        info.deviceid = getDeviceid();

        if (sStatisConfig != null) {
            info.imei = sStatisConfig.getImei();
            info.mac = sStatisConfig.getMac();
            info.hdid = sStatisConfig.getHdid();
            info.uid = StatAccountChangeHelper.getAccountInfo();

            // Debug mode is encoded as the string "1", otherwise "0".
            info.alpha = sStatisConfig.isDebug() ? "1" : "0";
            info.countryCode = sStatisConfig.getCountryCode();
        }

        if (TextUtils.isEmpty(info.deviceid)) {
            info.deviceid = Utils.tryGetDeviceId(context);
        }

        // Only the HeadBaseStaticsInfo subclass carries mcc, SDK level and OS release, so they are
        // added after the common fields.
        if (info instanceof HeadBaseStaticsInfo) {
            HeadBaseStaticsInfo headInfo = (HeadBaseStaticsInfo) info;
            headInfo.mcc = Utils.getMCC(context);
            // The SDK level is narrowed to a byte; a level above 127 would wrap to a negative
            // value.
            headInfo.sdkversion = (byte) Build.VERSION.SDK_INT;
            headInfo.rom = Build.VERSION.RELEASE;
        }

        return info;
    }

    /**
     * Same approach as fillCommon, but for the smaller BaseStaticsInfo layout. It sets no
     * timestamp, stores the network type as a numeric byte rather than a string, and adds the
     * device model and OS release.
     */
    public static BaseStaticsInfo fillBaseCommon(Context context, BaseStaticsInfo info){
        info.appkey = "" + appkey;
        info.ver = "" + Utils.getAppVersionCode(context);
        info.from = appChannel();
        info.guid = UUID.randomUUID().toString();

        info.sys = getOSType();

        if (sStatisConfig != null) {
            info.hdid = sStatisConfig.getHdid();
            info.uid = StatAccountChangeHelper.getAccountInfo();

            info.alpha = sStatisConfig.isDebug() ? "1" : "0";
            info.countryCode = sStatisConfig.getCountryCode();
        }
        info.netType = (byte) GetCommonInfoUtil.getNetWorkType(context);
        info.model = Build.MODEL;
        info.osVersion = Build.VERSION.RELEASE;

        return  info;
    }

     /**
      * Does nothing for a null event. time uses the config's adjusted timestamp when it is
      * non-zero and otherwise the local clock. recordTime always uses the local clock, so the two
      * differ whenever an adjustment is set. The network name is set only when a context is given.
      */
     public static void fillCommonStatEvent(Context context, BigoCommonEvent event){
         if(event == null){
             return;
         }

         if(sStatisConfig != null && sStatisConfig.getAdjustedTs() != 0){
             event.time = sStatisConfig.getAdjustedTs();
         }else {
             event.time = System.currentTimeMillis();
         }
         event.recordTime = System.currentTimeMillis();
         if(context != null) {
             event.net = netTypeName(GetCommonInfoUtil.getNetWorkType(context));
         }

         if(sStatisConfig != null){
             event.lng = sStatisConfig.getLongitude();
             event.lat = sStatisConfig.getLatitude();
         }
     }

    /**
     * Fills an AbstractCommonStats in place and ignores a null stats object. Fields specific to a
     * subclass are added through instanceof checks, so an object gets the fields of every listed
     * type it is an instance of.
     */
    public static void fillCommonStats(Context context, AbstractCommonStats stats, String client_version){
        if (stats == null) {
            return;
        }

        stats.deviceId = getDeviceid();

        if (sStatisConfig != null) {
            stats.uid = sStatisConfig.getUid();
            stats.imei = sStatisConfig.getImei();
            stats.imsi = sStatisConfig.getImsi();
            stats.hdid = sStatisConfig.getHdid();
            stats.sdk_version = sStatisConfig.getYySDKVer();
            String mac = sStatisConfig.getMac();
            // Lower-cases the MAC when present and keeps null as null.
            stats.mac = (mac == null ? null : mac.toLowerCase());
            stats.debug = (byte) (sStatisConfig.isDebug() ? 1 : 0);
            stats.country = sStatisConfig.getCountryCode();
            if (stats instanceof LikeCommonStats) {
                LikeCommonStats likeCommonStats = (LikeCommonStats) stats;
                likeCommonStats.viewer_gender = sStatisConfig.getViewerGender();
                likeCommonStats.market_source = sStatisConfig.getMarketSource();
                likeCommonStats.login_state = sStatisConfig.getLoginState();
                likeCommonStats.appsflyerId = sStatisConfig.getAppsflyerId();
            }
            if (stats instanceof BigoCommonStats) {
                BigoCommonStats bigoCommonStats = (BigoCommonStats) stats;
                bigoCommonStats.appsflyerId = sStatisConfig.getAppsflyerId();
                Map<String, String> reserveMap = sStatisConfig.getReserveMap();
                // Copies into the existing reserve map only the entries whose key and value are
                // both non-empty.
                if (reserveMap != null && !reserveMap.isEmpty()) {
                    for (Map.Entry<String, String> item : reserveMap.entrySet()) {
                        if (!TextUtils.isEmpty(item.getKey()) && !TextUtils.isEmpty(item.getValue())) {
                            bigoCommonStats.reserve.put(item.getKey(), item.getValue());
                        }
                    }
                }
            }
            if (stats instanceof HelloCommonStats) {
                HelloCommonStats helloCommonStats = (HelloCommonStats) stats;
                helloCommonStats.province = sStatisConfig.getProvince();
            }
            if (stats instanceof IndigoCommonStats) {
                IndigoCommonStats indigoCommonStats = (IndigoCommonStats) stats;
                indigoCommonStats.userId = sStatisConfig.getUserId();
                indigoCommonStats.userType = sStatisConfig.getUserType();
                indigoCommonStats.linkType = sStatisConfig.getLinkType();
                indigoCommonStats.accountCountryCode = sStatisConfig.getAccountCountryCode();
                indigoCommonStats.simCountryCode = sStatisConfig.getSIMCountryCode();
                indigoCommonStats.uid64 = sStatisConfig.getUid64();
            }
        }

        // Runs after the config values above, so anything it writes to stats replaces them.
        StatAccountChangeHelper.fillAccountInfo(stats);

        // Reads the id from the device when neither the cache nor the config gave one.
        if (TextUtils.isEmpty(stats.deviceId)) {
            stats.deviceId = Utils.tryGetDeviceId(context);
        }

        stats.os = getOSDesc();
        stats.os_version = Build.VERSION.RELEASE;
        // These fields need a context, so they stay unset when it is null.
        if (context != null) {
            stats.client_version = client_version;
            stats.isp = Utils.getNetworkOperator(context);
            stats.channel = appChannel();
            stats.resolution = GetCommonInfoUtil.getScreenResolution(context);
            stats.dpi = GetCommonInfoUtil.getDpi(context);
        }
        // Converts the raw UTC offset from milliseconds to whole hours with integer division, so
        // half-hour zones are truncated toward zero. For example, +5:30 gives 19,800,000 /
        // 3,600,000 = 5, and -3:30 gives -3. The raw offset leaves out daylight saving.
        stats.tz = "" + (TimeZone.getDefault().getRawOffset()) / (1000 * 60 * 60);
        String language = Utils.getLocale(context).getLanguage();
        stats.locale = language != null ? language.toLowerCase() : null;
        stats.model = Build.MODEL;
        stats.vendor = Build.MANUFACTURER;
        stats.appkey = "" + appkey;
        // A new random guid is generated for each fill.
        stats.guid = UUID.randomUUID().toString();
        fillGaid(stats);
    }

    /**
     * Uses the app's version code, as a string, for the client version.
     */
    public static void fillCommonStats(Context context, AbstractCommonStats stats){
        fillCommonStats(context, stats, String.valueOf(Utils.getAppVersionCode(context)));
    }

    /**
     * Writes the advertising id into each stats subclass that has a gaid field; the id is an empty
     * string when no config is set.
     */
    private static void fillGaid(AbstractCommonStats stats) {
        if (stats instanceof BigoCommonStats) {
            ((BigoCommonStats) stats).gaid = getAdvertisingId();
        }
        if (stats instanceof LikeCommonStats) {
            ((LikeCommonStats) stats).gaid = getAdvertisingId();
        }
        if (stats instanceof IndigoCommonStats) {
            ((IndigoCommonStats) stats).gaid = getAdvertisingId();
        }
    }

    /**
     * Maps GetCommonInfoUtil network constants to short names; any other value becomes "other".
     */
    private static String netTypeName(int type){
        if(GetCommonInfoUtil.NET_WIFI == type){
            return "wifi";
        }else if(GetCommonInfoUtil.NET_3G == type){
            return "3g";
        }else if(GetCommonInfoUtil.NET_2G == type){
            return "2g";
        }else if(GetCommonInfoUtil.NET_4G == type){
            return "4g";
        }else{
            return "other";
        }

    }
}
