/*
 * initInfo fills the device and app fields once on the shared instance. The setters add the game
 * id, channel and uid. Each report clones that instance, then sets its own code, name, time,
 * encrypt flag and message on the copy. getParcelInfo turns a bean into a fixed-order URL-encoded
 * form body.
 */
package com.duowan.supersdk.excpreport.report;

import android.content.Context;
import android.os.Build;

import com.duowan.supersdk.app.DwUidManager;
import com.duowan.supersdk.util.JUtils;
import com.duowan.supersdk.util.LogUtil;
import com.duowan.supersdk.util.SdkConst;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The fields of one exception report. The shared instance holds what every report carries; each
 * module fills a clone of it and posts getParcelInfo() as a form.
 */
public class ReportBean implements Cloneable {
    /**
     * The shared template; clones taken from it carry whatever fields were set before clone was
     * called.
     */
    private static ReportBean instance;

    private String appid;
    private String gameId;
    private String channel;
    private String uid;
    private String mid;
    private String ver;
    private String os;
    private String machine;
    private int code;
    private String name;
    private String actTime;
    private int encrypt;
    private String msg;

    public static synchronized ReportBean getInstance() {
        if (instance == null) {
            instance = new ReportBean();
        }
        return instance;
    }

    /**
     * Call this before cloning for reports; otherwise appid, mid, ver, os and machine stay null
     * and are sent empty.
     */
    public void initInfo(Context context, String appid) {
        this.appid = appid;
        // mid comes from DwUidManager, so it stays the same across launches until the app's
        // preferences are cleared.
        this.mid = DwUidManager.fetchUUid(context);
        this.ver = JUtils.getVersionName(context);
        // The release is appended with no space, so release 13 gives "android13".
        this.os = "android" + Build.VERSION.RELEASE;
        this.machine = Build.BRAND + " " + Build.MODEL;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setActTime(String actTime) {
        this.actTime = actTime;
    }

    public void setEncrypt(int encrypt) {
        this.encrypt = encrypt;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * A shallow copy. Every field is a String or an int, so setting fields on the clone leaves the
     * shared instance unchanged.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    /**
     * The form body: each field URL-encoded, empty ones sent empty; hijack=0 marks a report sent
     * to the domain (ExpReportQueue turns it into 1 for its last try by IP).
     */
    public String getParcelInfo() {
        // A LinkedHashMap keeps insertion order, so the keys always appear in exactly this order
        // in the body.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("appid", appid);
        map.put("gameId", gameId);
        map.put("channel", channel);
        map.put("uid", uid);
        map.put("mid", mid);
        map.put("ver", ver);
        // sdkver is not a field; it is read from SdkConst on every call.
        map.put("sdkver", SdkConst.SDK_VERSION);
        map.put("os", os);
        map.put("machine", machine);
        // code and encrypt are ints, so they are always sent, as "0" when never set.
        map.put("code", String.valueOf(code));
        map.put("name", name);
        map.put("actTime", actTime);
        map.put("encrypt", String.valueOf(encrypt));
        map.put("msg", msg);
        map.put("hijack", "0");
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> each : map.entrySet()) {
                // The ampersand goes only between pairs, so the body has none at its start or end.
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Values are encoded as UTF-8 form data, so a msg of "a b&c" is sent as
                // msg=a+b%26c.
                sb.append(each.getKey()).append('=')
                        .append(JUtils.empty(each.getValue()) ? "" : URLEncoder.encode(each.getValue(), "utf-8"));
            }
        } catch (Exception e) {
            // A failure stops the loop, and the pairs built so far are still returned as the body.
            LogUtil.error(ReportBean.class, e);
        }
        return sb.toString();
    }
}
