/*
 * Collects device, game and event fields into one shared singleton and turns each reported event
 * into a URL-encoded query string that it hands to a ReportQueue. The constructor fills the device
 * fields once from DeviceFinger, JUtils and NetUtil, then starts the queue. freshGameInfo and the
 * setters change role, server and other fields between events. report and reportAD first store the
 * action, value, extra and current time in fields, then read the fields back into a map and encode
 * it, so every event carries whatever state the setters last left. report sends the full field set
 * and reportAD a smaller subset, both to the same base URL.
 */
package com.duowan.supersdk.report;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.duowan.supersdk.app.DeviceFinger;
import com.duowan.supersdk.entity.SdkGameDataInfo;
import com.duowan.supersdk.util.JUtils;
import com.duowan.supersdk.util.NetUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

class ReportAgent {
    /**
     * Created lazily by getInstance and then kept. Later calls ignore their Context, so device
     * fields come from the first Context passed.
     */
    private static ReportAgent instance;
    public static String HI_URL = "https://hlog.hiido.com/c.gif?";
    private static String IP_URL_FORMAT = "http://14.17.112.%d/c.gif?";

    /**
     * Exposed through getAct and setAct, but the query string built by paramString starts with the
     * HI_ACT constant.
     */
    private String act = HI_ACT;

    private static String HI_ACT = "ddmgevent";

    /**
     * Sent as its decimal string, so until setUid is called events carry uid=0.
     */
    private long uid = 0;

    private String key;

    private long time;

    private String imei;

    private String mac;

    private String ver;
    // 插件版本号

    private String sdkver = "1.0.11";

    private int sys = 2;

    private String source;

    /**
     * 手机机型品牌及型号（注意需要将此字段URLEncode）
     */
    private String sjp;

    private String mbos;

    private String mbl = "java";

    private String sr;

    private String ntm;

    private int net = 0;

    private String gameid;

    private String gser;

    private String sti;
    /**
     * SDK来源（来源为SDK则为sdk，来源为平台则为imogame）
     */
    private String rso;

    private String extra;

    private String action;

    private long actime;

    private String roleid;

    private String rolename;

    private String actionvalue;

    private String advertid;

    /**
     * Defaults to "0" so that freshExtraInfo, which the constructor runs before any setTuid, still
     * has a tuid to write into the extra JSON.
     */
    private String tuid = "0";

    /**
     * Read once in initReport and has no setter, so every event sends the address found at
     * startup.
     */
    private String ip;

    private String local_language; // 语言

    private String screen_resolution;


    public String getScreen_resolution() {
        return screen_resolution;
    }

    public void setScreen_resolution(String screen_resolution) {
        this.screen_resolution = screen_resolution;
    }

    public String getLocale() {
        return local_language;
    }

    public void setLocale(String locale) {
        this.local_language = locale;
    }

    private ReportQueue mTaskQueue;

    /**
     * Device fields are read once here, and the queue's handler thread exists before getInstance
     * returns, so report can be called right away.
     */
    private ReportAgent(Context ctx) {
        initReport(ctx);
        mTaskQueue = new ReportQueue();
        mTaskQueue.startQueue();
    }

    /**
     * Synchronized on the class so two first callers cannot both build an agent and start two
     * queue threads.
     */
    public synchronized static ReportAgent getInstance(Context ctx) {
        if (instance == null)
            instance = new ReportAgent(ctx);
        return instance;
    }

    public static String getRandomIpUrl() {
        Random random = new Random();
        // nextInt(6) already yields 0 to 5, so the % 6 leaves it unchanged. For example, index 3
        // gives a last octet of 235, and the result always ends in 232 to 237.
        int index = random.nextInt(6) % 6;
        int lastIp = 232 + index;
        return String.format(IP_URL_FORMAT, lastIp);

    }

    public String getAct() {
        return act;
    }

    public void setAct(String act) {
        this.act = act;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getSdkver() {
        return sdkver;
    }

    public void setSdkver(String sdkver) {
        this.sdkver = sdkver;
    }

    public int getSys() {
        return sys;
    }

    public void setSys(int sys) {
        this.sys = sys;
    }

    public String getSjp() {
        return sjp;
    }

    public void setSjp(String sjp) {
        this.sjp = sjp;
    }

    public String getMbos() {
        return mbos;
    }

    public void setMbos(String mbos) {
        this.mbos = mbos;
    }

    public String getMbl() {
        return mbl;
    }

    public void setMbl(String mbl) {
        this.mbl = mbl;
    }

    public String getSr() {
        return sr;
    }

    public void setSr(String sr) {
        this.sr = sr;
    }

    public String getNtm() {
        return ntm;
    }

    public void setNtm(String ntm) {
        this.ntm = ntm;
    }

    public int getNet() {
        return net;
    }

    public void setNet(int net) {
        this.net = net;
    }

    public String getGameid() {
        return gameid;
    }

    public void setGameid(String gameid) {
        this.gameid = gameid;
    }

    public String getGser() {
        return gser;
    }

    public void setGser(String gser) {
        this.gser = gser;
    }

    public String getSti() {
        return sti;
    }

    public void setSti(String sti) {
        this.sti = sti;
    }

    public String getRso() {
        return rso;
    }

    public void setRso(String rso) {
        this.rso = rso;
    }

    public String getExtra() {
        return extra;
    }

    /**
     * Null or empty input puts back the JSON that freshExtraInfo builds, so an event without its
     * own extra never carries the previous event's.
     */
    public void setExtra(String extra) {
        if (!TextUtils.isEmpty(extra)) {
            this.extra = extra;
        } else {
            freshExtraInfo();
        }
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public long getActime() {
        return actime;
    }

    public void setActime(long actime) {
        this.actime = actime;
    }

    public String getRoleid() {
        return roleid;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public String getRolename() {
        return rolename;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public String getActionvalue() {
        return actionvalue;
    }

    public void setActionvalue(String actionvalue) {
        this.actionvalue = actionvalue;
    }

    public String getAdvertid() {
        return advertid;
    }

    public void setAdvertid(String advertid) {
        this.advertid = advertid;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTuid() {
        return tuid;
    }

    /**
     * Rebuilding extra here keeps the JSON's tuid in step with this field. A non-empty extra
     * passed to a later report call replaces it again.
     */
    public void setTuid(String tuid) {
        this.tuid = tuid;
        freshExtraInfo();
    }

    private void freshExtraInfo() {
        // Values go into the JSON as they are, with no escaping, so the result is valid JSON only
        // while neither value contains a quote or backslash.
        this.extra = String.format("{\"imei\":\"%s\",\"tuid\":\"%s\"}", DeviceFinger.getDeviceFinger().imei, getTuid());
    }

    private void initReport(Context ctx) {

        // The imei field takes DeviceFinger's mid, while the extra JSON built by freshExtraInfo
        // takes DeviceFinger's imei, so the two can differ.
        imei = DeviceFinger.getDeviceFinger().mid;
        mac = DeviceFinger.getDeviceFinger().wlan_mac;
        ver = DeviceFinger.getDeviceFinger().version;
        // Brand and model are joined by one space; paramString URL-encodes the result later, so
        // the space is sent encoded.
        sjp = DeviceFinger.getDeviceFinger().brand + " " + DeviceFinger.getDeviceFinger().model;
        mbos = DeviceFinger.getDeviceFinger().os;
        // Width and height are joined by an x; for example, 1080 and 1920 give "1080x1920".
        sr = DeviceFinger.getDeviceFinger().width + "x" + DeviceFinger.getDeviceFinger().height;
        ntm = JUtils.getMobileOpe(ctx);
        net = JUtils.getNetworkType(ctx);

        // Runs after the device fields so extra holds an initial JSON before the first report.
        // tuid is still its default "0" at this point.
        freshExtraInfo();
        rso = "imogame";

        ip = NetUtil.getIPAddress(ctx);
    }

    /**
     * Null info leaves role and server fields unchanged. Otherwise each empty value becomes "",
     * which paramString leaves out of the query, so an earlier role or server is not sent again.
     */
    public void freshGameInfo(SdkGameDataInfo info) {
        if (info != null) {
            if (!JUtils.empty(info.mRoleId)) {
                setRoleid(info.mRoleId);
            } else {
                setRoleid("");
            }

            if (!JUtils.empty(info.mRoleName)) {
                setRolename(info.mRoleName);
            } else {
                setRolename("");
            }

            if (!JUtils.empty(info.mServerId)) {
                setGser(info.mServerId);
            } else {
                setGser("");
            }
        }
    }

    private void setAction(String action, String actionValue, String extra) {
        setAction(action);
        setActionvalue(actionValue);
        setExtra(extra);
        // actime is a millisecond stamp, unlike the time parameter in getParamHash, which is in
        // seconds.
        setActime(System.currentTimeMillis());
    }

    /**
     * Starts with act set to the HI_ACT constant, then appends each entry whose value is not empty
     * as &key=value, with both sides URL-encoded as UTF-8. HashMap order is unspecified, so
     * parameter order can vary between events.
     */
    private String paramString(HashMap<String, String> hash) {
        StringBuffer buf = new StringBuffer();
        buf.append("act=");
        buf.append(HI_ACT);
        for (Map.Entry<String, String> e : hash.entrySet()) {
            try {
                if (!JUtils.empty(e.getValue())) {
                    buf.append('&');
                    buf.append(URLEncoder.encode(e.getKey(), "utf-8"));
                    buf.append('=');
                    buf.append(URLEncoder.encode(e.getValue(), "utf-8"));
                }
            } catch (UnsupportedEncodingException ex) {
                // Java requires every platform to support UTF-8, so this catch is not expected to
                // run.
                ex.printStackTrace();
            }
        }
        return buf.toString();
    }

    private HashMap<String, String> getParamHash() {
        HashMap<String, String> hash = new HashMap<String, String>();
        // Seconds since the epoch. The key below is the lowercased MD5 of HI_ACT, these same
        // seconds and a fixed suffix, so time and key must both come from this one ts.
        long ts = System.currentTimeMillis() / 1000;
        hash.put("time", ts + "");
        String sign = JUtils.md5(HI_ACT + ts + "HiidoYYSystem").toLowerCase();
        hash.put("key", sign);
        hash.put("uid", getUid() + "");
        hash.put("imei", getImei());
        hash.put("mac", getMac());
        hash.put("ver", getVer());
        hash.put("sdkver", getSdkver());
        hash.put("sys", getSys() + "");
        hash.put("sjp", getSjp());
        hash.put("mbos", getMbos());
        hash.put("mbl", getMbl());
        hash.put("sr", getSr());
        hash.put("ntm", getNtm());
        hash.put("net", getNet() + "");
        hash.put("gameid", getGameid());
        hash.put("gser", getGser());
        hash.put("rso", getRso());
        hash.put("extra", getExtra());
        hash.put("action", getAction());
        hash.put("actime", getActime() + "");
        hash.put("roleid", getRoleid());
        hash.put("rolename", getRolename());
        hash.put("actionvalue", getActionvalue());
        hash.put("advertid", getAdvertid());
        hash.put("source", getSource());
        hash.put("local_language", getLocale());
        // ip is the address read once at startup.
        hash.put("ip", ip);
        hash.put("screen_resolution", getScreen_resolution());
        return hash;
    }

    /**
     * Synchronized so that one call's setAction, getParamHash and paramString run without another
     * report or reportAD changing the shared fields in between. An empty action drops the event
     * and leaves all state unchanged. The finished string is only queued here; sending happens
     * later on other threads.
     */
    public synchronized void report(String action, String actionValue, String extra) {
        if (JUtils.empty(action)) {
            return;
        }
        setAction(action, actionValue, extra);
        HashMap<String, String> hash = getParamHash();
        String paramString = paramString(hash);
        // Logged at error level for every event, including the full query string.
        Log.e("imo", "report数据: " + HI_URL);
        Log.e("imo", "report数据: " + paramString);
        mTaskQueue.addReport(HI_URL, paramString);
    }

    /**
     * Stops the queue's handler thread. Messages sent to a stopped looper are not handled, so
     * events reported afterwards stay queued and are not sent.
     */
    public void quit() {
        if (mTaskQueue != null){
            mTaskQueue.quit();
        }
    }

    /**
     * Smaller parameter set for ad events: it has no time or key, no device details, role or
     * locale, and adds a fixed sdksource value. paramString still drops empty entries.
     */
    private HashMap<String, String> getAdParams() {
        HashMap<String, String> hash = new HashMap<String, String>();
        hash.put("actime", getActime() + "");
        hash.put("sys", getSys() + "");
        hash.put("action", getAction());
        hash.put("actionvalue", getActionvalue());
        hash.put("imei", getImei());
        hash.put("uid", getUid() + "");
        hash.put("rso", getRso());
        hash.put("gameid",getGameid());
        hash.put("source", getSource());
        hash.put("extra", getExtra());
        hash.put("sdksource","google");
        return hash;
    }

    /**
     * Same flow as report under the same lock, but uses getAdParams. It goes to the same HI_URL
     * and the same queue, so it gets the same retry path.
     */
    public synchronized void reportAD(String action, String actionValue, String extra) {
        if (JUtils.empty(action)) {
            return;
        }
        setAction(action, actionValue, extra);
        HashMap<String, String> hash = getAdParams();
        String paramString = paramString(hash);
        Log.e("ads", "report数据: " + HI_URL);
        Log.e("ads", "report数据: " + paramString);
        mTaskQueue.addReport(HI_URL, paramString);
    }
}
