/*
 * Collects a one-time snapshot of device identifiers, screen size, build properties and app
 * version into one lazily created instance. It also turns selected values into a key-sorted map.
 * Every field is filled by its initializer when the instance is built, so TModule's application
 * context must already be set. Values are never refreshed afterwards.
 */
package com.duowan.supersdk.app;

import android.os.Build;
import android.provider.Settings;

import com.duowan.supersdk.util.JUtils;
import com.duowan.supersdk.util.UIUtils;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Comparator;
import java.util.TreeMap;

public class DeviceFinger {

    /**
     * Created on the first getDeviceFinger call and then reused, since the private constructor
     * leaves no other way to build one.
     */
    private static DeviceFinger instance;

    public String type = "Android";

    /**
     * Reads through the shared application context, so a null context at construction time makes
     * this initializer throw.
     */
    public String android_id = Settings.Secure.getString(TModule.gMainContext.getContentResolver(), Settings.Secure.ANDROID_ID);

    public String imei = JUtils.getImei(TModule.gMainContext);

    public String serial = Build.SERIAL;

    public int width = UIUtils.getScreenWidth(TModule.gMainContext);

    public int height = UIUtils.getScreenHeight(TModule.gMainContext);

    public String wlan_mac = getWlan_mac();

    //手机型号
    public String model = Build.MODEL;

    public String manufacturer = Build.MANUFACTURER;

    //系统定制商
    public String brand = Build.BRAND;

    //设备主板名
    public String board = Build.BOARD;

    //手机产品名
    public String product = Build.PRODUCT;

    //设备驱动名
    public String device = Build.DEVICE;

    //硬件名
    public String hardware = Build.HARDWARE;

    public String version = JUtils.getVersionName(TModule.gMainContext);

    public String mid = DwUidManager.fetchUUid(TModule.gMainContext);

    public String os = "android" + Build.VERSION.RELEASE;

    private DeviceFinger() {
    }

    public static DeviceFinger getDeviceFinger() {
        if (instance == null) {
            instance = new DeviceFinger();
        }
        return instance;
    }

    /**
     * Formats the address as upper-case hex bytes joined by colons, trying eth0 before wlan0. It
     * returns the fixed address when neither interface exists, the address is null, or a
     * SocketException is thrown.
     */
    private String getWlan_mac() {
        StringBuffer sb = new StringBuffer();
        try {
            // 优先取有线网卡, 其次无线网卡, 都没有时返回固定的占位地址
            NetworkInterface networkInterface = NetworkInterface.getByName("eth0");
            if (networkInterface == null) {
                networkInterface = NetworkInterface.getByName("wlan0");
            }
            if (networkInterface == null) {
                return "02:00:00:00:00:02";
            }
            byte[] mac = networkInterface.getHardwareAddress();
            if (mac == null) {
                return "02:00:00:00:00:02";
            }
            for (byte b : mac) {
                // Negative bytes print as their unsigned value, so the bytes 0x1A and -1 give
                // "1A:FF:" before the trailing colon is removed.
                sb.append(String.format("%02X:", b));
            }

            // An empty address array skips the delete, which would otherwise fail at index -1, and
            // yields an empty string.
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            return sb.toString();
        } catch (SocketException e) {
            e.printStackTrace();
        }

        return "02:00:00:00:00:02";
    }

    /**
     * Keys come out in ascending string order: appId, channel, machine, mid, platform, time,
     * version. Because time is the current epoch milliseconds, each call gives a different map.
     */
    public TreeMap<String,String> getDeviceInfo(String appId,String channel){
        TreeMap<String,String> map = new TreeMap<String, String>(new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return lhs.compareTo(rhs);
            }
        });

        map.put("appId", appId);
        map.put("channel", channel);
        map.put("platform", getDeviceFinger().type);
        map.put("version", getDeviceFinger().version);

        map.put("machine", getDeviceFinger().brand + getDeviceFinger().model);
        // Joins the two ids with '#', so mid "abc" and imei "123" give "abc#123".
        map.put("mid", getDeviceFinger().mid + "#" + getDeviceFinger().imei);
        map.put("time", System.currentTimeMillis() + "");
        return map;
    }

    @Override
    public String toString() {
        return "DeviceFinger{" +
                "type='" + type + '\'' +
                ", android_id='" + android_id + '\'' +
                ", imei='" + imei + '\'' +
                ", serial='" + serial + '\'' +
                ", wlan_mac='" + wlan_mac + '\'' +
                ", model='" + model + '\'' +
                ", manufacturer='" + manufacturer + '\'' +
                ", brand='" + brand + '\'' +
                ", board='" + board + '\'' +
                ", product='" + product + '\'' +
                ", device='" + device + '\'' +
                ", hardware='" + hardware + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", version='" + version + '\'' +
                ", mid='" + mid + '\'' +
                '}';
    }
}
