/*
 * Forwards app foreground and background transitions, detected by the parent lifecycle callbacks,
 * to HttpStatManager, which passes them on to HttpStatCollector to gate collection and flush
 * pending stats.
 */
package sg.bigo.bigohttp.stat;

import android.app.Application;

import androidx.annotation.NonNull;

/**
 * 监听App前后台回调
 */
public class AppForegroundObserver extends EmptyActivityLifecycleCallbacks {
    void init(@NonNull Application app) {
        app.registerActivityLifecycleCallbacks(this);
    }

    @Override
    protected void onEnterBackground() {
        HttpStatManager.getInstance().onForeground(false);
    }

    @Override
    protected void onEnterForeground() {
        HttpStatManager.getInstance().onForeground(true);
    }
}
