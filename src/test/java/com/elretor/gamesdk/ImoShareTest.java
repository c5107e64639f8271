/*
 * These tests run the share flow end to end. Each ShareMessageToIMO.Req goes through ImoInstance,
 * PartnerApp answers it on the game activity, and the outcome reaches the rule's listener.
 * shareReq builds a request with a fixed openId and title, and ImoRulesTest and ImoInstanceTest
 * build their share requests with it as well.
 */
package com.elretor.gamesdk;

import static com.elretor.gamesdk.ImoSdkRule.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.elretor.gamesdk.instance.ImoInstance;
import com.elretor.gamesdk.share.base.model.IMOMediaMessage;
import com.elretor.gamesdk.share.base.model.ShareMessageToIMO;
import com.elretor.gamesdk.share.business.model.IMODeepLinkObject;
import com.elretor.gamesdk.share.business.model.IMOImageObject;
import com.elretor.gamesdk.share.business.model.IMOLinkWithGroupInfoObject;
import com.elretor.gamesdk.share.business.model.IMOWebPageObject;
import com.elretor.gamesdk.share.ui.ImoSdkShareBackActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import standin.PartnerApp;

/** Share to the partner app, ending in the share response. */
@RunWith(RobolectricTestRunner.class)
public class ImoShareTest {

    @Rule
    public final ImoSdkRule sdk = new ImoSdkRule();

    /**
     * Every request it builds carries openId "b3BlbklkOQ==" and title "Rank", which the response
     * and round-trip assertions compare against.
     */
    static ShareMessageToIMO.Req shareReq(IMOMediaMessage.IMediaObject media, ShareMessageToIMO.Target target) {
        IMOMediaMessage message = new IMOMediaMessage();
        message.setMediaObject(media);
        message.setTitle("Rank");
        ShareMessageToIMO.Req req = new ShareMessageToIMO.Req();
        req.setOpenId("b3BlbklkOQ==");
        req.setMessage(message);
        req.setTarget(target);
        return req;
    }

    @Test
    public void eachKindOfShareEndsInTheShareResponse() throws Exception {
        PartnerApp partner = new PartnerApp("com.elretor.android.imoim", "u42").install(true);
        // a reply to a share of an earlier process of the app finds no share waiting: no later share takes it
        Robolectric.buildActivity(ImoSdkShareBackActivity.class, new Intent(sdk.app, ImoSdkShareBackActivity.class)
                .putExtra("_imo_api_common_type", 1).putExtra("_imo_api_base_resp_error_code", -304)).setup();
        IMOImageObject image = new IMOImageObject();
        image.setImageData(new byte[] {1, 2, 3});
        IMOWebPageObject page = new IMOWebPageObject();
        page.setLink("https://game.example/share");
        IMOLinkWithGroupInfoObject group = new IMOLinkWithGroupInfoObject();
        group.setLink("https://game.example/group/7");
        IMODeepLinkObject deepLink = new IMODeepLinkObject();
        deepLink.setDeeplink("yyh5://rank/7");
        // A group link goes only to channels, as ImoRulesTest requires, so the four media kinds
        // are paired with targets to keep every request valid.
        ShareMessageToIMO.Target channels = new ShareMessageToIMO.Target.Channels(new String[] {"bigGroup", "group"});
        ShareMessageToIMO.Target user = new ShareMessageToIMO.Target.User(Collections.singleton("friend1"));

        for (ShareMessageToIMO.Req req : new ShareMessageToIMO.Req[] {shareReq(image, channels),
                shareReq(page, user), shareReq(group, channels), shareReq(deepLink, user)}) {
            ImoInstance.INSTANCE.sendReq(sdk.game, req);
            idle();
            // An answer code of 0 is success. Each share is answered before the next is sent, so
            // every answer matches one waiting share.
            assertTrue(partner.answerShare(sdk.game, 0));
            idle();
        }
        ImoInstance.INSTANCE.sendReq(sdk.game, shareReq(page, channels));
        idle();
        // A -304 answer is reported as a type 1 failure with SHARE_NO_SUPPORTED_CHANNEL, not as a
        // response.
        assertTrue(partner.answerShare(sdk.game, -304));
        idle();

        assertEquals(5, sdk.results.size());
        // Only the first four results are responses, and each carries back the request's openId.
        for (int i = 0; i < 4; i++) {
            ShareMessageToIMO.Resp resp = (ShareMessageToIMO.Resp) sdk.results.get(i);
            assertEquals(0, resp.getErrCode());
            assertEquals("b3BlbklkOQ==", resp.getOpenId());
        }
        assertEquals("1:SHARE_NO_SUPPORTED_CHANNEL", sdk.results.get(4));
    }
}
