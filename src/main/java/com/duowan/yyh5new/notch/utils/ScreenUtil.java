/*
 * Hides the status and navigation bars in sticky immersive mode and reports the screen's full
 * physical size through JUtils. hideBottomUIMenu posts the same flags onto the UI thread, so it
 * can be called from any thread.
 */
package com.duowan.yyh5new.notch.utils;

import android.app.Activity;
import android.view.View;

import com.duowan.supersdk.util.JUtils;

/**
 * Full-screen game: system bars hidden; the screen's real size.
 */
public class ScreenUtil {
    /**
     * The LAYOUT flags keep content drawn under the bars so the layout does not jump when they
     * show or hide, and IMMERSIVE_STICKY lets bars that were swiped in hide again by themselves.
     */
    private static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

    public static void hideSystemUi(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(IMMERSIVE_FLAGS);
    }

    /**
     * Hides the navigation bar again, e.g. after a login screen showed it.
     */
    public static void hideBottomUIMenu(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideSystemUi(activity);
            }
        });
    }

    public static int getScreenRealWidth(Activity activity) {
        return JUtils.getScreenRealWidth(activity);
    }

    public static int getScreenRealHeight(Activity activity) {
        return JUtils.getScreenRealHeight(activity);
    }
}
