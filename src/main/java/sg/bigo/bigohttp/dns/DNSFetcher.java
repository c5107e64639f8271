package sg.bigo.bigohttp.dns;

import java.util.Set;

/**
 * Supplied through GlobalConfig.dnsFetcher(); when none is set, server fetching and link observing
 * do nothing.
 */
public interface DNSFetcher {
  // client 从 server 端请求服务器返回的DNS数据
  void fetch(Set<String> hostList, DNSFetchCallback callback);
  // 监测网络链接的切换
  void observeLink(LinkStateChangeObserver observer);
}
