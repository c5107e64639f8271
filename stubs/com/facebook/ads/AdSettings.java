package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in of the Facebook Audience Network SDK (not served here): the SDK's settings; the debugger has nothing to turn on here.
 */
public class AdSettings {
    public static void turnOnSDKDebugger(Context context) {
    }
}
