/*
 * Builds the ad-configuration JSON string from the promote flag, the orientation, and banner,
 * interstitial and rewarded-video objects. These three share one source, but each carries its own
 * placementId.
 */
package com.duowan.yyh5new.ads;

import org.json.JSONException;
import org.json.JSONObject;

public class AdBean {

    /*
    * 生成广告配置JSON，banner、插屏、激励视频共用同一个广告来源
    * */
    public static String getParams(int openPromote, int oriention,
                                   String source, String bannerId,
                                   String insertId, String videoId) {
        JSONObject json = new JSONObject();
        try {
            json.put("openPromote", openPromote);
            json.put("oriention", oriention);
            json.put("banner", getChildJson(source, bannerId));
            json.put("insertPic", getChildJson(source, insertId));
            json.put("incentiveVideo", getChildJson(source, videoId));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Child object shape shared by all three ad types.
     */
    private static JSONObject getChildJson(String source, String id) {
        JSONObject json = new JSONObject();
        try {
            json.put("source", source);
            json.put("placementId", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

}
