/*
 * Robolectric tests of separate SDK pieces, each starting from the reset state SdkTestBase sets
 * up: the two splash activities, the init notice dialog, language choice, the anti-plugin
 * parameters and the channel login check. Delayed steps are run by advancing the main looper's
 * clock instead of waiting in real time. Network outcomes are read from the results the facade
 * delivers and from the request lines the test server logs.
 */
package com.duowan.supersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.duowan.supersdk.app.MessageConst;
import com.duowan.supersdk.app.MessageManager;
import com.duowan.supersdk.channel.AbsChannelSdk;
import com.duowan.supersdk.channel.AntiPluginFac;
import com.duowan.supersdk.channel.LanguageUtils;
import com.duowan.supersdk.core.ProxySdk;
import com.duowan.supersdk.result.SdkLoginResult;
import com.duowan.supersdk.ui.DefaultSplashActivity;
import com.duowan.supersdk.ui.DuowanSplashActivity;
import com.duowan.supersdk.ui.dialog.InitNoticeDialog;
import com.yy.yp.Ypc;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Splash screens, InitNoticeDialog, LanguageUtils, AntiPluginFac, bindUserInfo's check.do. */
@RunWith(RobolectricTestRunner.class)
public class SdkPartsTest extends SdkTestBase {

    @Test
    public void defaultSplashGoesOnToTheGamesMainActivity() {
        DefaultSplashActivity splash = Robolectric.buildActivity(DefaultSplashActivity.class).setup().get();
        // Idling the main looper for five seconds of looper time runs the splash's delayed
        // hand-off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The next started activity must be the game's main activity, named by class; isFinishing
        // then shows the splash closed itself.
        assertEquals("com.duowan.yyh5new.MainActivity",
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void duowanSplashEndsWithItsMessage() {
        final List<Integer> seen = new ArrayList<>();
        // The observer returns false, the Handler.Callback value for not handled, and only records
        // each message's what.
        MessageManager.getInstance().addObserver(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                seen.add(msg.what);
                return false;
            }
        });
        ActivityController<DuowanSplashActivity> splash = Robolectric.buildActivity(DuowanSplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(splash.get().isFinishing());
        assertTrue(seen.contains(MessageConst.MESSAGE_SPLASHACTIVITY_END));
        // MessageManager is not reset by newProcess, so the observer is removed here to keep it
        // out of later tests.
        MessageManager.getInstance().deleteAllObserver();
    }

    @Test
    public void initNoticeShowsItsHtmlAndStays() {
        // The content is HTML. click matches the shown text exactly, so it finds the line only
        // when the tags are rendered and not shown as raw markup.
        new InitNoticeDialog(game).setTitle("Notice").setContent("<b>Closed</b> for maintenance").show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        click("Closed for maintenance");
        // Back is pressed, and the dialog must still be showing afterwards.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void languageIsSavedAppliedAndOnlyFromTheKnownSet() {
        // Before any choice, the first language code is en.
        assertEquals("en", LanguageUtils.getFirstLanguageCode(app));
        LanguageUtils.setLanguage(app, "ar");
        assertEquals("ar", LanguageUtils.getLanguageCode(app));
        // setLanguage also changes the application's resource configuration, not only the stored
        // code.
        assertEquals("ar", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
        LanguageUtils.setLanguage(app, "fr");
        // fr is not taken, so the stored code and the configuration both stay ar.
        assertEquals("ar", LanguageUtils.getFirstLanguageCode(app));
        assertEquals("ar", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void antiPluginGetsTheParametersAsJson() throws Exception {
        AntiPluginFac.getInstance().addParam("gameId", "yyh5game");
        // A null value must come out as an empty string in the JSON config read back from
        // Ypc.lastConfig.
        AntiPluginFac.getInstance().addParam("uid", null);
        AntiPluginFac.getInstance().openAntiPlugin(app);
        JSONObject config = new JSONObject(Ypc.lastConfig);
        assertEquals("yyh5game", config.getString("gameId"));
        assertEquals("", config.getString("uid"));
    }

    @Test
    public void channelTokenIsCheckedByCheckDo() throws Exception {
        initSdk();
        // mThirdSdk is read from the ProxySdk instance by reflection; it is the channel under
        // test.
        AbsChannelSdk channel = (AbsChannelSdk) get(ProxySdk.class, ProxySdk.createIntance(), "mThirdSdk");
        channel.bindUserInfo("bob", "t0ken");
        // The result awaited under category 1 is cast to SdkLoginResult, and its reason is shown
        // if it failed.
        SdkLoginResult login = (SdkLoginResult) await(1);
        assertTrue(login.reason, login.success);
        assertEquals("100002", login.account);
        assertEquals("bob", channel.getChannelUid());
        // The server must have logged a check.do request that carries the token as code and was
        // answered 200.
        awaitServerLog("/check.do", "code=t0ken", "-> 200");
        assertFalse(login.sessionId.isEmpty());
        // ShadowLog holds the captured Android log, and no message in it may contain the session
        // id.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains(login.sessionId));
        }
    }

    @Test
    public void channelTokenWithoutANetworkEndsIn101() throws Exception {
        initSdk();
        // The active network is cleared before bindUserInfo, and the result code must then be 101.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AbsChannelSdk channel = (AbsChannelSdk) get(ProxySdk.class, ProxySdk.createIntance(), "mThirdSdk");
        channel.bindUserInfo("bob", "t0ken");
        assertEquals(101, await(1).code);
    }
}
