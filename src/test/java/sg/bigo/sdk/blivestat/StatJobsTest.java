package sg.bigo.sdk.blivestat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static sg.bigo.sdk.blivestat.StatTestSupport.await;
import static sg.bigo.sdk.blivestat.StatTestSupport.started;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import sg.bigo.sdk.blivestat.base.event.BaseEventURI;
import sg.bigo.sdk.blivestat.info.FillCommonInfoFilter;
import sg.bigo.sdk.blivestat.info.config.StatisConfig;

/**
 * One test a job of the stats SDK, driven through BLiveStatisSDK as the partner SDK drives it.
 */
@RunWith(RobolectricTestRunner.class)
public class StatJobsTest {

    @Test
    public void b1_initConfigKeepsTheFirstConfigAndOpensTheCache() throws Exception {
        Application app = StatTestSupport.init();
        BLiveStatisSDK.instance().initConfig(app, new StatisConfig(), 60, app.getPackageName());
        assertSame(app, BLiveStatisSDK.instance().getContext());
        assertEquals(1005, FillCommonInfoFilter.getAppkey());
        assertEquals(1005, BaseEventURI.appKey);
        await("stat_cache table", () -> StatTestSupport.rows() != null);
    }

    @Test
    public void b2_deferredEventsGoOutWithTheNextImmediateOne() throws Exception {
        Application app = StatTestSupport.init();
        BLiveStatisSDK sdk = BLiveStatisSDK.instance();
        sdk.getGNStatReportWrapper().putData("a", "1").reportDefer("e_defer");
        await("deferred event kept", () -> BLiveStatisPreference.getGeneralEvents(app, "") != null);
        sdk.getGNStatReportWrapper().putData("b", "2").reportImmediately("e_now");
        await("one payload", () -> started.contains(Arrays.asList("e_defer", "e_now")));
    }
}
