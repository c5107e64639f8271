/*
 * A channel implements this contract to receive the game's activity events. Every method is given
 * the activity in which the event happened.
 */
package com.duowan.supersdk.core;

import android.app.Activity;
import android.content.Intent;

/**
 * Activity lifecycle hooks the game forwards to the channel.
 */
public interface SdkLifeCycleInterface {
    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    /**
     * The value is passed through as the game gives it; this contract gives it no meaning.
     */
    void changeOrientation(Activity activity, int value);
}
