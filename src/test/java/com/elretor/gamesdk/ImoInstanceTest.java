package com.elretor.gamesdk;

import static com.elretor.gamesdk.ImoSdkRule.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elretor.gamesdk.instance.ImoInstance;
import com.elretor.gamesdk.login.data.LoginReq;
import com.elretor.gamesdk.login.util.ImoSsoUtil;
import com.elretor.gamesdk.share.base.model.ShareMessageToIMO;
import com.elretor.gamesdk.share.business.model.IMOWebPageObject;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sg.bigo.sdk.blivestat.BLiveStatisPreference;
import sg.bigo.sdk.blivestat.base.generalstat.BigoCommonEvent;
import standin.PartnerApp;

/** I1 init, I6 stats beans reaching the stats SDK, I9 the referrer receiver. */
@RunWith(RobolectricTestRunner.class)
public class ImoInstanceTest {

    @Rule
    public final ImoSdkRule sdk = new ImoSdkRule();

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
        assertNotNull(ImoInstance.INSTANCE.getLogin());
        assertNotNull(ImoInstance.INSTANCE.getShare());
        assertNotNull(ImoInstance.INSTANCE.getHttpClient().getOkHttpClient());
        // the game activity the rule started brought the app to the foreground
        assertTrue(logged("tag_imo_sdk_flow", Log.INFO, "enter foreground"));

        ActivityController<Activity> other = Robolectric.buildActivity(Activity.class).setup();
        other.pause().stop();
        assertFalse(logged("tag_imo_sdk_flow", Log.INFO, "enter background"));
        sdk.gameController.pause().stop();
        assertTrue(logged("tag_imo_sdk_flow", Log.INFO, "enter background"));
    }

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
        new PartnerApp("com.elretor.android.imoim", "u42").install(true);
        LoginReq login = new LoginReq();
        login.setVerifyCode("verify-code".getBytes());
        ImoInstance.INSTANCE.sendReq(sdk.game, login);
        IMOWebPageObject page = new IMOWebPageObject();
        ImoInstance.INSTANCE.sendReq(sdk.game,
                ImoShareTest.shareReq(page, new ShareMessageToIMO.Target.Channels(new String[] {"chat"})));
        idle();

        List<String> seen = new ArrayList<>();
        for (BigoCommonEvent event : awaitEvents(3)) {
            Map<String, String> info = event.event_info;
            assertEquals("60001", info.get("client_id"));
            assertEquals("com.elretor.android.imoim", info.get("imo_package_name"));
            seen.add(event.event_id + " " + info.get("status") + " " + info.get("error_code")
                    + " " + info.get("obj_type") + " " + info.get("channels"));
        }
        assertEquals("[050501001 0 null null null, 050502001 0 null 0 chat, 050502001 4 -107 0 chat]",
                seen.toString());
        assertEquals("1:COMM_ARGS_ERROR", sdk.results.get(0));
        // LogLevel.DEBUG, as ThirdSdkApplicationAda sets it, lets debug lines through
        assertTrue(logged("tag_imo_sdk_stat", Log.DEBUG, "report, eventId:050502001"));
    }

    @Test
    public void referrerBroadcastReachesTheMonitor() throws Exception {
        sdk.app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(sdk.app.getPackageName())
                .putExtra("referrer", "utm_source=partner"));
        idle();
        String saved = null;
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && (saved == null || !saved.contains("\"state\":1"))) {
            Thread.sleep(20);
            idle();
            saved = sdk.app.getSharedPreferences("imo_monitor", Context.MODE_PRIVATE).getString("key_referrer", null);
        }
        JSONObject info = new JSONObject(saved);
        assertEquals("utm_source=partner", info.getString("referrer"));
        // its post URL is empty: the post throws on the main thread, and the referrer stays saved as being sent
        assertEquals(1, info.getInt("state"));
    }
}
