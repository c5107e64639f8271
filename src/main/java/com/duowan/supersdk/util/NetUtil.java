/*
 * Finds a local IPv4 address by walking the network interfaces and their addresses in the order
 * NetworkInterface lists them.
 */
package com.duowan.supersdk.util;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class NetUtil {

    /**
     * The device's first IPv4 address that is not a loopback, "" when it has none.
     */
    public static String getIPAddress(Context context) {
        // Any exception is logged and leads to the empty result, including a null interface
        // enumeration, which makes Collections.list throw.
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // IPv6 addresses are skipped, so a device that has only IPv6 or loopback
                    // addresses gets "".
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.error(NetUtil.class, e);
        }
        return "";
    }
}
