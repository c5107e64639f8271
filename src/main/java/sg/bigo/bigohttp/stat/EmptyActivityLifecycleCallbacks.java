/*
 * Subclasses override the two empty hooks. The count changes only in these callbacks, which the
 * framework delivers on the main thread.
 */
package sg.bigo.bigohttp.stat;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Activity lifecycle callbacks that do nothing but count started activities: the first one
 * started calls onEnterForeground, the last one stopped onEnterBackground.
 */
public class EmptyActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    private int mStartedCount;

    protected void onEnterForeground() {
    }

    protected void onEnterBackground() {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment tests the old value, so only the 0-to-1 transition fires; for
        // example, a second activity starting while one is visible moves the count from 1 to 2
        // silently.
        if (mStartedCount++ == 0) {
            onEnterForeground();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The positive guard keeps the count from going negative when a stop arrives without a
        // matching start, for example when registration happened after an activity had already
        // started.
        if (mStartedCount > 0 && --mStartedCount == 0) {
            onEnterBackground();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
