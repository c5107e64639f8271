/*
 * Builds the init request URL. DeviceFinger supplies device info keyed and sorted in a TreeMap.
 * That info is signed with a digest of its raw query string plus a fixed suffix. The map, now
 * holding a "sign" entry, is URL-encoded after the init endpoint.
 */
package com.duowan.supersdk.util;

import com.duowan.supersdk.app.DeviceFinger;
import com.duowan.supersdk.entity.SdkInitInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

/**
 * 初始化sdk的辅助工具类
 */
public class InitHelper {

    public static String buildInitUrl(SdkInitInfo sdkInitInfo, String channelId){
        StringBuffer sb = new StringBuffer("https://login.sdkvendor.example/init.do");
        // The app id from SdkInitInfo and the channel are passed on to build the device info map.
        // The finished URL is logged at debug level.
        sb.append("?").append(buildInitParams(sdkInitInfo.appid, channelId));
        LogUtil.debug(InitHelper.class, sb.toString());
        return sb.toString();
    }

    /**
     * @return 拼接带签名的初始化参数
     */
    private static String buildInitParams(String appId, String channelId) {
        final TreeMap<String, String> map = DeviceFinger.getDeviceFinger().getDeviceInfo(appId, channelId);
        StringBuffer sb = new StringBuffer();
        try {
            // The first pass joins raw, unencoded pairs in ascending key order. For example, {a=1,
            // b=2} gives "a=1&b=2&", and this text is what gets signed.
            for (Map.Entry<String, String> each : map.entrySet()) {
                sb.append(each.getKey()).append('=').append(each.getValue()).append('&');
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Drops the trailing "&" before the fixed suffix is added, so the digest input becomes
        // "a=1&b=2" followed by the suffix.
        sb.deleteCharAt(sb.length() - 1);
        sb.append("SIGN_SALT_PLACEHOLDER");
        // The lowercased digest is stored under "sign". Because the TreeMap keeps keys sorted,
        // sign is placed among the other keys alphabetically in the second pass.
        map.put("sign", JUtils.md5(sb.toString()).toLowerCase());
        // Empties the buffer so the encoded query is built from scratch.
        sb.setLength(0);

        try {
            // The second pass URL-encodes keys and values as UTF-8, leaves empty values blank, and
            // now includes sign.
            for (Map.Entry<String, String> each : map.entrySet()) {
                sb.append(URLEncoder.encode(each.getKey(), "utf-8")).append('=').append(JUtils.empty(each.getValue())? "" : URLEncoder.encode(each.getValue(), "utf-8")).append('&');
            }
            sb.deleteCharAt(sb.length() - 1);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            LogUtil.error("SdkConst", e);
        }
        map.clear();
        return sb.toString();
    }
}
