/*
 * Drives the channel SDK through the DwSuperPlatform static facade under Robolectric and checks
 * each outcome three ways: the result objects the facade hands to the callback that fills results,
 * the lines the server logs for each request, and Android state seen through shadows (started
 * activities, shown dialogs, handler callbacks). Most tests begin with initSdk from SdkTestBase.
 * Where a logged-in user is needed, they go through loginWithPartnerApp, which plays the partner
 * sign-in screen and clears the login result, so the test's own awaits see only later results.
 */
package com.duowan.supersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.duowan.supersdk.app.MessageManager;
import com.duowan.supersdk.channel.ChannelConfig;
import com.duowan.supersdk.channel.ImoSPUtils;
import com.duowan.supersdk.core.ProxySdk;
import com.duowan.supersdk.entity.SdkGameDataInfo;
import com.duowan.supersdk.entity.SdkInitInfo;
import com.duowan.supersdk.report.ReportAds;
import com.duowan.supersdk.result.DwResult;
import com.duowan.supersdk.result.SdkLoginResult;
import com.duowan.supersdk.util.JUtils;
import com.elretor.gamesdk.instance.ImoInstance;
import com.elretor.gamesdk.login.ui.ImoSdkLoginActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.PartnerApp;

/** The channel SDK through the facade as MainActivity calls it: application hooks, init, analytics, heartbeat and, with the adapter, login, share, friends list and logout. */
@RunWith(RobolectricTestRunner.class)
public class SuperSdkTest extends SdkTestBase {

    @Test
    public void applicationHooksCopyTheChannelFileAndBootThePartnerSdk() throws Exception {
        // A zip in the cache dir whose only entry is the channel properties file becomes the app's
        // sourceDir, so the test can check that ad42 from this entry comes back from
        // getAdvertidFromFile after the hooks ran.
        File apk = new File(app.getCacheDir(), "base.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("META-INF/yy_adcenter3.properties"));
            zip.write("Adcenter.channel=yyimo\nAdcenter.advertId=ad42\n".getBytes());
        }
        app.getApplicationInfo().sourceDir = apk.getPath();
        // The hooks run in Application order, attach before onCreate; the last assertion checks
        // that the partner SDK instance holds this Application as its context.
        DwSuperPlatform.beforeAppAttach(app);
        DwSuperPlatform.afterAppOnCreate(app);
        assertEquals("ad42", JUtils.getAdvertidFromFile(app));
        assertSame(app, ImoInstance.INSTANCE.getContext());
    }

    @Test
    public void initGoesOnWhenTheAppExtraCannotBeLoaded() throws Exception {
        // App_Config holds a class name; it is swapped for one that does not exist and restored in
        // finally, so a failure inside initSdk cannot leave the bad name for later tests in the
        // same sandbox.
        String extra = ChannelConfig.App_Config;
        ChannelConfig.App_Config = "com.duowan.supersdk.channel.Missing";
        try {
            initSdk();
        } finally {
            ChannelConfig.App_Config = extra;
        }
    }

    @Test
    public void initEndsInCategoryZeroWithTheChannelCodeFromInitDo() throws Exception {
        initSdk();
        // getChannelCode returns JSON text, parsed here for channelCode; the awaits then check
        // that init reached init.do with a 200 and sent the install event to c.gif.
        assertEquals("yyimo", new JSONObject(DwSuperPlatform.getChannelCode()).getString("channelCode"));
        awaitServerLog("/init.do", "-> 200");
        awaitServerLog("/c.gif", "action=install");
    }

    @Test
    public void initWithoutAChannelAdapterFailsWith103() throws Exception {
        // The adapter class name in the package's manifest metaData is replaced by
        // java.lang.Object, a class that loads but is no adapter; init is called directly rather
        // than through initSdk so its failed result, code 103, can be read.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("THIRD_SDK_ADAPTER", "java.lang.Object");
        DwSuperPlatform.init(game, new SdkInitInfo(), results::add);
        DwResult init = await(0);
        assertFalse(init.success);
        assertEquals(103, init.code);
    }

    @Test
    public void guestLoginEndsWithSidAndUidFromLoginDo() throws Exception {
        initSdk();
        DwSuperPlatform.login(game, "guest");
        SdkLoginResult login = (SdkLoginResult) await(1);
        assertTrue(login.reason, login.success);
        // The sid must be 32 characters and the account a number above 100000; the loop then
        // checks that no captured log line contains the sid.
        assertEquals(32, login.sessionId.length());
        assertTrue(Long.parseLong(login.account) > 100000);
        awaitServerLog("/login/login.do", "-> 200");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains(login.sessionId));
        }
    }

    @Test
    public void firstLoginAsksThroughLoginDialogThenRemembers() throws Exception {
        initSdk();
        // The first default login shows a chooser answered through click. The dialog count taken
        // afterwards lets the second default login prove it returned the same account without
        // showing a new dialog.
        DwSuperPlatform.login(game, "default");
        click("Play as guest");
        SdkLoginResult first = (SdkLoginResult) await(1);
        assertTrue(first.reason, first.success);
        int dialogs = ShadowDialog.getShownDialogs().size();
        // Cleared so the next await(1) cannot return the first login's result.
        results.clear();
        DwSuperPlatform.login(game, "default");
        assertEquals(first.account, ((SdkLoginResult) await(1)).account);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    /**
     * Plays a partner-app login end to end: the facade starts the partner sign-in activity for
     * result, the test builds that activity from the started intent and lets the PartnerApp answer
     * it, then waits for the login result. The main looper is idled before reading the intent and
     * again after setup, so posted work has run before the next step reads its effects. results is
     * cleared before returning.
     */
    private SdkLoginResult loginWithPartnerApp(PartnerApp partner) throws Exception {
        DwSuperPlatform.login(game, "imo");
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(game).getNextStartedActivityForResult().intent;
        ImoSdkLoginActivity signIn = Robolectric.buildActivity(ImoSdkLoginActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(partner.answerLogin(signIn, 0));
        SdkLoginResult login = (SdkLoginResult) await(1);
        results.clear();
        return login;
    }

    @Test
    public void partnerAppLoginEndsWithTheUserFromLoginDo() throws Exception {
        initSdk();
        // The test expects the partner user alice to log in as account 100001. Afterwards the
        // stored open id must be non-empty, and a second default login must return the same
        // account without starting another activity for result.
        SdkLoginResult login = loginWithPartnerApp(new PartnerApp("com.elretor.android.imoim", "alice").install(true));
        assertTrue(login.reason, login.success);
        assertEquals("100001", login.account);
        awaitServerLog("/userCode/getUserInfo.do", "-> 200");
        assertFalse(ImoSPUtils.getOpenId(game).isEmpty());

        DwSuperPlatform.login(game, "default");
        assertEquals(login.account, ((SdkLoginResult) await(1)).account);
        assertNull(shadowOf(game).getNextStartedActivityForResult());
    }

    @Test
    public void initAgainAfterDestroyDeliversOneLogin() throws Exception {
        initSdk();
        // onDestroy and a fresh init with permissions granted again repeat the game's startup in
        // one process; the partner login that follows must call getUserInfo.do once, not once per
        // init.
        DwSuperPlatform.onDestroy(game);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DwSuperPlatform.init(game, new SdkInitInfo(), results::add);
        assertTrue(await(0).success);
        results.clear();
        loginWithPartnerApp(new PartnerApp("com.elretor.android.imoim", "alice").install(true));
        // Pumps the main looper for about a second (50 rounds of idle plus 20 ms), giving any
        // listener left over from the first init time to call the server or deliver a second
        // login; the log count of 1 and the empty results show neither happened.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, serverLogLines("/userCode/getUserInfo.do"));
        assertTrue(results.isEmpty());
    }

    @Test
    public void partnerAppLoginRefusedEndsIn101() throws Exception {
        initSdk();
        // mallory is the partner user the test expects to be refused, giving a failed login with
        // code 101.
        SdkLoginResult login = loginWithPartnerApp(new PartnerApp("com.elretor.android.imoim", "mallory").install(true));
        assertFalse(login.success);
        assertEquals(101, login.code);
    }

    @Test
    public void shareGoesThroughThePartnerApp() throws Exception {
        initSdk();
        // Kept in a variable so the same partner can later answer the share.
        final PartnerApp partner = new PartnerApp("com.elretor.android.imoim", "alice").install(true);
        loginWithPartnerApp(partner);
        Map<String, String> params = new HashMap<>();
        params.put("type", "weblink");
        params.put("url", "https://game-api.example/rank/7");
        params.put("title", "Rank");
        params.put("description", "My rank");
        DwSuperPlatform.share(game, "weblink", params);
        // Polls until the share has started an activity for result; peek, unlike getNext, leaves
        // that activity queued for answerShare.
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return shadowOf(game).peekNextStartedActivityForResult() != null;
            }
        });
        assertTrue(partner.answerShare(game, 0));
        DwResult share = await(9);
        assertTrue(share.reason, share.success);
    }

    @Test
    public void friendsListComesFromTheGameServer() throws Exception {
        initSdk();
        loginWithPartnerApp(new PartnerApp("com.elretor.android.imoim", "alice").install(true));
        DwSuperPlatform.getFriendsList(game);
        DwResult friends = await(10);
        assertTrue(friends.reason, friends.success);
        // The list arrives as JSON array text in the result's reason; two entries are expected,
        // the first named Bob.
        JSONArray list = new JSONArray(friends.reason);
        assertEquals(2, list.length());
        assertEquals("Bob", list.getJSONObject(0).getString("name"));
    }

    @Test
    public void heartbeatEveryMinuteAfterLoginUntilLogout() throws Exception {
        initSdk();
        loginWithPartnerApp(new PartnerApp("com.elretor.android.imoim", "alice").install(true));
        // heartRunnable is read by reflection from the ProxySdk singleton so its presence on the
        // MessageManager handler can be checked before and after logout; advancing the main
        // looper's clock by 60 seconds must let a heartbeat event reach c.gif.
        Runnable heart = (Runnable) get(ProxySdk.class, ProxySdk.createIntance(), "heartRunnable");
        Handler handler = MessageManager.getInstance().getHandler();
        assertTrue(handler.hasCallbacks(heart));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        awaitServerLog("/c.gif", "action=heartbeat");

        DwSuperPlatform.logout(game);
        // Logout shows a confirm dialog, clicked by the app's confirm string; afterwards the
        // heartbeat callback must be gone from the handler and the stored open id empty.
        click(app.getString(com.example.yyimosdkada.R.string.confirm));
        DwResult logout = await(2);
        assertNotNull(logout);
        assertFalse(handler.hasCallbacks(heart));
        assertTrue(ImoSPUtils.getOpenId(game).isEmpty());
    }

    @Test
    public void exitIsLeftToTheGameWith201() throws Exception {
        initSdk();
        // Only the result code is checked: 201 from exitGame.
        DwSuperPlatform.exitGame(game);
        assertEquals(201, await(4).code);
    }

    @Test
    public void gameDataAndAdEventsReachTheAnalytics() throws Exception {
        initSdk();
        // A ROLE_UPDATE at level 12 must reach c.gif as a levelup action with actionvalue 12, the
        // role id as roleid and the server id as gser; the ad event after it must arrive as adshow
        // with its source and a placementid.
        SdkGameDataInfo info = new SdkGameDataInfo();
        info.mAct = SdkGameDataInfo.GameDataAct.ROLE_UPDATE;
        info.mRoleId = "r7";
        info.mServerId = "s1";
        info.mLevel = "12";
        DwSuperPlatform.reportGameData(game, info);
        awaitServerLog("/c.gif", "action=levelup", "actionvalue=12", "roleid=r7", "gser=s1");
        ReportAds.repordAds(ReportAds.AD_SHOW, ReportAds.ADTYPE.BANNER, "p1", "home");
        awaitServerLog("/c.gif", "action=adshow", "sdksource=google", "placementid");
    }
}
