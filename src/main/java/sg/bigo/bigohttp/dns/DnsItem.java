/*
 * Pairs a list of resolved addresses with the timestamp of its lookup, exposed through getters
 * only; the list is kept as passed in, not copied.
 */
package sg.bigo.bigohttp.dns;

import androidx.annotation.NonNull;

import java.net.InetAddress;
import java.util.List;

class DnsItem {
    public static final String TAG = "DnsItem";
    private List<InetAddress> mAddresses;
    private long mLookupTs;

    DnsItem(@NonNull List<InetAddress> addresses, long lookupTs) {
        mAddresses = addresses;
        mLookupTs = lookupTs;
    }

    public long getLookupTs() {
        return mLookupTs;
    }

    public List<InetAddress> getAddresses() {
        return mAddresses;
    }
}
