/*
 * Runs the app through the Page player from its launcher and checks what it records as text lines:
 * activities started and finished, pages loaded, JavaScript callbacks sent to the page, dialogs,
 * toasts and permission requests. Each test calls a JS-interface job with page.call, then waits
 * with expect for the line that answers it. mark keeps a cursor into page.lines, so successive
 * expects consume lines in order and an earlier answer cannot satisfy a later wait. The helpers
 * build on each other: open reaches the SDK page, init adds a successful init, loginWithPartnerApp
 * adds a partner login. The server process is started once for the class.
 */
package com.duowan.yyh5new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.duowan.supersdk.channel.LanguageUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import standin.StandInProcess;
import start.Page;
import start.PageWebViewShadow;

/**
 * The game as its page drives it: the app from its launcher, each job called through the page's JS interface as the
 * page calls it (the page player of the start), answered by the stand-in server and the partner app's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebViewShadow.class)
public class GamePageTest {
    /**
     * The SDK page loaded with this app id and channel; tests that empty APPID expect the same URL
     * with appId left blank.
     */
    private static final String SDK_PAGE =
            "https://game-api.example/static/sdk/h5-game-sdk/index.html?appId=yyh5game&channel=IMO";
    /**
     * The exact init answer: the game URL the server gives for this app, with the channel code and
     * platform as query parameters.
     */
    private static final String INIT_SUCCESS = "page <- mgamesdk.callbacks.onInitSuccess({'gameUrl':"
            + "'https://game-api.example/game/yyh5game/index.html?channel=yyimo&platform=Android'});";

    private Application app;
    private Page page;
    /**
     * Index into page.lines just past the last line expect returned; it needs no reset in setUp
     * because JUnit makes a new instance, with mark 0, for each test.
     */
    private int mark;

    @BeforeClass
    public static void server() throws Exception {
        StandInProcess.ensureStarted();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A fresh player per test; backDuringTheSplashOpensNoGame swaps in one whose second flag
        // destroys finished activities.
        page = new Page(false, false);
    }

    /** waits for the next line starting with prefix and gives it */
    private String expect(String prefix) throws InterruptedException {
        // page.await waits up to 15 s for the prefix at or after mark and fails with the lines so
        // far if none comes; the scan then takes the first match and moves mark past it, and if it
        // finds none expect calls itself to wait again.
        assertTrue("no " + prefix + " in " + page.lines, page.await(prefix, mark, 15000));
        for (int i = mark; i < page.lines.size(); i++) {
            if (page.lines.get(i).startsWith(prefix)) {
                mark = i + 1;
                return page.lines.get(i);
            }
        }
        return expect(prefix);
    }

    private Activity game() {
        // The activity on top of the player's stack, which after open is the one showing the game
        // page.
        return page.top();
    }

    /** from the launcher to the game page, the game's own splash over */
    private void open() throws Exception {
        // Launch, run 3 s so the splash ends and the SDK page loads, then run 3 s more before any
        // test calls into the page.
        page.launch();
        page.run(3000, false);
        expect("page load " + SDK_PAGE);
        page.run(3000, false);
    }

    private void init() throws Exception {
        open();
        page.call("init", "{}");
        assertEquals(INIT_SUCCESS, expect("page <- mgamesdk.callbacks.onInit"));
    }

    private void loginWithPartnerApp() throws Exception {
        init();
        page.call("login", "{\"loginType\":\"imo\"}");
        String login = expect("page <- mgamesdk.callbacks.onLogin");
        // The regex pins the answer: a 32-character lowercase hex sid and uid 100001, in the
        // page's single-quoted object style.
        assertTrue(login, login.matches(
                "page <- mgamesdk.callbacks.onLoginSuccess\\(\\{'sid':'[0-9a-f]{32}','uid':'100001'}\\);"));
    }

    private static int color(ImageView view) {
        // The top-left pixel serves as a signature of which splash image is showing; the cast
        // assumes the drawable is a BitmapDrawable.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(0, 0);
    }

    @Test
    public void splashShowsEachImageForItsTimeThenTheGamePage() throws Exception {
        // Each splash image's display time in milliseconds is read from the YYS.properties asset
        // under the keys YYS0.png to YYS2.png.
        Properties times = new Properties();
        try (InputStream in = app.getAssets().open("YYS.properties")) {
            times.load(in);
        }
        page.launch();
        Activity splash = page.top();
        ImageView image = splash.findViewById(R.id.yy_flashimgs);
        int[] colors = new int[3];
        for (int i = 0; i < 3; i++) {
            colors[i] = color(image);
            int time = Integer.parseInt(times.getProperty("YYS" + i + ".png"));
            page.run(time - 50, false);
            assertEquals(1, page.lines.size());
            page.run(50, false);
        }
        assertTrue(colors[0] != colors[1] && colors[1] != colors[2]);
        assertEquals("activity " + MainActivity.class.getName(), page.lines.get(1));
        assertTrue(splash.isFinishing());
        expect("page load " + SDK_PAGE);
    }

    @Test
    public void backDuringTheSplashOpensNoGame() throws Exception {
        page = new Page(false, true); // the finished splash is destroyed, as Android does
        page.launch();
        // Back is pressed 500 ms into the splash; 4 s more must show only the splash starting and
        // finishing, with no MainActivity and no page load.
        page.run(500, false);
        page.back();
        page.run(4000, false);
        assertEquals("[activity " + YyGameSplashActivity.class.getName() + ", activity finished "
                + YyGameSplashActivity.class.getName() + "]", page.lines.toString());
    }

    @Test
    public void gamePageOnlyGoesToItsOwnSiteOverHttps() throws Exception {
        open(); // SDK_PAGE: https
        WebView webView = game().findViewById(R.id.webView);
        assertFalse(PageWebViewShadow.debugging); // not a debuggable build
        // Mixed content must be refused on the game page.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        // A link within the same site must stay in the WebView as a page load; a link to another
        // host must leave the app, so the last line becomes the started activity's intent URI with
        // the BROWSABLE category.
        WebViewClient client = shadowOf(webView).getWebViewClient(); // a link in the page followed
        client.shouldOverrideUrlLoading(webView, "https://game-api.example/static/game/index.html");
        assertEquals("page load https://game-api.example/static/game/index.html", page.lines.get(page.lines.size() - 1));
        client.shouldOverrideUrlLoading(webView, "https://elsewhere.example/news");
        page.check();
        assertEquals("activity https://elsewhere.example/news#Intent;category=android.intent.category.BROWSABLE;end",
                page.lines.get(page.lines.size() - 1)); // the browser's
    }

    @Test
    public void deniedDeviceGetsTheNoticeAndTheGameCloses() throws Exception {
        // With game_flr set and the device model changed to denied-device, the app must show the
        // notice dialog with a single button, and pressing it must finish the game activity.
        YYH5SDKApp.game_flr = true;
        ShadowBuild.setModel("denied-device");
        page.launch();
        page.run(3000, false);
        assertEquals("dialog \"提示\" \"" + app.getString(R.string.yyh5_game_notice) + "\" buttons [确定]",
                expect("dialog"));
        page.press("确定");
        assertTrue(game().isFinishing());
    }

    @Test
    public void initAnswersTheGameUrlAndTheChannelCode() throws Exception {
        // Phone-state permission is denied first, so init must ask for it; pressing allow in the
        // recorded request must let init finish with INIT_SUCCESS, and getChannelCode then answers
        // yyimo.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        open();
        page.call("init", "{}");
        expect("permission request [android.permission.READ_PHONE_STATE]");
        page.press("allow"); // the answer goes through MainActivity to the SDK, whose init goes on
        assertEquals(INIT_SUCCESS, expect("page <- mgamesdk.callbacks.onInit"));
        page.call("getChannelCode", "{}");
        assertEquals("page <- mgamesdk.callbacks.onGetChannelCode({'channelCode':'yyimo'});",
                expect("page <- mgamesdk.callbacks.onGetChannelCode"));
    }

    @Test
    public void failedInitIsToldAndTheNextInitTriesAgain() throws Exception {
        open();
        // With the network off, init must fail with code 103 and show the initFail toast; with it
        // back, a second init must succeed, so a failed init does not block a retry.
        page.net(false);
        page.call("init", "{}");
        assertTrue(expect("page <- mgamesdk.callbacks.onInit").startsWith(
                "page <- mgamesdk.callbacks.onInitFailure({'code':103,'message':'"));
        assertEquals("toast \"" + app.getString(R.string.initFail) + "\"", expect("toast"));
        page.net(true);
        page.call("init", "{}");
        assertEquals(INIT_SUCCESS, expect("page <- mgamesdk.callbacks.onInit"));
        page.call("getChannelCode", "{}"); // from the SDK's init result: this init went to the SDK
        assertEquals("page <- mgamesdk.callbacks.onGetChannelCode({'channelCode':'yyimo'});",
                expect("page <- mgamesdk.callbacks.onGetChannelCode"));
    }

    @Test
    public void delayedInitRunsWhenTheSplashEnds() throws Exception {
        // isdelayinit is set to 1 in the manifest metaData. Init is called right after the page
        // loads; 2900 ms of running must produce no init answer and 100 ms more must produce it,
        // so the answer comes between 2.9 s and 3 s after the call.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("isdelayinit", "1");
        page.launch();
        page.run(3000, false);
        expect("page load " + SDK_PAGE);
        page.call("init", "{}");
        page.run(2900, true);
        assertFalse(page.lines.toString().contains("onInit"));
        page.run(100, false);
        assertEquals(INIT_SUCCESS, expect("page <- mgamesdk.callbacks.onInit"));
    }

    @Test
    public void gameUrlFallsBackToTheManifestsWhenTheServerHasNone() throws Exception {
        // With an empty APPID the SDK page URL carries a blank appId; APPID is restored before
        // init, whose answer is then the static game index rather than the per-app URL in
        // INIT_SUCCESS.
        YYH5SDKApp.APPID = "";
        page.launch();
        page.run(3000, false);
        expect("page load https://game-api.example/static/sdk/h5-game-sdk/index.html?appId=&channel=IMO");
        page.run(3000, true);
        YYH5SDKApp.APPID = "yyh5game";
        page.call("init", "{}");
        assertEquals("page <- mgamesdk.callbacks.onInitSuccess({'gameUrl':"
                + "'https://game-api.example/static/game/index.html'});", expect("page <- mgamesdk.callbacks.onInit"));
    }

    @Test
    public void loginAsGuestOrThroughTheFirstTimeDialog() throws Exception {
        init();
        page.call("login", "{}");
        // A login without loginType shows the first-time chooser with two buttons; the title is
        // empty, hence the double space in the line.
        assertEquals("dialog  buttons [Log in with imo, Play as guest]", expect("dialog  buttons"));
        page.press("Play as guest");
        String guest = expect("page <- mgamesdk.callbacks.onLogin");
        assertTrue(guest, guest.matches(
                "page <- mgamesdk.callbacks.onLoginSuccess\\(\\{'sid':'[0-9a-f]{32}','uid':'\\d+'}\\);"));
        page.call("login", "{\"loginType\":\"guest\"}");
        // A later guest login must give the same uid; the sid is removed from both lines so only
        // the uid is compared.
        assertEquals(guest.replaceAll("'sid':'\\w+'", ""),
                expect("page <- mgamesdk.callbacks.onLogin").replaceAll("'sid':'\\w+'", ""));
    }

    @Test
    public void loginThroughThePartnerApp() throws Exception {
        loginWithPartnerApp();
    }

    @Test
    public void logoutAfterConfirmReloadsThePage() throws Exception {
        loginWithPartnerApp();
        // Logout asks with Cancel and OK; after OK the SDK page must load again and an init answer
        // follow without another call from the test.
        page.call("logout", "{}");
        assertTrue(expect("dialog").endsWith("buttons [Cancel, OK]"));
        page.press("OK");
        expect("page load " + SDK_PAGE);
        assertEquals(INIT_SUCCESS, expect("page <- mgamesdk.callbacks.onInit"));
    }

    @Test
    public void exitGameQuits() throws Exception {
        init();
        page.call("exitGame", "{}");
        assertTrue(game().isFinishing());
    }

    @Test
    public void reportSendsTheRolesEvent() throws Exception {
        init();
        // The role fields go as JSON; after 1 s the server log must hold a c.gif request carrying
        // the role id r7.
        page.call("report", "{\"roleid\":\"r7\",\"rolename\":\"Ann\",\"gser\":\"s1\",\"servername\":\"S1\","
                + "\"rolelevel\":\"3\",\"action\":\"levelup\",\"actionvalue\":\"4\"}");
        page.run(1000, true);
        List<String> requests = Files.readAllLines(StandInProcess.serverLog().toPath());
        assertTrue(requests.stream().anyMatch(r -> r.contains("/c.gif") && r.contains("r7")));
    }

    @Test
    public void switchLanguageIsSavedAppliedAndTold() throws Exception {
        open();
        // The language must be stored as en, applied to the game activity's configuration and
        // reported by hasSetLanguage, and the splash image view must be hidden.
        page.call("switchLanguage", "{\"code\":\"en\"}");
        assertEquals("en", LanguageUtils.getLanguageCode(app));
        assertEquals("en", game().getResources().getConfiguration().getLocales().get(0).getLanguage());
        page.call("hasSetLanguage", "{}");
        assertEquals("page <- mgamesdk.callbacks.languageInfo({'languageInfo':'en'});",
                expect("page <- mgamesdk.callbacks.languageInfo"));
        assertEquals(View.GONE, game().findViewById(R.id.yy_flashimgs).getVisibility());
    }

    @Test
    public void shareImageWebAndGroupLinkThroughThePartnerApp() throws Exception {
        loginWithPartnerApp();
        // Each of the three share types goes through the partner app and must answer shareSuccess
        // with an empty JSON object.
        for (String type : new String[]{"image", "weblink", "grouplink"}) {
            page.call("share", "{\"type\":\"" + type + "\",\"url\":\"https://game-api.example/share\","
                    + "\"title\":\"Ludo\",\"description\":\"Play with me\"}");
            assertEquals("page <- mgamesdk.callbacks.shareSuccess('{}');", expect("page <- mgamesdk.callbacks.share"));
        }
    }

    @Test
    public void friendsListOfThePartnerAppsUser() throws Exception {
        loginWithPartnerApp();
        page.call("getFriendsList", "{}");
        String friends = expect("page <- mgamesdk.callbacks.getFriendsList");
        // The answer is JSON text inside a JS string literal, hence the escaped quotes; it must
        // list Bob and Carol.
        assertTrue(friends, friends.startsWith("page <- mgamesdk.callbacks.getFriendsListSuccess('{\\\"friends\\\":[{")
                && friends.contains("Bob") && friends.contains("Carol"));
    }

    @Test
    public void screenSizeHasTheRealWidthAndHeight() throws Exception {
        open();
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics gives the full display size without subtracting system decorations, which
        // is what the answer must carry.
        game().getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        page.call("getScreenSize", "{}");
        assertEquals("page <- mgamesdk.callbacks.getScreenSizeSuccess('{\\\"screenInfo\\\":{\\\"width\\\":"
                        + metrics.widthPixels + ",\\\"height\\\":" + metrics.heightPixels + "}}');",
                expect("page <- mgamesdk.callbacks.getScreenSize"));
    }

    @Test
    public void adsFromTheConfigShowAndAreTold() throws Exception {
        init();
        ViewGroup banner = game().findViewById(R.id.BannerView);
        // Waits in 50 ms steps, up to 10 s of player time (200 steps), until the ad config has
        // come and the banner holds a child.
        for (int t = 0; t < 10000 && banner.getChildCount() == 0; t += 50) {
            page.run(50, true); // the ad config comes, the ads load
        }
        page.call("getHasAdsParams", "{}");
        // The ad ids must list a rewarded video from the configured source. Showing it answers
        // onAdResultSuccess(0); the banner is then shown with one child and hiding it removes the
        // child. After the image interaction ad and 1 s of running, the server log must hold a
        // videocomplete request.
        assertTrue(expect("page <- mgamesdk.callbacks.adsIds").contains(
                "\\\"incentiveVideo\\\":{\\\"source\\\":\\\"TRADPLUS\\\""));
        page.call("showRewardVideoAd", "{}");
        assertEquals("page <- mgamesdk.callbacks.onAdResultSuccess(0);", expect("page <- mgamesdk.callbacks.onAd"));
        page.call("adreport", "{}");
        page.call("showBannerAd", "{}");
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(1, banner.getChildCount());
        page.call("hideBannerAd", "{}");
        assertEquals(0, banner.getChildCount());
        page.call("showImageInteractionAd", "{}");
        page.run(1000, true);
        List<String> requests = Files.readAllLines(StandInProcess.serverLog().toPath());
        assertTrue(requests.stream().anyMatch(r -> r.contains("videocomplete")));
    }

    @Test
    public void adsWithoutTheirConfigAreToldNone() throws Exception {
        YYH5SDKApp.APPID = ""; // the ad server has no config for it
        page.launch();
        page.run(3000, false);
        // Asked before the ad config has answered, getHasAdsParams gives an empty object; after 3
        // s with no config, a rewarded video must fail with code 1.
        page.call("getHasAdsParams", "{}"); // before the answer
        assertEquals("page <- mgamesdk.callbacks.adsIds('{}');", expect("page <- mgamesdk.callbacks.adsIds"));
        page.run(3000, true);
        page.call("showRewardVideoAd", "{}");
        assertEquals("page <- mgamesdk.callbacks.onAdResultFailure(1);", expect("page <- mgamesdk.callbacks.onAd"));
    }

    @Test
    public void networkBackReloadsThePage() throws Exception {
        open();
        // Network lost and then back must make the page reload.
        page.net(false);
        page.net(true);
        assertEquals("page reload", expect("page reload"));
    }

    @Test
    public void backQuits() throws Exception {
        open();
        // Back on the game page must finish the game activity.
        page.back();
        assertTrue(game().isFinishing());
    }
}
