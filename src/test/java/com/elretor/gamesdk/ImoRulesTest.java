/*
 * These tests check the rules that login and share rest on, without any screen. They cover how the
 * challenge is derived, what LoginReq and ShareMessageToIMO.Req write into a bundle, and whether
 * that bundle survives a trip through a Parcel. They also check how partner-app error codes map to
 * ImoError and how ImoError maps to stat status strings. One test also sends an empty LoginReq
 * through ImoInstance to see its argument failure reach the listener.
 */
package com.elretor.gamesdk;

import static com.elretor.gamesdk.ImoSdkRule.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;

import com.elretor.gamesdk.common.data.BaseReq;
import com.elretor.gamesdk.common.data.ImoError;
import com.elretor.gamesdk.common.data.ReqExtra;
import com.elretor.gamesdk.common.stat.data.BaseStatBeanKt;
import com.elretor.gamesdk.instance.ImoInstance;
import com.elretor.gamesdk.login.data.LoginReq;
import com.elretor.gamesdk.login.util.ImoSsoUtil;
import com.elretor.gamesdk.share.base.model.ShareMessageToIMO;
import com.elretor.gamesdk.share.business.model.IMOImageObject;
import com.elretor.gamesdk.share.business.model.IMOLinkWithGroupInfoObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

/** The rules the jobs rest on: request bundles and their round trip, the challenge, error codes. */
@RunWith(RobolectricTestRunner.class)
public class ImoRulesTest {

    @Rule
    public final ImoSdkRule sdk = new ImoSdkRule();

    /** The bundle as the partner app receives it: written to a parcel and read back. */
    private static Bundle acrossProcesses(Bundle bundle) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeBundle(bundle);
            // writeBundle leaves the position at the end of the data, so it has to be rewound
            // before the bundle can be read back.
            parcel.setDataPosition(0);
            // The test's class loader lets readBundle rebuild any Parcelable values the request
            // put into the bundle.
            return parcel.readBundle(ImoRulesTest.class.getClassLoader());
        } finally {
            // Recycling in finally returns the parcel to the pool even when reading throws.
            parcel.recycle();
        }
    }

    @Test
    public void challengeIsBase64OfTheVerifiersSha256() {
        // Pins the challenge for the UTF-8 bytes of "abc". The tokens expected in ImoLoginTest
        // come from the same getChallenge, so changing how it hashes or encodes breaks both files.
        assertEquals("ungWv48Bz+pBQUDeXa4iI7ADYaOWF3qctBD/YfIAFa0=",
                ImoSsoUtil.INSTANCE.getChallenge("abc".getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void loginRequestBundleCarriesTheChallengeAndRoundTrips() {
        LoginReq req = new LoginReq();
        // A new request has no verify code, so checkArgs fails and toBundle reports false as well.
        assertFalse(req.checkArgs());
        assertFalse(req.toBundle(new Bundle()));
        req.setVerifyCode("abc".getBytes(StandardCharsets.UTF_8));
        req.setAppId("60001");
        ReqExtra extra = new ReqExtra();
        extra.setScene("login_scene");
        req.setExtra(extra);
        Bundle bundle = new Bundle();
        assertTrue(req.checkArgs());
        assertTrue(req.toBundle(bundle));

        Bundle received = acrossProcesses(bundle);
        // Type 2 marks a login, the same number as the "2:" prefix on login failures.
        assertEquals(2, received.getInt("_imo_api_common_type"));
        assertEquals("ungWv48Bz+pBQUDeXa4iI7ADYaOWF3qctBD/YfIAFa0=", received.getString(LoginReq.KEY_TO_IMO_CHALLENGE));
        assertEquals("60001", received.getString(LoginReq.KEY_TO_IMO_CLIENT_ID));
        assertEquals(LoginReq.SCOPE, received.getString(LoginReq.KEY_TO_IMO_SCOPE));
        assertEquals(LoginReq.Companion.getAUTH_ACTIONS(), received.getStringArrayList(LoginReq.KEY_TO_IMO_AUTH_ACTIONS));
        // The caller package was never set on the request, yet the bundle carries the app's own
        // package name.
        assertEquals(sdk.app.getPackageName(), received.getString(LoginReq.KEY_TO_IMO_CALLER_PACKAGE_NAME));

        // The transaction is added to the received bundle as a string, to check that fromBundle
        // reads it back.
        received.putString(BaseReq.IMO_API_BASE_REQ_TRANSACTION, "1700000000000");
        LoginReq back = new LoginReq();
        back.fromBundle(received);
        assertEquals("1700000000000", back.getTransaction());
        Bundle again = new Bundle();
        // Writing the read-back request again gives the same challenge, which shows the verifier
        // survives fromBundle.
        assertTrue(back.toBundle(again));
        assertEquals(bundle.getString(LoginReq.KEY_TO_IMO_CHALLENGE), again.getString(LoginReq.KEY_TO_IMO_CHALLENGE));
        assertEquals("60001", back.getAppId());
        assertEquals("login_scene", back.getExtra().getScene());
        assertEquals(sdk.app.getPackageName(), back.getPackageName());
    }

    @Test
    public void shareRequestBundleRoundTripsMediaAndTarget() {
        IMOImageObject image = new IMOImageObject();
        image.setImageData(new byte[] {7, 8, 9});
        image.setStoryUrl("https://game.example/story");
        ShareMessageToIMO.Req req = ImoShareTest.shareReq(image,
                new ShareMessageToIMO.Target.User(Collections.singleton("friend1")));
        // The activity name set here must come back unchanged after the parcel trip.
        req.setActivityName("com.elretor.gamesdk.share.ui.ImoSdkShareBackActivity");
        Bundle bundle = new Bundle();
        assertTrue(req.toBundle(bundle));

        ShareMessageToIMO.Req back = new ShareMessageToIMO.Req();
        back.fromBundle(acrossProcesses(bundle));
        assertTrue(back.checkArgs());
        assertEquals("b3BlbklkOQ==", back.getOpenId());
        assertEquals("com.elretor.gamesdk.share.ui.ImoSdkShareBackActivity", back.getActivityName());
        assertEquals("Rank", back.getMessage().getTitle());
        IMOImageObject media = (IMOImageObject) back.getMessage().getMediaObject();
        assertTrue(Arrays.equals(new byte[] {7, 8, 9}, media.getImageData()));
        assertEquals("https://game.example/story", media.getStoryUrl());
        assertEquals(Collections.singleton("friend1"), ((ShareMessageToIMO.Target.User) back.getTarget()).getOpenIds());
        // Image media is written as media type 2.
        assertEquals(2, bundle.getInt(ShareMessageToIMO.IMO_API_SEND_MSG_TO_IMO_REQ_MEDIA_TYPE));

        // a group link goes to channels only
        ShareMessageToIMO.Req toUser = ImoShareTest.shareReq(new IMOLinkWithGroupInfoObject(),
                new ShareMessageToIMO.Target.User(Collections.singleton("friend1")));
        // The same kind of group link that ImoShareTest shares to channels fails checkArgs when
        // the target is a user.
        assertFalse(toUser.checkArgs());
    }

    @Test
    public void errorCodesMapToImoErrorAndStatus() {
        // Known codes map to their own error, for example -103 to COMM_CANCEL. An unknown code
        // such as -999 falls back to COMM_UNKNOWN.
        assertEquals(ImoError.COMM_CANCEL, ImoError.Companion.getErrorByCode(-103));
        assertEquals(ImoError.SHARE_NO_SUPPORTED_CHANNEL, ImoError.Companion.getErrorByCode(-304));
        assertEquals(ImoError.COMM_UNKNOWN, ImoError.Companion.getErrorByCode(-999));
        // These status strings are what the stat beans report. For example, ImoInstanceTest's
        // failed share reports status 4.
        assertEquals("2", BaseStatBeanKt.getStatusByImoError(ImoError.COMM_NOT_INSTALL_IMO));
        assertEquals("4", BaseStatBeanKt.getStatusByImoError(ImoError.COMM_BUNDLE_ERROR));
        assertEquals("5", BaseStatBeanKt.getStatusByImoError(ImoError.COMM_IMO_TOO_LOW));
        assertEquals("6", BaseStatBeanKt.getStatusByImoError(ImoError.COMM_CANCEL));

        // through ImoInstance: a request that fails its checks
        ImoInstance.INSTANCE.sendReq(sdk.game, new LoginReq());
        idle();
        // An empty LoginReq fails its checks, and the failure reaches the listener as a type 2
        // failure.
        assertEquals("[2:COMM_ARGS_ERROR]", sdk.results.toString());
    }
}
