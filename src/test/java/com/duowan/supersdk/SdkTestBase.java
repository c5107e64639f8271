/*
 * Base for the SDK's Robolectric tests. Before each test it resets the SDK's static singletons and
 * init flags by reflection, so the SDK sees a fresh process, and it makes an Activity to act as
 * the game. Its helpers run init, wait for results and read the test server's request log. Every
 * wait idles the main looper and then polls at 10 ms steps for up to 1000 tries. The request log
 * is shared by all tests, so the log helpers only read lines added after the count taken when the
 * current test started.
 */
package com.duowan.supersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.supersdk.app.DeviceFinger;
import com.duowan.supersdk.app.TModule;
import com.duowan.supersdk.core.ProxySdk;
import com.duowan.supersdk.entity.SdkInitInfo;
import com.duowan.supersdk.report.Report;
import com.duowan.supersdk.result.DwResult;
import com.duowan.supersdk.util.SpConfig;
import com.elretor.gamesdk.instance.ImoInstance;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import sg.bigo.bigohttp.BigoHttpClient;
import sg.bigo.sdk.blivestat.BLiveStatisSDK;
import standin.StandInProcess;

/**
 * A new process for each test as far as the SDK can tell (its singletons dropped), the stand-in
 * server, and the game's side of the facade: an Activity and the results it gets.
 */
public abstract class SdkTestBase {

    /**
     * Results from the facade's callback, kept in a copy-on-write list so await can iterate it
     * while new results are added.
     */
    protected final List<DwResult> results = new CopyOnWriteArrayList<>();
    protected Application app;
    protected Activity game;
    /**
     * Number of lines in the server log when the current test began; serverLogLines and
     * awaitServerLog only read lines after it.
     */
    private static int logStart;

    @BeforeClass
    public static void startServer() throws Exception {
        // The server must be running before any test of the class, because every log helper reads
        // its request log.
        StandInProcess.ensureStarted();
    }

    /**
     * Runs before each test, and again when a test simulates a restart. It nulls or resets each
     * static that the SDK keeps as a singleton or init flag, clears the listeners held by
     * ImoInstance, and records where the server log ends. Without these resets, state left by an
     * earlier test would be reused by the next one.
     */
    @Before
    public void newProcess() throws Exception {
        set(ProxySdk.class, null, "instance", null);
        ((java.util.concurrent.atomic.AtomicBoolean) get(ProxySdk.class, null, "hasInitExcepReport")).set(false);
        set(TModule.class, null, "gMainContext", null);
        set(DeviceFinger.class, null, "instance", null);
        set(SpConfig.class, null, "sPrefs", null);
        set(Report.class, null, "init", false);
        set(Class.forName("com.duowan.supersdk.report.ReportAgent"), null, "instance", null);
        set(BigoHttpClient.class, null, "sInited", false);
        set(BLiveStatisSDK.class, BLiveStatisSDK.instance(), "mIsInit", false);
        set(BLiveStatisSDK.class, BLiveStatisSDK.instance(), "mGeneralEventStats", null);
        set(BLiveStatisSDK.class, BLiveStatisSDK.instance(), "mAlarmDataPool", null);
        // respListeners is cleared through a reflective call to clear, so its exact type is not
        // needed here.
        Object listeners = get(ImoInstance.class, ImoInstance.INSTANCE, "respListeners");
        listeners.getClass().getMethod("clear").invoke(listeners);
        File log = StandInProcess.serverLog();
        // A log file that does not exist yet counts as 0 lines.
        logStart = log.exists() ? Files.readAllLines(log.toPath()).size() : 0;
        app = RuntimeEnvironment.getApplication();
        // A plain Activity taken through setup acts as the game's activity.
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Application hooks, then init as MainActivity calls it, answered with the permissions granted. */
    protected void initSdk() throws Exception {
        // The Application hooks run first, in the order an Application calls them.
        DwSuperPlatform.beforeAppAttach(app);
        DwSuperPlatform.afterAppOnCreate(app);
        SdkInitInfo info = new SdkInitInfo();
        info.appid = "yyh5game";
        info.oritentation = 1;
        info.appKey = "";
        DwSuperPlatform.init(game, info, results::add);
        // Init must ask for permissions, with READ_PHONE_STATE first in the list.
        String[] asked = shadowOf(game).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked[0]);
        // The activity started for a result is taken off the queue, so later checks of started
        // activities do not see it.
        shadowOf(game).getNextStartedActivityForResult();
        int[] granted = new int[asked.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Every permission that was asked for is answered as granted.
        DwSuperPlatform.onRequestPermissionsResult(game, 190230, asked, granted);
        // Category 0 is awaited as the init result and must succeed. The results are then cleared,
        // so each test's await sees only the results that test produced.
        DwResult init = await(0);
        assertTrue(init.reason, init.success);
        results.clear();
    }

    /** The first result of this category, running the main looper until it comes (10 s at most). */
    protected DwResult await(final int category) throws Exception {
        final DwResult[] found = new DwResult[1];
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (DwResult r : results) {
                    if (r.category == category) {
                        found[0] = r;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /**
     * Up to 1000 rounds of idling, checking and sleeping 10 ms, roughly 10 s, before the test
     * fails. Idling before each check lets callbacks that background work posts to the main thread
     * run.
     */
    protected static void until(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** How many request lines holding this text the stand-in server logged during this test. */
    protected static int serverLogLines(String part) throws Exception {
        List<String> lines = Files.readAllLines(StandInProcess.serverLog().toPath());
        int n = 0;
        // Math.min keeps subList in range when the log has fewer lines than logStart; nothing is
        // counted then.
        for (String l : lines.subList(Math.min(logStart, lines.size()), lines.size())) {
            n += l.contains(part) ? 1 : 0;
        }
        return n;
    }

    /** Waits for the stand-in server to log, during this test, a request line holding all these parts. */
    protected static String awaitServerLog(final String... parts) throws Exception {
        final String[] line = new String[1];
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The file is read again on every try, because the server appends to it while the
                // test waits.
                List<String> lines = Files.readAllLines(StandInProcess.serverLog().toPath());
                for (String l : lines.subList(Math.min(logStart, lines.size()), lines.size())) {
                    boolean all = true;
                    for (String p : parts) {
                        // The line matches only if it holds every part. With no parts given, the
                        // first new line matches.
                        all &= l.contains(p);
                    }
                    if (all) {
                        line[0] = l;
                        return true;
                    }
                }
                return false;
            }
        });
        return line[0];
    }

    /** Clicks the view of the latest dialog that shows this text. */
    protected static void click(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = find(dialog.getWindow().getDecorView(), text);
        if (view == null) {
            fail("no " + text + " in the dialog");
        }
        view.performClick();
    }

    /**
     * Depth-first search for a TextView whose text equals the given text exactly. The first match
     * in child order is returned, and null means none was found.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Reads a field declared on c itself by reflection, with a null target for static fields.
     * Fields inherited from a superclass are not found.
     */
    protected static Object get(Class<?> c, Object target, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    /**
     * Writes a declared field the same way, which is how newProcess resets singletons and tests
     * inject state.
     */
    protected static void set(Class<?> c, Object target, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }
}
