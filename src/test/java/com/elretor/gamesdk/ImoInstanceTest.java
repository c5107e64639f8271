/*
 * These Robolectric tests boot the SDK through ImoSdkRule and check three things: what init wires
 * up along with the foreground and background lines the lifecycle logs, where the stat beans of a
 * login and a share end up among the stats SDK's stored general events, and how often
 * install-referrer broadcasts are posted to the monitor endpoint. Each test gets a new Application
 * and game activity from the rule. Assertions read Robolectric's ShadowLog, the stats SDK's
 * preference store or StandInProcess's server log. The asynchronous checks poll every 20 ms for up
 * to 20 seconds.
 */
package com.elretor.gamesdk;

import static com.elretor.gamesdk.ImoSdkRule.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.elretor.gamesdk.instance.ImoInstance;
import com.elretor.gamesdk.login.data.LoginReq;
import com.elretor.gamesdk.login.util.ImoSsoUtil;
import com.elretor.gamesdk.share.base.model.ShareMessageToIMO;
import com.elretor.gamesdk.share.business.model.IMOWebPageObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sg.bigo.sdk.blivestat.BLiveStatisPreference;
import sg.bigo.sdk.blivestat.base.generalstat.BigoCommonEvent;
import standin.PartnerApp;
import standin.StandInProcess;

/** Init, stats beans reaching the stats SDK, the referrer receiver. */
@RunWith(RobolectricTestRunner.class)
public class ImoInstanceTest {

    /**
     * Before each test the rule resets process-wide singletons, initialises ImoInstance with
     * client id 60001 and starts the game activity. Its results list then gathers listener
     * callbacks in the order they arrive.
     */
    @Rule
    public final ImoSdkRule sdk = new ImoSdkRule();

    /**
     * Returns true on the first log item for the tag whose level equals level and whose message
     * contains text. Returns false when the tag logged nothing or nothing matches.
     */
    private static boolean logged(String tag, int level, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.type == level && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void initSetsUpLoggerHandlersHttpClientAndLifecycleStats() {
        // These getters are non-null here only because the rule's before step already ran init.
        assertNotNull(ImoInstance.INSTANCE.getLogin());
        assertNotNull(ImoInstance.INSTANCE.getShare());
        assertNotNull(ImoInstance.INSTANCE.getHttpClient().getOkHttpClient());
        // the game activity the rule started brought the app to the foreground
        assertTrue(logged("tag_imo_sdk_flow", Log.INFO, "enter foreground"));

        // A second activity that pauses and stops must not log the background line, because the
        // game activity is still started. Only when the game activity stops as well does the test
        // expect the app to report entering the background.
        ActivityController<Activity> other = Robolectric.buildActivity(Activity.class).setup();
        other.pause().stop();
        assertFalse(logged("tag_imo_sdk_flow", Log.INFO, "enter background"));
        sdk.gameController.pause().stop();
        assertTrue(logged("tag_imo_sdk_flow", Log.INFO, "enter background"));
    }

    /**
     * Re-reads the stats SDK's stored general events every 20 ms, returning as soon as at least
     * count are kept. More than count is accepted, so callers compare the whole list. After 20
     * seconds it throws AssertionError.
     */
    private List<BigoCommonEvent> awaitEvents(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            List<BigoCommonEvent> events = BLiveStatisPreference.getGeneralEvents(sdk.app, "");
            if (events != null && events.size() >= count) {
                return events;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("the stats SDK did not keep " + count + " events");
    }

    @Test
    public void loginAndShareStatBeansReachTheStatsSdk() throws Exception {
        // ImoLoginTest shows that install(false) ends in COMM_IMO_TOO_LOW, so install(true)
        // installs a partner app the SDK accepts; without it the login would only show the install
        // dialog.
        new PartnerApp("com.elretor.android.imoim", "u42").install(true);
        LoginReq login = new LoginReq();
        login.setVerifyCode("verify-code".getBytes());
        ImoInstance.INSTANCE.sendReq(sdk.game, login);
        // The page is left empty, and the test expects this share to fail its argument check. It
        // then reports a failed share event and reaches the listener as a type 1 failure.
        IMOWebPageObject page = new IMOWebPageObject();
        ImoInstance.INSTANCE.sendReq(sdk.game,
                ImoShareTest.shareReq(page, new ShareMessageToIMO.Target.Channels(new String[] {"chat"})));
        // Runs the main-looper tasks the two requests posted, so their stat beans are handed to
        // the stats SDK before polling starts.
        idle();

        // Each event is flattened to "id status error_code obj_type channels". A key the event
        // lacks prints as null, which is why the login event shows null for the three share-only
        // fields.
        List<String> seen = new ArrayList<>();
        for (BigoCommonEvent event : awaitEvents(3)) {
            Map<String, String> info = event.event_info;
            assertEquals("60001", info.get("client_id"));
            assertEquals("com.elretor.android.imoim", info.get("imo_package_name"));
            seen.add(event.event_id + " " + info.get("status") + " " + info.get("error_code")
                    + " " + info.get("obj_type") + " " + info.get("channels"));
        }
        // The expected order is login start, share start, then share failure with status 4 and
        // error code -107, which are the stat form of the argument error.
        assertEquals("[050501001 0 null null null, 050502001 0 null 0 chat, 050502001 4 -107 0 chat]",
                seen.toString());
        // Index 0 is the first callback the listener got. The "1:" prefix marks a share failure,
        // as opposed to the "2:" of login failures in ImoLoginTest.
        assertEquals("1:COMM_ARGS_ERROR", sdk.results.get(0));
        // LogLevel.DEBUG, as ThirdSdkApplicationAda sets it, lets debug lines through
        assertTrue(logged("tag_imo_sdk_stat", Log.DEBUG, "report, eventId:050502001"));
    }

    @Test
    public void referrerBroadcastsReachTheMonitorServerOnce() throws Exception {
        // Makes sure the helper process is running, so that its server log records each request
        // the SDK posts.
        StandInProcess.ensureStarted();
        File log = StandInProcess.serverLog();
        // Counts the lines already in the log, so only lines written during this test are
        // examined.
        int start = Files.readAllLines(log.toPath()).size();
        for (String referrer : new String[] {"utm_source=partner", "utm_source=ad42"}) {
            // setPackage limits delivery to the app's own receivers. Two distinct referrers let a
            // duplicate post show up as an extra entry.
            sdk.app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                    .setPackage(sdk.app.getPackageName())
                    .putExtra("referrer", referrer));
        }
        SharedPreferences saved = sdk.app.getSharedPreferences("imo_monitor", Context.MODE_PRIVATE);
        List<String> posted = new ArrayList<>();
        long end = System.currentTimeMillis() + 20000;
        // Keeps waiting until both posts appear and the saved key_referrer is gone, or until 20
        // seconds pass. Checking only the post count could end the loop before the saved record is
        // removed.
        while (System.currentTimeMillis() < end && (posted.size() < 2 || saved.contains("key_referrer"))) {
            Thread.sleep(20);
            // Each pass runs the main-looper work the receiver and uploader posted, since nothing
            // else drives that looper in a test.
            idle();
            List<String> lines = Files.readAllLines(log.toPath());
            // The list is rebuilt from the whole new part of the log on every pass, so a second
            // post of the same referrer would appear as a third entry and fail the final
            // assertion.
            posted.clear();
            for (String line : lines.subList(start, lines.size())) {
                if (line.contains("/monitor/referrer") && line.contains("-> 200")) {
                    // Keeps only the fields object of a successful post. For example, a line
                    // containing "fields":{"utm_source":"partner"} and ending in -> 200 becomes
                    // {"utm_source":"partner"}. Because of [^}]*, a nested object would be cut at
                    // its first closing brace.
                    posted.add(line.replaceAll(".*\"fields\":(\\{[^}]*\\}).*", "$1"));
                }
            }
        }
        // each is posted once, and the sent record is no longer kept for the next init to send again
        assertEquals("[{\"utm_source\":\"partner\"}, {\"utm_source\":\"ad42\"}]", posted.toString());
        assertFalse(saved.contains("key_referrer"));
    }
}
