/*
 * Each test starts from StatTestSupport.init, drives the BLiveStatisSDK singleton through its
 * public calls, then checks what reached the collector: the logged post lines read by posted, the
 * response codes in codes, the per-attempt event lists in started, and the rows of the stat_cache
 * table. Sending runs asynchronously, so checks poll with await. Timers such as the 30-second quit
 * and the one-minute alarm batch are reached by advancing the Robolectric main looper with
 * ShadowLooper.idleMainLooper. statsUris turns the logged lines into the URIs that tests count.
 */
package sg.bigo.sdk.blivestat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static sg.bigo.sdk.blivestat.StatTestSupport.await;
import static sg.bigo.sdk.blivestat.StatTestSupport.codes;
import static sg.bigo.sdk.blivestat.StatTestSupport.drain;
import static sg.bigo.sdk.blivestat.StatTestSupport.posted;
import static sg.bigo.sdk.blivestat.StatTestSupport.rows;
import static org.robolectric.Shadows.shadowOf;
import static sg.bigo.sdk.blivestat.StatTestSupport.started;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import sg.bigo.sdk.blivestat.base.DAUExecutorScheduled;
import sg.bigo.sdk.blivestat.base.event.BaseEventURI;
import sg.bigo.sdk.blivestat.info.FillCommonInfoFilter;
import sg.bigo.sdk.blivestat.info.config.StatisConfig;

/**
 * One test a job of the stats SDK (JOBS.md B1-B11), driven through BLiveStatisSDK as the partner
 * SDK drives it; posts go to the stand-in collector, which decrypts, unzips and decodes them.
 */
@RunWith(RobolectricTestRunner.class)
public class StatJobsTest {
    /**
     * Each URI packs an id above a low byte of 1; shift binds tighter than or, so LOGIN_URI is
     * 1002 * 256 + 1 = 256513.
     */
    private static final int LOGIN_URI = 1002 << 8 | 1;
    private static final int REGISTER_URI = 1001 << 8 | 1;
    private static final int DAILY_URI = 1003 << 8 | 1;
    private static final int INSTALL_URI = 1000 << 8 | 1;

    @Test
    public void b1_initConfigKeepsTheFirstConfigAndOpensTheCache() throws Exception {
        Application app = StatTestSupport.init();
        // After initConfig the SDK context is the application passed in, and the common-info
        // filter and BaseEventURI report the same app key.
        BLiveStatisSDK.instance().initConfig(app, new StatisConfig(), 60, app.getPackageName());
        assertSame(app, BLiveStatisSDK.instance().getContext());
        assertEquals(1005, FillCommonInfoFilter.getAppkey());
        assertEquals(1005, BaseEventURI.appKey);
        // Opening the cache is asynchronous, so the test polls until rows() stops returning null.
        await("stat_cache table", () -> rows() != null);
    }

    @Test
    public void b2_deferredEventsGoOutWithTheNextImmediateOne() throws Exception {
        Application app = StatTestSupport.init();
        BLiveStatisSDK sdk = BLiveStatisSDK.instance();
        // A deferred event is kept rather than posted; the wait confirms it reached the stored
        // general events before the immediate report is made.
        sdk.getGNStatReportWrapper().putData("a", "1").reportDefer("e_defer");
        await("deferred event kept", () -> BLiveStatisPreference.getGeneralEvents(app, "") != null);
        sdk.getGNStatReportWrapper().putData("b", "2").reportImmediately("e_now");
        // One post carrying two events, the deferred one first, shows the immediate report took
        // the pending event with it.
        await("collector read both in one batch", () -> posted("POST report.example /stats", "-> 200 events=2 e_defer,e_now"));
    }

    @Test
    public void b3_aFailedSendKeepsItsRowAndIsSentAgainLater() throws Exception {
        StatTestSupport.init();
        BLiveStatisSDK sdk = BLiveStatisSDK.instance();
        sdk.setReportUrl("http://report.example:9/stats"); // nothing listens there
        sdk.reportGeneralEventImmediately("e_retry", Collections.singletonMap("a", "1"));
        List<String> event = Collections.singletonList("e_retry");
        // started gets one entry per send attempt, each the event ids of that post; waiting for
        // three attempts proves retries ran before the row check.
        await("three attempts", () -> Collections.frequency(started, event) >= 3);
        await("row in stat_cache", () -> rows().size() == 1);
        // Column 0 of a cache row is its key and column 2 the encoded stats payload, which decodes
        // back to the failed event.
        String key = (String) rows().get(0)[0];
        assertEquals(event.get(0), StatTestSupport.decodeStats((byte[]) rows().get(0)[2]).events.get(0).event_id);

        sdk.setReportUrl(StatTestSupport.reportUrl());
        // Once the URL points at the collector, the cached row is resent with no further report
        // call and deleted after a 200.
        await("sent again", () -> codes.contains(200));
        await("row deleted", () -> rows().isEmpty());
        // the record's own four tries (at once, again, +3 s, +5 s), then the resend from the table
        assertEquals(4, Collections.frequency(started, event));
        // The row key is the assertion message, naming the row that should have been resent.
        assertTrue(key, posted("POST report.example /stats", "-> 200 events=1"));
    }

    @Test
    public void b4_postsGoEncryptedToTheBackupHost() throws Exception {
        StatTestSupport.init();
        // The JSON maps the report host to a backup host, and the post is expected under that
        // backup host.
        BLiveStatisSDK.instance().setBackupHost("{\"report.example\":\"collector-c.example\"}");
        BLiveStatisSDK.instance().reportGeneralEventImmediately("e_now", Collections.singletonMap("a", "1"));
        await("post to the backup host", () -> posted("POST collector-c.example /stats", "-> 200 events=1"));
    }

    @Test
    public void b5_installIsReportedOncePerVersion() throws Exception {
        Application app = StatTestSupport.init();
        // an installed APK has a version name
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";
        // the host app's device id, which lets the SDK record the reported version
        app.getSharedPreferences("deviceId", Context.MODE_PRIVATE).edit().putString("deviceId", "dev-1").commit();
        BLiveStatisSDK sdk = BLiveStatisSDK.instance();
        sdk.onResume("MainActivity");
        // The install shows up twice: as a record under INSTALL_URI and as the event 010101001.
        await("install record", () -> posted("-> 200 events=1 uri=" + INSTALL_URI));
        await("install event", () -> posted("-> 200 events=1 010101001"));
        // A stored version number of zero or more shows the SDK recorded the version it reported.
        assertTrue(app.getSharedPreferences("BLivePreference", 0).getInt("PREF_KEY_VERSION_NO", -1) >= 0);

        sdk.pause();
        // Thirty paused seconds on the main looper reach the quit state, so the next onResume
        // starts anew.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertEquals(BLiveStatisSDK.STATE_QUITED, sdk.getStaticState());
        sdk.onResume("MainActivity");
        StatTestSupport.quiet();
        // Still only one install URI after a fresh resume: the stored version stops a second
        // install report.
        assertEquals(1, Collections.frequency(statsUris(), INSTALL_URI));
    }

    @Test
    public void b6_loginRegisterAndDailyReports() throws Exception {
        Application app = StatTestSupport.init();
        BLiveStatisSDK sdk = BLiveStatisSDK.instance();
        sdk.reportLogin(app, "imo");
        sdk.reportRegister(app, "guest");
        sdk.reportDailyReport(app);
        await("login", () -> posted("-> 200 events=1 uri=" + LOGIN_URI));
        await("register", () -> posted("-> 200 events=1 uri=" + REGISTER_URI));
        // one of its own, one after login, one after register
        await("daily reports", () -> Collections.frequency(statsUris(), DAILY_URI) == 3);
    }

    @Test
    public void b7_resumeSchedulesTheDailyReportAndQuitStopsIt() throws Exception {
        Application app = StatTestSupport.init();
        BLiveStatisSDK sdk = BLiveStatisSDK.instance();
        sdk.onResume("MainActivity");
        // The daily report is already scheduled when onResume returns.
        assertTrue(DAUExecutorScheduled.getInstance().isOnScheduled());
        await("daily report", () -> posted("-> 200 events=1 uri=" + DAILY_URI));
        // Sending it records a last-report time.
        assertTrue(BLiveStatisPreference.getLastReportDAUTime(app) > 0);
        sdk.pause();
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        // Quitting after 30 paused seconds takes the daily report off the schedule.
        assertFalse(DAUExecutorScheduled.getInstance().isOnScheduled());
    }

    @Test
    public void b8_alarmsAreSentTogetherAMinuteAfterTheFirst() throws Exception {
        StatTestSupport.init();
        BLiveStatisSDK sdk = BLiveStatisSDK.instance();
        // The alarms are added with the life flag false; turning it true before a minute has
        // passed sends no alarm event.
        sdk.appLifeChange(false);
        sdk.addAlarm("login", "http", true, 150, "200", true);
        sdk.addAlarm("login", "http", false, 0, "", false);
        sdk.addAlarm("tcp", "socket", true, 10, "0", true); // not an alarm type
        drain();
        sdk.appLifeChange(true);
        StatTestSupport.quiet();
        assertFalse(posted("050101040"));
        sdk.appLifeChange(false);
        // After 60 seconds on the main looper, turning the flag true again sends the batch.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        sdk.appLifeChange(true);
        // events=1 means both login alarms went out as a single 050101040 event.
        await("alarm batch", () -> posted("-> 200 events=1 050101040"));
    }

    @Test
    public void b9_anAccountChangeFlushesEventsOfTheOldAccount() throws Exception {
        // An array lets the anonymous config return a uid that the test changes later.
        final int[] uid = {0};
        Application app = StatTestSupport.init(new StatisConfig() {
            @Override
            public int getUid() {
                return uid[0];
            }
        });
        BLiveStatisSDK sdk = BLiveStatisSDK.instance();
        sdk.reportGeneralEventDefer("e_guest", Collections.singletonMap("a", "1"));
        drain();
        // A new uid before the next deferred report makes the SDK flush the events stored under
        // uid 0.
        uid[0] = 7;
        sdk.reportGeneralEventDefer("e_user", Collections.singletonMap("a", "2"));
        drain();
        await("flushed on account change", () -> posted("-> 200 events=1 e_guest"));
        // Only the new account's event stays deferred.
        assertEquals("e_user", BLiveStatisPreference.getGeneralEvents(app, "").get(0).event_id);
        // Logging out flushes the remaining deferred event as well.
        sdk.onUserLogout();
        await("flushed on logout", () -> posted("-> 200 events=1 e_user"));
    }

    @Test
    public void b10_aSessionEndsThirtySecondsInTheBackground() throws Exception {
        StatTestSupport.init();
        BLiveStatisSDK sdk = BLiveStatisSDK.instance();
        sdk.appLifeChange(true);
        // onResume returns true when it starts a new session.
        assertTrue(sdk.onResume("MainActivity", false, false));
        String session = UploadApi.getSessionId();
        sdk.pause();
        // Twenty seconds in the background are under the 30-second limit.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertFalse(sdk.onResume("GameActivity", false, false)); // back in time: same session
        assertEquals(session, UploadApi.getSessionId());
        sdk.pause();
        // Thirty paused seconds end the session: the state is quited and the session id is
        // cleared.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertEquals(BLiveStatisSDK.STATE_QUITED, sdk.getStaticState());
        assertNull(UploadApi.getSessionId());
        // Ending the session posts a stay-time event and a page-trace event.
        await("stay time", () -> posted("-> 200 events=1 010103001"));
        await("page trace", () -> posted("-> 200 events=1 010107001"));
    }

    @Test
    public void b11_disableDropsEvents() throws Exception {
        StatTestSupport.init();
        BLiveStatisSDK sdk = BLiveStatisSDK.instance();
        // After disable, an immediate report produces no post, checked once StatTestSupport.quiet
        // has returned.
        sdk.disable();
        sdk.reportGeneralEventImmediately("e_off", Collections.singletonMap("a", "1"));
        StatTestSupport.quiet();
        assertFalse(posted("e_off"));
    }

    private static List<Integer> statsUris() {
        List<Integer> uris = new java.util.ArrayList<>();
        for (String line : StatTestSupport.statsPosts()) {
            // Lines without " uri=" are skipped; the number starts 5 characters after the match,
            // so "-> 200 events=1 uri=256513" adds 256513.
            int at = line.indexOf(" uri=");
            if (at > 0) {
                uris.add(Integer.parseInt(line.substring(at + 5).trim()));
            }
        }
        return uris;
    }
}
