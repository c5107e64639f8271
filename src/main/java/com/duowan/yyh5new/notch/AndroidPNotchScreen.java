/*
 * Reads the notch from the display cutout in the decor view's root window insets and lets the
 * window lay out into the short-edge cutout. hasNotch and getNotchRect each re-read the insets,
 * and both treat missing insets as no cutout.
 */
package com.duowan.yyh5new.notch;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * The notch as Android P and later give it: the display cutout of the window's insets.
 */
@TargetApi(Build.VERSION_CODES.P)
public class AndroidPNotchScreen implements INotchScreen {

    private static DisplayCutout getCutout(Activity activity) {
        // getRootWindowInsets is null until the decor view is attached to a window, so calls made
        // before then report no notch and pass null rects.
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets == null ? null : insets.getDisplayCutout();
    }

    @Override
    public boolean hasNotch(Activity activity) {
        return getCutout(activity) != null;
    }

    @Override
    public void getNotchRect(Activity activity, NotchSizeCallback callback) {
        DisplayCutout cutout = getCutout(activity);
        callback.onResult(cutout == null ? null : cutout.getBoundingRects());
    }

    @Override
    public void setDisplayInNotch(Activity activity) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        activity.getWindow().setAttributes(lp);
    }
}
