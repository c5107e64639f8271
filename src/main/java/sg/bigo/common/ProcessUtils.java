package sg.bigo.common;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

public class ProcessUtils {

    /**
     * The name of the process this code runs in: the running process list's entry for our pid,
     * else Application.getProcessName().
     */
    public static String getCurrentProcessName() {
        ActivityManager am = (ActivityManager) AppUtils.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        return Application.getProcessName();
    }
}
