/*
 * This JUnit rule resets, through reflection, the process-wide init flags and stores of the HTTP
 * library, the stats SDK and ImoInstance. It then initialises ImoInstance for app id 60001 with
 * DEBUG logging, registers itself as the response listener and starts a plain activity to act as
 * the game. As IRespListener it appends each success as its BaseResp and each failure as a
 * "type:error" string to results, in callback order. after unregisters it, so the singleton stops
 * calling a finished test's rule.
 */
package com.elretor.gamesdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.elretor.gamesdk.common.data.BaseResp;
import com.elretor.gamesdk.common.data.IRespListener;
import com.elretor.gamesdk.common.data.ImoError;
import com.elretor.gamesdk.common.log.LogLevel;
import com.elretor.gamesdk.common.log.LoggerConfig;
import com.elretor.gamesdk.config.ImoConfig;
import com.elretor.gamesdk.instance.ImoInstance;

import org.junit.rules.ExternalResource;
import sg.bigo.bigohttp.BigoHttpClient;
import sg.bigo.sdk.blivestat.BLiveStatisSDK;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Boots the partner SDK as ThirdSdkApplicationAda does and records what reaches a listener as the adapter's. */
public class ImoSdkRule extends ExternalResource implements IRespListener {

    /**
     * Holds mixed types. Tests cast successes to their response class and compare failures by
     * their string form.
     */
    public final List<Object> results = new ArrayList<>();
    public Application app;
    public Activity game;
    public ActivityController<Activity> gameController;

    @Override
    protected void before() throws Exception {
        // The HTTP library and the stats SDK start once a process; each test has a new Application.
        set(BigoHttpClient.class, null, "sInited", false);
        set(BLiveStatisSDK.class, BLiveStatisSDK.instance(), "mIsInit", false);
        set(BLiveStatisSDK.class, BLiveStatisSDK.instance(), "mGeneralEventStats", null);
        set(BLiveStatisSDK.class, BLiveStatisSDK.instance(), "mAlarmDataPool", null);
        set(ImoInstance.class, ImoInstance.INSTANCE, "fgActivityCount", 0);
        app = RuntimeEnvironment.getApplication();
        ImoConfig config = new ImoConfig.Builder(app, "60001")
                .loggerConfig(new LoggerConfig(LogLevel.DEBUG, null))
                .build();
        // init runs before the game activity starts, so the lifecycle tracking sees that start and
        // logs the foreground line.
        ImoInstance.INSTANCE.init(config);
        // The listener is registered before any request is sent, so no early callback is missed.
        ImoInstance.INSTANCE.addRespListener(this);
        gameController = Robolectric.buildActivity(Activity.class).setup();
        game = gameController.get();
    }

    @Override
    protected void after() {
        ImoInstance.INSTANCE.removeRespListener(this);
    }

    /**
     * Sets a declared field by reflection even when it is private. Pass a null target for static
     * fields.
     */
    private static void set(Class<?> c, Object target, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    /**
     * Runs the main looper's tasks that are due now. Tests call it after each send or answer,
     * because the SDK posts its steps there.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Override
    public void onSuccess(BaseResp resp) {
        results.add(resp);
    }

    @Override
    public void onFailed(int type, ImoError error) {
        results.add(type + ":" + error);
    }
}
