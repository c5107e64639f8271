/*
 * Gives the SDK one static entry point for sending analytics events through a single ReportAgent
 * and for setting the identity and device fields that the agent sends with them. init must run
 * first. Until then, each report overload drops its event, files an exception report and tries
 * reInit, while the setters quietly do nothing. reportimo turns a language code and a LANGUAGE
 * value into one of the per-language login event paths, then sends it through the same report
 * path.
 */
package com.duowan.supersdk.report;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.duowan.supersdk.app.TModule;
import com.duowan.supersdk.entity.SdkGameDataInfo;
import com.duowan.supersdk.excpreport.ExceptionReport;
import com.duowan.supersdk.util.JUtils;
import com.duowan.supersdk.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class Report {
    private static ReportAgent reportAgent;
    /**
     * The index of each constant picks a slot in the two-element arrays of reportMap: slot 0 holds
     * the login event and slot 1 holds the quit event.
     */
    public enum LANGUAGE {
        LOGIN(0),
        QUIT(1);
        int index;
        LANGUAGE(int i) {
            index = i;
        }
    }

    public static String REPORT_LOGIN = "login";
    public static String REPORT_LOGOUT_CANCEL = "click/quit/cancel";
    public static String REPORT_LOGOUT_OK = "click/quit/ok";
    public static String REPORT_LOGIN_GUEST = "click/login/guest";
    public static String REPORT_LOGIN_IMO = "click/login/imo";
    public static String REPORT_LOGIN_LATER = "click/login/later";
    public static String REPORT_LOGIN_QUIT = "login/quit";

    public static String REPORT_LOGIN_QUIT_ZH = "login/quit/zh";
    public static String REPORT_LOGIN_ZH = "login/zh";
    public static String REPORT_LOGIN_QUIT_EN = "login/quit/en";
    public static String REPORT_LOGIN_EN = "login/en";
    public static String REPORT_LOGIN_QUIT_AR = "login/quit/ar";
    public static String REPORT_LOGIN_AR = "login/ar";
    public static String REPORT_LOGIN_QUIT_BN = "login/quit/bn";
    public static String REPORT_LOGIN_BN = "login/bn";
    public static String REPORT_LOGIN_QUIT_IN = "login/quit/in";
    public static String REPORT_LOGIN_IN = "login/in";
    public static String REPORT_LOGIN_QUIT_RU = "login/quit/ru";
    public static String REPORT_LOGIN_RU = "login/ru";
    public static String REPORT_LOGIN_QUIT_HI = "login/quit/hi";
    public static String REPORT_LOGIN_HI = "login/hi";

    public static String REPORT_EVENT_INIT = "init";
    public static String REPORT_EVENT_INITFAIL = "initfail";
    public static String REPORT_EVENT_LOGINFAIL = "loginfail";
    public static String REPORT_EVENT_INSTALL = "install";
    public static String REPORT_EVENT_ONSCENE = "onscene";
    public static String REPORT_EVENT_ENTRYSERVER = "access";
    public static String REPORT_EVENT_CREATEROLE = "creterole";
    public static String REPORT_EVENT_ROLEUPDATE = "levelup";

    /**
     * Any later call replaces the agent with whatever ReportAgent.getInstance returns for the new
     * context, and the flag stays true.
     */
    public static void init(Context context) {
        reportAgent = ReportAgent.getInstance(context);
        init = true;
    }

    /**
     * If gMainContext is null, nothing happens, so every later report call fails again and tries
     * again.
     */
    private static void reInit() {
        if (TModule.gMainContext != null) {
            init(TModule.gMainContext);
            ExceptionReport.normalExpReport(ExceptionReport.ExceptionType.Excep_UserOpration, "重新初始化上报逻辑");
        }
    }

    /**
     * The event is not queued or retried when the reporter is uninitialized; only the recovery
     * attempt runs, so this event is lost.
     */
    public static void report(String event) {
        if (init) {
            report(event, null);
        } else {
            LogUtil.info("REPORT", "not init report " + event);
            ExceptionReport.normalExpReport(ExceptionReport.ExceptionType.Excep_UserOpration, "没有初始化成功就开始上报");
            reInit();
        }
    }

    /**
     * Passes null as extra, so calls with one or two arguments reach reportAgent.report with null
     * fields.
     */
    public static void report(String event, String data) {
        if (init) {
            report(event, data, null);
        } else {
            LogUtil.info("REPORT", "not init report " + event);
            ExceptionReport.normalExpReport(ExceptionReport.ExceptionType.Excep_UserOpration, "没有初始化成功就开始上报");
            reInit();
        }
    }

    public static void report(String event, String data, String extra) {
        if (init) {
            reportAgent.report(event, data, extra);
        } else {
            LogUtil.info("REPORT", "not init report " + event);
            ExceptionReport.normalExpReport(ExceptionReport.ExceptionType.Excep_UserOpration, "没有初始化成功就开始上报");
            reInit();
        }
    }
    /**
     * Works like the three-argument report, but goes to the agent's ad channel; ReportAds sends
     * all of its events through here.
     */
    public static void reportAD(String event, String data, String extra) {
        if (init) {
            reportAgent.reportAD(event, data, extra);
        } else {
            LogUtil.info("REPORT", "not init report " + event);
            ExceptionReport.normalExpReport(ExceptionReport.ExceptionType.Excep_UserOpration, "没有初始化成功就开始上报");
            reInit();
        }
    }
    /**
     * Only init sets this flag to true. Nothing in this class resets it, and quit leaves it
     * unchanged.
     */
    static private boolean init = false;

    /**
     * These values must stay below the REPORT_LOGIN_* fields, because static initializers run in
     * the order they appear, and an earlier map would store nulls. Each array is ordered {login,
     * quit} to match LANGUAGE.index.
     */
    private static Map<String, String[]> reportMap = new HashMap<String, String[]>() {{
        put("zh", new String[]{REPORT_LOGIN_ZH, REPORT_LOGIN_QUIT_ZH});
        put("en", new String[]{REPORT_LOGIN_EN, REPORT_LOGIN_QUIT_EN});
        put("ar", new String[]{REPORT_LOGIN_AR, REPORT_LOGIN_QUIT_AR});
        put("bn", new String[]{REPORT_LOGIN_BN, REPORT_LOGIN_QUIT_BN});
        put("in", new String[]{REPORT_LOGIN_IN, REPORT_LOGIN_QUIT_IN});
        put("ru", new String[]{REPORT_LOGIN_RU, REPORT_LOGIN_QUIT_RU});
        put("hi", new String[]{REPORT_LOGIN_HI, REPORT_LOGIN_QUIT_HI});
    }};

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static void reportimo(String lang, LANGUAGE type){
        String[] strings = reportMap.get(lang);
        String event = strings[type.index];
        Log.e("imo", "reportimo: "+ lang +"  "+event );
        report(event);
    }

    /**
     * Like the other setters, this does nothing before init and does not call reInit.
     */
    public static void setAppId(String appId) {
        if (init) {
            reportAgent.setGameid(appId);
        }
    }

    public static void setServiceId(String serviceId) {
        if (init) {
            reportAgent.setGser(serviceId);
        }
    }

    public static void setResource(String resource) {
        if (init) {
            reportAgent.setRso(resource);
        }
    }

    public static void setAdvId(String value) {
        if (init) {
            reportAgent.setAdvertid(value);
        }
    }

    /**
     * Returns an empty string, not null, when uninitialized, so callers can use the result without
     * a null check.
     */
    public static String getAdvId() {
        if (init) {
            return reportAgent.getAdvertid();
        }
        return "";
    }

    /**
     * An empty value is skipped. A value that is not numeric, such as "abc", makes parseLong
     * throw; the exception is caught and printed, and the uid is not changed. "12345" is set as
     * 12345L.
     */
    public static void setUid(String value) {
        if (init) {
            try {
                if (!JUtils.empty(value)) {
                    reportAgent.setUid(Long.parseLong(value));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static void setTuid(String value) {
        if (init) {
            reportAgent.setTuid(value);
        }
    }

    public static void setSdkSource(String value) {
        if (init) {
            reportAgent.setSource(value);
        }
    }

    public static void setLocale(String value) {
        if (init) {
            reportAgent.setLocale(value);
        }
    }

    public static void setScreen(String value) {
        if (init) {
            reportAgent.setScreen_resolution(value);
        }
    }

    public static void freshGameInfo(SdkGameDataInfo gameInfo) {
        if (init)
            reportAgent.freshGameInfo(gameInfo);
    }

    /**
     * This uses the two-argument report overload, so a heartbeat also goes through the
     * not-initialized handling there.
     */
    public static void reportHeart(){
        if (init)
            report("heartbeat", "60");
    }

    public static void quit() {
        if (init)
            reportAgent.quit();
    }

}
