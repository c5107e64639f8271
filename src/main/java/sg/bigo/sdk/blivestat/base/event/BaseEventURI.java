/*
 * Holds the event id strings, the app key constants and the integer URIs for install, register,
 * login, daily report and common stats. Each of those URIs is its base shifted left 8 bits and
 * ORed with STATICS_SVID. initAppKey recomputes them when the chosen app key uses other bases. The
 * URI fields are mutable statics, so a value read before initAppKey keeps the default bases.
 */
package sg.bigo.sdk.blivestat.base.event;

public class BaseEventURI {

    public static final String EVENT_USER_LIFE_TIME_ID          = "010103001";
    public static final String EVENT_INSTALL_APP_LIST_ID        = "010104001";
    public static final String EVENT_ON_USE_APP_LIST_ID         = "010105002";
    public static final String EVENT_HEART_BEAT_FORM_PAGE_NAME_ID = "010106001";
    public static final String EVENT_IM_ONLINE_RECEIVE_ELAPSED_TIME_ID = "050101045";
    public static final String EVENT_RECEIVE_PUSH_REPORT_ID         = "050101019";

    public static final String EVENT_PUSH_TOKEN_REPORT_ID   =   "011701001";
    public static final String EVENT_PUSH_ERROR_ID          =   "050101030";

        /*
       * Operate Trace-track Page operate
       */
    public static final String EVENT_USER_PAGE_OPERATION_TRACE_ID = "010107001";

        /*
      * Install event id
      */
    public static final String EVENT_INSTALL_APP_EVENT_ID = "010101001";

    public static final int STATICS_SVID = 1;
    public static final int BIGO_LIVE_APP_KEY = 60;
    public static final int LIKE_APP_KEY = 48;
    public static final int FANSHU_APPKEY = 50;
    public static final int HELLO_APP_KEY = 18;
    public static final int PPX_APP_KEY = 64;
    public static final int HELLO_TALK_APP_KEY = 66;
    public static final int INDIGO_APP_KEY = 62;
    public static final int IMO_GAME_SDK = 1005;
    /**
     * Stays BIGO_LIVE_APP_KEY until initAppKey is called.
     */
    public static int appKey = BIGO_LIVE_APP_KEY;//默认为bigolive



    private static int baseCommonStatsUri = 1051;
    private static int baseInstallUri = 1000;
    private static int baseRegisterUri = 1001;
    private static int baseLoginUri = 1002;
    private static int baseDailyReportUri = 1003;

    /**
     * A fixed value that changeUriIfNeed never rebuilds.
     */
    public static final int BIGO_COMMON_EVENT_URI = 0x41A01;

    /**
     * Shift binds tighter than OR: 1000 << 8 is 256000, OR 1 gives 256001.
     */
    public static int BIGO_INSTALL_URI = (baseInstallUri << 8 | STATICS_SVID);
    public static int BIGO_REGISTER_URI = (baseRegisterUri << 8 | STATICS_SVID);
    public static int BIGO_LOGIN_URI = (baseLoginUri << 8 | STATICS_SVID);
    public static int BIGO_DAILYREPORT_URI = (baseDailyReportUri << 8 | STATICS_SVID);
    public static int BIGO_COMMON_STATS_URI = (baseCommonStatsUri << 8 | STATICS_SVID);

    /**
     * The key is stored first because changeBaseUriIfNeed reads the static field; keys other than
     * LIKE and INDIGO leave every URI as it was.
     */
    public static void initAppKey(int key) {
        appKey = key;
        changeBaseUriIfNeed();
    }

    private static void changeBaseUriIfNeed() {
        // LIKE replaces all five bases, e.g. install becomes 2002 << 8 | 1 = 512513. INDIGO
        // changes only common stats, to 3051 << 8 | 1 = 781057.
        if(appKey == LIKE_APP_KEY) {
            baseInstallUri = 2002;
            baseRegisterUri = 2003;
            baseLoginUri = 2004;
            baseDailyReportUri = 2005;
            baseCommonStatsUri = 2000;
            changeUriIfNeed();
        } else if (appKey == INDIGO_APP_KEY) {
            baseCommonStatsUri = 3051;
            changeUriIfNeed();
        }
    }

    /**
     * Rebuilds every URI from the current bases, including any that were left unchanged.
     */
    private static void changeUriIfNeed() {
        BIGO_INSTALL_URI = (baseInstallUri << 8 | STATICS_SVID);
        BIGO_REGISTER_URI = (baseRegisterUri << 8 | STATICS_SVID);
        BIGO_LOGIN_URI = (baseLoginUri << 8 | STATICS_SVID);
        BIGO_DAILYREPORT_URI = (baseDailyReportUri << 8 | STATICS_SVID);
        BIGO_COMMON_STATS_URI = (baseCommonStatsUri << 8 | STATICS_SVID);
    }
}
