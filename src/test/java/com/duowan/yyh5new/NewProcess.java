package com.duowan.yyh5new;

import android.os.Looper;

import com.duowan.supersdk.core.ProxySdk;
import com.elretor.game.common.util.list.ConcurrentList;
import com.elretor.gamesdk.instance.ImoInstance;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

import sg.bigo.bigohttp.BigoHttpClient;
import sg.bigo.sdk.blivestat.BLiveStatisSDK;

/**
 * Each test is a new process of the app: before its Application (YYH5SDKApp) starts the SDKs again, the
 * once-a-process state they keep is cleared.
 */
public class NewProcess implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        ReflectionHelpers.setStaticField(BigoHttpClient.class, "sInited", false);
        ReflectionHelpers.setStaticField(ProxySdk.class, "instance", null);
        if (Looper.getMainLooper() == null) {
            return; // the sandbox's first test: nothing started yet
        }
        ReflectionHelpers.setField(BLiveStatisSDK.instance(), "mIsInit", false);
        ReflectionHelpers.setField(BLiveStatisSDK.instance(), "mGeneralEventStats", null);
        ReflectionHelpers.setField(BLiveStatisSDK.instance(), "mAlarmDataPool", null);
        ((ConcurrentList<?>) ReflectionHelpers.getField(ImoInstance.INSTANCE, "respListeners")).clear();
        ReflectionHelpers.setField(ImoInstance.INSTANCE, "fgActivityCount", 0);
    }
}
