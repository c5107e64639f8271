/*
 * Builds the GET URL for the SDK login check. The device-info map from DeviceFinger is extended
 * with the login source, the third-party token, sdkSource and an optional selfExtra. That map is
 * signed and then URL-encoded into a query string appended to SdkConst.URL_SDK_CHECK. Signing runs
 * over the raw, unencoded key=value pairs in TreeMap key order. The resulting "sign" entry is put
 * back into the same map, so the encoding pass emits it in its sorted position with the others.
 */
package com.duowan.supersdk.util;

import android.text.TextUtils;

import com.duowan.supersdk.app.DeviceFinger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * 功能: 拼装sdk登录的参数
 *
 */
public class LoginHelper {

    public static String buildLoginCheckUrl(String appId, String channelId,String source,String thirdToken, String sdkSource) {
        // Passes selfExtra as null, so no selfExtra parameter is added.
        return buildLoginCheckUrl(appId,channelId,source,thirdToken,sdkSource,null);
    }
    public static String buildLoginCheckUrl(String appId, String channelId,String source,String thirdToken, String sdkSource,String selfExtra) {
        StringBuffer sb = new StringBuffer(SdkConst.URL_SDK_CHECK);
        sb.append("?");
        sb.append(buildLoginCheckParams(appId,channelId,source,thirdToken,sdkSource,selfExtra));
        LogUtil.debug(InitHelper.class, sb.toString());
        return sb.toString();
    }

    private static String buildLoginCheckParams(String appId, String channelId,String source,String thirdToken, String sdkSource,String selfExtra) {
        // The TreeMap keeps keys sorted, which fixes the order of both the signed text and the
        // final query; this map is modified here and cleared before returning.
        TreeMap<String, String> params = DeviceFinger.getDeviceFinger().getDeviceInfo(appId,channelId);
        params.put("source", source);
        params.put("code",thirdToken);
        // "google" is the default; only a non-empty sdkSource overwrites it, so null or "" still
        // sends sdkSource=google.
        params.put("sdkSource", "google");
        if(!TextUtils.isEmpty(sdkSource)){
            params.put("sdkSource", sdkSource);
        }
        // A null or empty selfExtra is left out of both the signature and the query.
        if(!TextUtils.isEmpty(selfExtra)){
            params.put("selfExtra", selfExtra);
        }
        StringBuffer sb = new StringBuffer();
        try {
            Set<Map.Entry<String, String>> sets = params.entrySet();
            for (Iterator<Map.Entry<String, String>> iterator = sets.iterator(); iterator.hasNext(); ) {
                Map.Entry<String, String> entry = iterator.next();
                sb.append(entry.getKey());
                sb.append('=');
                sb.append(entry.getValue());
                sb.append('&');
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        // 按 key 排序拼接的参数串后接 clientkey，取 md5 作为签名
        sb.deleteCharAt(sb.length() - 1);
        // For example, entries a=1 and b=2 give the signed text "a=1&b=2" immediately followed by
        // the client key, with no separator.
        sb.append(SdkConst.CLIENTKEY);
        params.put("sign",JUtils.md5(sb.toString()).toLowerCase());
        sb.setLength(0);
        try {
            Set<Map.Entry<String, String>> sets = params.entrySet();
            for (Iterator<Map.Entry<String, String>> iterator = sets.iterator(); iterator.hasNext(); ) {
                Map.Entry<String, String> entry = iterator.next();
                sb.append(URLEncoder.encode(entry.getKey(), "utf-8"));
                sb.append('=');
                // Values that JUtils.empty reports as empty are sent as "key=" without encoding.
                sb.append(JUtils.empty(entry.getValue()) ? "" : URLEncoder.encode(entry.getValue(), "utf-8"));
                sb.append('&');
            }
            // Drops the trailing '&' left by the last loop iteration.
            sb.deleteCharAt(sb.length() - 1);
        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.clear();
        return sb.toString();
    }

}
