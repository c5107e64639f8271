/*
 * A fluent builder. with makes a fresh instance for each request, and the setters store the code
 * and the permissions and return that instance. request hands them to the activity. requestResult
 * looks only at grantResults and ignores the activity, the code and the names.
 */
package com.duowan.supersdk.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Asks the user for runtime permissions: with(activity).addRequestCode(code).permissions(...).request().
 * The activity's answer comes back through requestResult.
 */
public class MPermission {
    private final Activity activity;
    /**
     * If addRequestCode is never called, the request goes out with code 0.
     */
    private int requestCode;
    private String[] permissions;

    private MPermission(Activity activity) {
        this.activity = activity;
    }

    public static MPermission with(Activity activity) {
        return new MPermission(activity);
    }

    public MPermission addRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public MPermission permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void request() {
        // Below API 23 nothing is requested and no result callback follows, because those versions
        // grant permissions at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, requestCode);
        }
    }

    /**
     * True when every permission asked for was granted.
     */
    public static boolean requestResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // An empty array, which Android delivers when the request is interrupted, counts as not
        // granted.
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
