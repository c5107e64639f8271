package com.tradplus.ads.mobileads;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in of the TradPlus ad SDK (not served here): the interstitial or rewarded ad of a placement in an activity.
 */
public class TradPlusInterstitialExt extends TradPlusInterstitial {

    public TradPlusInterstitialExt(Activity activity, String adUnitId, boolean autoLoad) {
        super(adUnitId, autoLoad);
    }

    /** the placement's config is built in */
    public void loadConfig() {
    }

    /** the user reached the ad's scene: logged */
    public void entryAdScenario() {
        Log.i("TradPlusStandIn", "entryAdScenario");
    }
}
