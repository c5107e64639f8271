/*
 * Builds the GET URL for the upgrade check. App, channel and package identifiers, plus OS, app
 * version and device ids read from DeviceFinger, are URL-encoded into a query string after a fixed
 * endpoint.
 */
package com.duowan.supersdk.util;

import com.duowan.supersdk.app.DeviceFinger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 检查版本更新的辅助工具类
 */
public class CheckUpdateHelper {

    /**
     * Joins the endpoint and the encoded parameters with a single "?".
     */
    public static String buildCheckUpdateUrl(String appId, String channelId, String pkg){
        StringBuffer sb = new StringBuffer("https://upgrade.sdkvendor.example/api/app/upgrade")
                .append("?").append(buildCheckUpdateParams(appId, channelId, pkg));
        return sb.toString();
    }

    private static String buildCheckUpdateParams(String appId, String channelId, String pkg) {
        final Map<String, String> map = new HashMap<>(2);

        map.put("appId", appId);
        map.put("platform", "Android");
        map.put("channel", channelId);
        map.put("pkg", pkg);
        map.put("sysver", DeviceFinger.getDeviceFinger().os);
        map.put("appver", DeviceFinger.getDeviceFinger().version);
        // Joins two device fields with "#". For example, mid "abc" and imei "123" give "abc#123",
        // and encoding then turns the "#" into %23.
        map.put("mid", DeviceFinger.getDeviceFinger().mid + "#" + DeviceFinger.getDeviceFinger().imei);

        StringBuffer sb = new StringBuffer();
        try {
            // HashMap iteration order is not fixed, so the order of parameters in the query can
            // vary between runs.
            for (Map.Entry<String, String> each : map.entrySet()) {
                sb.append(URLEncoder.encode(each.getKey(), "utf-8"));
                sb.append('=');
                // A value that JUtils.empty accepts is written as "key=" with nothing after it,
                // rather than being encoded.
                sb.append(JUtils.empty(each.getValue())? "" : URLEncoder.encode(each.getValue(), "utf-8"));
                sb.append('&');
            }
            // Removes the "&" that the loop leaves after the last pair.
            sb.deleteCharAt(sb.length() - 1);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            LogUtil.error("SdkConst", e);
        }
        map.clear();
        return sb.toString();
    }
}
