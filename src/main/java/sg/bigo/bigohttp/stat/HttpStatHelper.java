/*
 * Public entry point that wires the network receiver and foreground observer into HttpStatManager
 * for the given Application.
 */
package sg.bigo.bigohttp.stat;

import android.app.Application;

import androidx.annotation.NonNull;

public class HttpStatHelper {
    public static void init(@NonNull Application app) {
        HttpStatManager.getInstance().init(app);
    }
}
