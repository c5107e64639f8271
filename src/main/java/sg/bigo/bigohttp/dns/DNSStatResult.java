/*
 * Holds per-thread DNS and connection statistics: each field is a ThreadLocal, so one shared
 * instance keeps separate values for every thread that sets them. Calling clean resets the current
 * thread's slots before a new measurement, and only that thread's slots.
 */
package sg.bigo.bigohttp.dns;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class DNSStatResult {
    //************** 统计上报字段 *************************//
    // 以下统计对象以线程为单位
    public ThreadLocal<List<InetAddress>> mStatDnsHardCode;         // 硬编码解析结果
    public ThreadLocal<List<InetAddress>> mStatDnsSys;              // 系统解析结果
    public ThreadLocal<List<InetAddress>> mStatDnsBackLinkd;        // 后台线程 linkd 解析结果
    public ThreadLocal<List<InetAddress>> mStatDnsFrontLinkd;       // 前台线程 linkd 解析结果
    public ThreadLocal<List<InetAddress>> mStatDnsTotal;            // DNS 解析总结果
    public ThreadLocal<InetAddress> mStatConnectIp;                 // 建连成功的 ip，仅一个地址
    public ThreadLocal<List<InetAddress>> mStatConnectFailIps;      // 建连失败的 ip 集合

    public DNSStatResult(){
        mStatDnsHardCode = new ThreadLocal<>();
        mStatDnsSys = new ThreadLocal<>();
        mStatDnsBackLinkd = new ThreadLocal<>();
        mStatDnsFrontLinkd = new ThreadLocal<>();
        mStatDnsTotal = new ThreadLocal<>();
        mStatConnectIp = new ThreadLocal<>();
        mStatConnectFailIps = new ThreadLocal<>();
    }

    public void clean(){
        mStatDnsHardCode.set(null);
        mStatDnsSys.set(null);
        mStatDnsBackLinkd.set(null);
        mStatDnsFrontLinkd.set(null);
        mStatDnsTotal.set(null);
        mStatConnectIp.set(null);
        // The fail-IP slot is reset to an empty list rather than null, so after clean the current
        // thread can append failed addresses without a null check, while every other slot stays
        // null until set.
        mStatConnectFailIps.set(new ArrayList<InetAddress>());
    }
}
