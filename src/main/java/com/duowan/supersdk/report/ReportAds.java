/*
 * Builds the JSON extra string for ad events and sends it through Report.reportAD, which does the
 * initialization check and the sending. Each extra holds the placement type name that ADTYPE
 * selects, plus the placement id and place code, and result reports also hold a message.
 */
package com.duowan.supersdk.report;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportAds {
    /**
     * Ordered to match ADTYPE.index; for example, REWARD (3) maps to "showRewardVideoAd".
     */
    private static String[] types = {"showBannerAd", "showImageInteractionAd", "showVideoInteractionAd", "showRewardVideoAd"};
    public enum ADTYPE {
        BANNER(0),
        IMAGE(1),
        VIDEO(2),
        REWARD(3);
        int index;
        ADTYPE(int i) {
            index = i;
        }
    }
    /**
     * If put throws a JSONException, it is caught and printed, and whatever keys were already
     * added are still returned as the string.
     */
    private static String getExtra(ADTYPE type, String pid, String advertPlaceCode){
        JSONObject object = new JSONObject();
        try {
            object.put("placementtype", types[type.index]);
            object.put("placementid", pid);
            object.put("advertPlaceCode", advertPlaceCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }
    public static final String SHOW_AD = "showad";
    public static final String AD_SHOW = "adshow";
    public static final String AD_CLICK = "adclick";
    public static final String AD_CLOSE = "adclose";
    public static final String AD_EXPOSE = "adexpose";
    public static final String VIDEO_COMPLETE = "videocomplete";
    /**
     * Private because only repordAdsResult sends this event, so result reports always carry this
     * name.
     */
    private static final String SHOW_AD_RESULT = "showadresult";
    public static void repordAds(String event, ADTYPE adType, String id, String advertPlaceCode) {
        Report.reportAD(event, null, getExtra(adType, id, advertPlaceCode));
    }

    /**
     * The message goes under the key "meassage", spelled exactly like that, and anything reading
     * these extras must use the same spelling.
     */
    private static String getExtra(ADTYPE adType, String id, String advertPlaceCode, String message){
        JSONObject object = new JSONObject();
        try {
            object.put("placementtype", types[adType.index]);
            object.put("placementid", id);
            object.put("advertPlaceCode", advertPlaceCode);
            object.put("meassage", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * The result is passed as the data argument and not placed inside the JSON extra.
     */
    public static void repordAdsResult(ADTYPE adType, String id, String advertPlaceCode, String result, String message) {
        Report.reportAD(SHOW_AD_RESULT, result, getExtra(adType, id, advertPlaceCode, message));
    }
}
