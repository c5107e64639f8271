/*
 * A single eager instance chooses the notch strategy once, by API level. On Android P and later it
 * delegates to AndroidPNotchScreen; below P every call is a no-op or reports no notch.
 * getNotchInfo always answers through its callback, synchronously here, because
 * AndroidPNotchScreen calls back directly.
 */
package com.duowan.yyh5new.notch;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives the notch of the screen through the INotchScreen of this system (Android P's display cutout).
 */
public class NotchScreenManager {
    private static final NotchScreenManager instance = new NotchScreenManager();
    private final INotchScreen notchScreen;

    private NotchScreenManager() {
        notchScreen = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? new AndroidPNotchScreen() : null;
    }

    public static NotchScreenManager getInstance() {
        return instance;
    }

    public void setDisplayInNotch(Activity activity) {
        if (notchScreen != null) {
            notchScreen.setDisplayInNotch(activity);
        }
    }

    public void getNotchInfo(Activity activity, final INotchScreen.NotchScreenCallback callback) {
        final INotchScreen.NotchScreenInfo info = new INotchScreen.NotchScreenInfo();
        // Starts with an empty list so the callback never sees null rects, even when no notch is
        // found.
        info.notchRects = new ArrayList<>();
        if (notchScreen != null && notchScreen.hasNotch(activity)) {
            notchScreen.getNotchRect(activity, new INotchScreen.NotchSizeCallback() {
                @Override
                public void onResult(List<Rect> notchSizes) {
                    // A cutout with an empty rect list still counts as no notch, which keeps
                    // hasNotch and notchRects consistent.
                    info.hasNotch = notchSizes != null && !notchSizes.isEmpty();
                    if (info.hasNotch) {
                        info.notchRects = notchSizes;
                    }
                    callback.onResult(info);
                }
            });
        } else {
            callback.onResult(info);
        }
    }
}
