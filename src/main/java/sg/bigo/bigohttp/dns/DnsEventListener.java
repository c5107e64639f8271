package sg.bigo.bigohttp.dns;

import androidx.annotation.Nullable;

import java.net.InetAddress;
import java.util.List;

public interface DnsEventListener {
    // 每次都查询DNS的回调
    // result 是存在 cache 就返回cache里面的值
    // 如果 cache 里面没有就返回系统 DNS 的值
    void onDnsResolveResult(String host, @Nullable List<InetAddress> fromCache, @Nullable List<InetAddress> fromDnsServer);

    // Linkd DNS 解析结果比系统解析结果多出 diff ip， call back 提供该统计项
    void onLinkdDnsResolveDiffFromSystem(String host, List<InetAddress> diffLinkd, List<InetAddress> diffSystem);
}
