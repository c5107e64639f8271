/*
 * Contract through which the host app supplies DNS settings, such as hosts to prefetch or treat as
 * known, hard-coded mappings and the resolution strategy.
 */
package sg.bigo.bigohttp.dns;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public interface IDnsConfig {
    DNSFetcher fetcher();

    String getProcessName();

    Set<String> getPrefetchDNSHost();

    int getDNSStragegyType();

    @NonNull
    HashSet<String> getKnowHostForDNS();

    @NonNull
    HashMap<String, String> getHardCodeDNSMap();

    int getClientIp();
}
