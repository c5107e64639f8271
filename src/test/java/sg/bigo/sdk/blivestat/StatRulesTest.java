/*
 * Each test first resets the SDK with StatTestSupport.init and then drives it through its public
 * calls. It checks results in the local server's log through posted, or in the SDK's cache
 * database. The first test covers deferred general events, which share one timer started by the
 * first event and are sent at once by the twentieth. The second test backdates cached rows to
 * check the one-week purge. The third test checks which sampled events are posted for a given rate
 * configuration.
 */
package sg.bigo.sdk.blivestat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static sg.bigo.sdk.blivestat.StatTestSupport.await;
import static sg.bigo.sdk.blivestat.StatTestSupport.drain;
import static sg.bigo.sdk.blivestat.StatTestSupport.get;
import static sg.bigo.sdk.blivestat.StatTestSupport.posted;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import sg.bigo.sdk.blivestat.base.generalstat.BigoCommonStats;
import sg.bigo.sdk.blivestat.database.StatCacheDao;
import sg.bigo.sdk.blivestat.database.StatCacheDbFactory;
import sg.bigo.sdk.blivestat.utils.Utils;
import sg.bigo.svcapi.proto.ProtoHelper;

/**
 * The rules the stats jobs rest on: when deferred events leave, which cached rows are purged, and
 * which sampled events are kept.
 */
@RunWith(RobolectricTestRunner.class)
public class StatRulesTest {

    @Test
    public void deferredEventsLeaveAtTwentyOrThreeMinutesAfterTheFirst() throws Exception {
        StatTestSupport.init();
        BLiveStatisSDK sdk = BLiveStatisSDK.instance();
        Object stats = get(sdk, "mGeneralEventStats");
        List<String> ids = new ArrayList<>();
        ScheduledFuture<?> timer = null;
        for (int i = 1; i <= 20; i++) {
            if (i == 20) {
                // Before the twentieth event, quiet waits until pending sends are answered, and
                // the assertion proves that the first nineteen events were held back.
                StatTestSupport.quiet();
                assertFalse(posted("d1,"));
            }
            ids.add("d" + i);
            sdk.reportGeneralEventDefer("d" + i, Collections.singletonMap("i", "" + i));
            drain();
            if (i == 1) {
                // The first deferred event schedules mDelaySendFuture; the accepted range allows
                // up to ten seconds already elapsed from the three-minute delay.
                timer = (ScheduledFuture<?>) get(stats, "mDelaySendFuture");
                long delay = timer.getDelay(TimeUnit.MILLISECONDS);
                assertTrue("" + delay, delay > TimeUnit.MINUTES.toMillis(3) - 10000 && delay <= TimeUnit.MINUTES.toMillis(3));
            } else if (i < 20) {
                // Later events must reuse the same future rather than reschedule it, so the three
                // minutes always count from the first event.
                assertSame(timer, get(stats, "mDelaySendFuture"));
            }
        }
        // The twentieth event cancels the timer and sends the batch at once.
        assertTrue(timer.isCancelled());
        // The log line must hold code 200, a count of 20, and the ids d1 to d20 joined by commas
        // in the order they were reported.
        await("one batch of twenty", () -> posted("-> 200 events=20 " + String.join(",", ids)));
    }

    @Test
    public void rowsOlderThanAWeekArePurged() throws Exception {
        StatTestSupport.init();
        Method open = StatCacheDbFactory.class.getDeclaredMethod("getWritableDatabase");
        open.setAccessible(true);
        SQLiteDatabase db = (SQLiteDatabase) open.invoke(null);
        BigoCommonStats empty = new BigoCommonStats();
        // The row value is a valid serialised empty BigoCommonStats, so reading the kept row can
        // decode it.
        byte[] value = ProtoHelper.protoToByteBuffer(empty.uri(), empty).array();
        long day = TimeUnit.DAYS.toMillis(1);
        for (String key : new String[]{"eight-days", "six-days"}) {
            ContentValues row = new ContentValues();
            row.put("value_key", key);
            row.put("value_length", value.length);
            row.put("value", value);
            // With rows at eight and six days before the current wall time, a one-week cutoff
            // falls between them.
            row.put("create_time", Utils.wallTimeMillis() - (key.startsWith("eight") ? 8 : 6) * day);
            db.insert("stat_cache", null, row);
        }
        // the purge runs on the first read of a process
        StatTestSupport.set(Class.forName("sg.bigo.sdk.blivestat.database.StatCacheTable"), "isDeleteExpire", false);
        List<String> keys = new ArrayList<>();
        for (StatCacheDao dao : StatCacheDbFactory.getStatCacheData(150)) {
            keys.add(dao.getKey());
        }
        // The six-day row must survive, so the cutoff cannot be shorter than six days.
        assertTrue(keys.contains("six-days"));
        assertFalse(keys.contains("eight-days"));
    }

    @Test
    public void sampledEventsAreKeptOnlyUnderTheirRate() throws Exception {
        StatTestSupport.init();
        BLiveStatisSDK sdk = BLiveStatisSDK.instance();
        // no account: its sample value is 0
        sdk.setSampleReportConfig("[{\"eid\":\"s_in\",\"p\":50},{\"eid\":\"s_out\",\"p\":0}]");
        sdk.reportGeneralEventImmediately("s_in", null); // no params: dropped, not thrown
        sdk.reportGeneralEventImmediately("s_out", Collections.singletonMap("a", "1"));
        Map<String, String> params = new HashMap<>();
        params.put("a", "2");
        ArrayList<Map<String, String>> list = new ArrayList<>();
        list.add(params);
        // The list form of the call is used here, so the rate is applied to each map in the list.
        sdk.reportGeneralEventListImmediately("s_in", list);
        drain();
        // The SDK writes the rate it applied into the caller's own map under "_p_".
        assertEquals("50", params.get("_p_"));
        // Exactly one event is posted, which is the list entry; the earlier null-params call added
        // nothing.
        await("kept event", () -> posted("-> 200 events=1 s_in"));
        // s_out, with rate 0, never reaches the collector.
        assertFalse(posted("s_out"));
    }
}
