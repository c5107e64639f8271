/*
 * Callback contract that receives one batch of aggregated HttpStatUnit records as a list.
 */
package sg.bigo.bigohttp.stat;

import java.util.ArrayList;

public interface HttpStatConfig {
    void reportHttpStatList(ArrayList<HttpStatUnit> list);
}
