/*
 * Callback through which a DNSFetcher delivers fetched per-host integer lists.
 */
package sg.bigo.bigohttp.dns;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Map;

public interface DNSFetchCallback {
    void onSuccess(@NonNull Map<String, ArrayList<Integer>> data);
}
