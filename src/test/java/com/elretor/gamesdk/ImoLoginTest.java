/*
 * These Robolectric tests cover login. A LoginReq sent through ImoInstance either starts
 * ImoSdkLoginActivity, which PartnerApp then answers as the partner app would, or shows an install
 * or update dialog when that app is missing or too old. Outcomes are read from the rule's listener
 * list, either as LoginResp objects or as "type:error" strings, where type 2 is login. The last
 * test drives LoginActivity directly with bind extras and reads its activity result codes 200, 401
 * and 402.
 */
package com.elretor.gamesdk;

import static com.elretor.gamesdk.ImoSdkRule.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.elretor.gamesdk.common.R;
import com.elretor.gamesdk.instance.ImoInstance;
import com.elretor.gamesdk.login.activity.LoginActivity;
import com.elretor.gamesdk.login.data.LoginReq;
import com.elretor.gamesdk.login.data.LoginResp;
import com.elretor.gamesdk.login.ui.ImoSdkLoginActivity;
import com.elretor.gamesdk.login.util.ImoSsoUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.PartnerApp;

/** Sign-in through the partner app, the partner app missing or old, LoginActivity. */
@RunWith(RobolectricTestRunner.class)
public class ImoLoginTest {

    @Rule
    public final ImoSdkRule sdk = new ImoSdkRule();

    /** Sends a LoginReq as the adapter does; the started ImoSdkLoginActivity, or null. */
    private ImoSdkLoginActivity sendLogin(byte[] verifyCode) {
        LoginReq req = new LoginReq();
        req.setVerifyCode(verifyCode);
        ImoInstance.INSTANCE.sendReq(sdk.game, req);
        idle();
        // getNextStartedActivity takes the oldest intent the game activity started. When the SDK
        // showed a dialog instead, there is no intent, or it names another class, and the helper
        // returns null so callers can assert the dialog path.
        Intent started = shadowOf(sdk.game).getNextStartedActivity();
        if (started == null || !ImoSdkLoginActivity.class.getName().equals(started.getComponent().getClassName())) {
            return null;
        }
        // Building from the captured intent gives the sign-in screen exactly the extras the SDK
        // put there. setup runs create, start and resume.
        return Robolectric.buildActivity(ImoSdkLoginActivity.class, started).setup().get();
    }

    @Test
    public void loginEndsInTokenForTheChallenge() {
        // The beta package name is accepted as the partner app, just as the main one is in the
        // other tests.
        PartnerApp partner = new PartnerApp("com.elretor.android.imoimbeta", "u42").install(true);
        byte[] verifyCode = ImoSsoUtil.INSTANCE.newVerifyCode(256);
        assertEquals(256, verifyCode.length);
        ImoSdkLoginActivity activity = sendLogin(verifyCode);

        // An answer code of 0 is success. answerLogin returns true once it has delivered an answer
        // to the activity.
        assertTrue(partner.answerLogin(activity, 0));
        idle();

        assertTrue(activity.isFinishing());
        assertEquals(1, sdk.results.size());
        LoginResp resp = (LoginResp) sdk.results.get(0);
        assertEquals(0, resp.getErrCode());
        // The token is the partner user id, a dot, and getChallenge of the verify code. The
        // challenge is the Base64 SHA-256 that ImoRulesTest pins, so here it is "u42." followed by
        // that 44-character string.
        assertEquals("u42." + ImoSsoUtil.INSTANCE.getChallenge(verifyCode), resp.getToken());
        assertTrue(resp.checkArgs());
    }

    @Test
    public void answerThatReachesNoWaitingLoginIsNotTheNextLoginsResult() {
        PartnerApp partner = new PartnerApp("com.elretor.android.imoim", "u42").install(true);
        // the sign-in screen restored in a new process of the app: the partner app's answer finds no login waiting
        LoginReq earlier = new LoginReq();
        earlier.setVerifyCode(ImoSsoUtil.INSTANCE.newVerifyCode(64));
        Bundle request = new Bundle();
        earlier.toBundle(request);
        ImoSdkLoginActivity restored = Robolectric.buildActivity(ImoSdkLoginActivity.class,
                new Intent(sdk.app, ImoSdkLoginActivity.class).putExtras(request)).setup().get();
        // The answer must be dropped. The single result asserted below shows it neither reached
        // the listener nor was kept for the next login.
        assertTrue(partner.answerLogin(restored, 0));
        idle();

        byte[] verifyCode = ImoSsoUtil.INSTANCE.newVerifyCode(64);
        assertTrue(partner.answerLogin(sendLogin(verifyCode), 0));
        idle();
        assertEquals(1, sdk.results.size());
        assertEquals("u42." + ImoSsoUtil.INSTANCE.getChallenge(verifyCode), ((LoginResp) sdk.results.get(0)).getToken());
    }

    @Test
    public void cancelOrFailureInThePartnerAppFailsTheLogin() {
        PartnerApp partner = new PartnerApp("com.elretor.android.imoim", "u42").install(true);
        // PartnerApp.ERROR_CANCEL becomes COMM_CANCEL and -403 becomes LOGIN_AUTH_FAILED. Both are
        // reported as type 2 failures, in the order the logins were answered.
        partner.answerLogin(sendLogin(ImoSsoUtil.INSTANCE.newVerifyCode(64)), PartnerApp.ERROR_CANCEL);
        idle();
        partner.answerLogin(sendLogin(ImoSsoUtil.INSTANCE.newVerifyCode(64)), -403);
        idle();
        assertEquals("[2:COMM_CANCEL, 2:LOGIN_AUTH_FAILED]", sdk.results.toString());
    }

    @Test
    public void missingOrOldPartnerAppOffersTheStore() {
        // Each test starts with a new Application and no partner package installed, so login has
        // to take the install-dialog path.
        assertFalse(ImoInstance.INSTANCE.isImoAppInstalled());
        assertEquals(null, sendLogin(ImoSsoUtil.INSTANCE.newVerifyCode(64)));
        AlertDialog install = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(sdk.app.getString(R.string.imo_sdk_imo_install_tip), shadowOf(install).getMessage().toString());
        // The positive button opens the store app, whose package is com.android.vending, on a page
        // whose id query parameter is the partner package.
        install.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(sdk.game).getNextStartedActivity();
        assertEquals("com.android.vending", store.getPackage());
        assertEquals("com.elretor.android.imoim", store.getData().getQueryParameter("id"));

        // install(false) leaves the package installed but below the version the SDK needs, so
        // isImoAppInstalled is true and login offers the update dialog instead.
        new PartnerApp("com.elretor.android.imoim", "u42").install(false);
        assertTrue(ImoInstance.INSTANCE.isImoAppInstalled());
        assertEquals(null, sendLogin(ImoSsoUtil.INSTANCE.newVerifyCode(64)));
        assertEquals(sdk.app.getString(R.string.imo_sdk_imo_update_tip),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("[2:COMM_NOT_INSTALL_IMO, 2:COMM_IMO_TOO_LOW]", sdk.results.toString());
    }

    @Test
    public void loginActivityBindsThroughThePartnerApp() {
        Intent bind = new Intent(sdk.app, LoginActivity.class)
                .putExtra("key_type", "key_bind_imo")
                .putExtra(LoginReq.KEY_TO_IMO_CHALLENGE, "ch4llenge")
                .putExtra(LoginReq.KEY_TO_IMO_SCOPE, LoginReq.SCOPE);
        // With no partner app installed, LoginActivity finishes at once with result 402 and never
        // waits for an answer.
        LoginActivity noApp = Robolectric.buildActivity(LoginActivity.class, bind).setup().get();
        assertEquals(402, shadowOf(noApp).getResultCode());
        assertTrue(noApp.isFinishing());

        PartnerApp partner = new PartnerApp("com.elretor.android.imoim", "u7").install(true);
        LoginActivity bound = Robolectric.buildActivity(LoginActivity.class, bind).setup().get();
        // Here the challenge comes straight from the extras rather than from a verify code, so the
        // token is simply "u7." followed by "ch4llenge". The success result code is 200.
        assertTrue(partner.answerLogin(bound, 0));
        assertEquals(200, shadowOf(bound).getResultCode());
        assertEquals("u7.ch4llenge", shadowOf(bound).getResultIntent().getStringExtra(LoginResp.LOGIN_RES_TOKEN));

        LoginActivity canceled = Robolectric.buildActivity(LoginActivity.class, bind).setup().get();
        // A cancel finishes with 401 and no result intent, so callers get no token extra to read.
        assertTrue(partner.answerLogin(canceled, PartnerApp.ERROR_CANCEL));
        assertEquals(401, shadowOf(canceled).getResultCode());
        assertEquals(null, shadowOf(canceled).getResultIntent());
        assertTrue(canceled.isFinishing());
    }
}
