/*
 * Serves rewarded video through the Facebook Audience Network SDK; the banner, interstitial and
 * report calls of IAds do nothing here. The constructor takes the placement id from the config
 * only when its rewarded-video source is FACEBOOK. initAds starts the SDK and loads a first ad
 * once the SDK reports it is initialized. showReward plays a loaded ad, or starts a reload and
 * reports failed("1"). The shared listener reports each outcome through ReportAds and the
 * AdResultListener, and requests a new ad after each completion or close.
 */
package com.duowan.yyh5new.ads;

import android.app.Activity;
import android.util.Log;

import com.duowan.supersdk.report.ReportAds;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.BuildConfig;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.S2SRewardedVideoAdListener;

public class FacebookAd implements IAds {
    public static final String TAG = "FacebookAd[false]";
    private Activity activity;
    private AdResultListener listener;

    private RewardedVideoAd rewardedVideoAd;
    /**
     * Lets onRewardedVideoClosed tell a finished view from an early exit within one show.
     */
    private boolean rewardHasFinish = false;
    /**
     * Stays null when the config names another source or has no rewarded-video section.
     */
    private String mrewardId;

    @Override
    public void reportAds() {

    }

    @Override
    public void showBanner() {

    }

    @Override
    public void hideBanner() {

    }

    @Override
    public void showInsert() {

    }

    public FacebookAd(Activity activity, AdsInfo.DataBean bean, AdResultListener listener) {
        this.activity = activity;
        this.listener = listener;
        if (bean != null && bean.getIncentiveVideo() !=null
                && bean.getIncentiveVideo().getSource().equals("FACEBOOK")) {
            mrewardId = bean.getIncentiveVideo().getPlacementId().trim();
        }
    }

    private void loadRewardVideoAd(){
        // The previous instance is destroyed first, so only one ad object is live, and its
        // callbacks are the only ones onError and onAdLoaded accept.
        if (rewardedVideoAd != null){
            rewardedVideoAd.destroy();
            rewardedVideoAd = null;
        }

        rewardedVideoAd = new RewardedVideoAd(activity, mrewardId);
        // s2SRewardedVideoAdListener is declared below, but as a field initializer it is set
        // before any constructor body runs, so it is non-null here.
        RewardedVideoAd.RewardedVideoLoadAdConfig config = rewardedVideoAd.buildLoadAdConfig().
                withAdListener(s2SRewardedVideoAdListener).
                withFailOnCacheFailureEnabled(true).
                withRVChainEnabled(true).
                build();
        rewardedVideoAd.loadAd(config);
        Log.d(TAG, "正在加载Facebook广告...");
    }

    @Override
    public void initAds() {
        Log.d(TAG, "initAds: ");
        // When the SDK was already initialized, nothing loads here; the first load then comes from
        // the fallback branch of showReward.
        if (!AudienceNetworkAds.isInitialized(activity)) {
            if (BuildConfig.DEBUG) {
                AdSettings.turnOnSDKDebugger(activity);
            }
            AudienceNetworkAds
                    .buildInitSettings(activity)
                    .withInitListener(new AudienceNetworkAds.InitListener() {
                        @Override
                        public void onInitialized(AudienceNetworkAds.InitResult result) {
                            Log.d(TAG, "onInitialized: " + result.getMessage());
                            loadRewardVideoAd();
                        }
                    })
                    .initialize();
        }
    }

    @Override
    public void showReward() {
        // The showad event is reported before readiness is checked, so it is sent even when the ad
        // cannot be shown.
        ReportAds.repordAds("showad", ReportAds.ADTYPE.REWARD, mrewardId, "");
        if(rewardedVideoAd!=null && rewardedVideoAd.isAdLoaded() && !rewardedVideoAd.isAdInvalidated()) {
            rewardHasFinish = false;
            rewardedVideoAd.show();
        }else{
            // A miss fails at once rather than waiting for this load; the new load serves a later
            // call.
            loadRewardVideoAd();
            listener.failed("1");
        }
    }

    @Override
    public void release() {
        if(rewardedVideoAd!=null){
            rewardedVideoAd.destroy();
            rewardedVideoAd = null;
        }
    }

    private S2SRewardedVideoAdListener s2SRewardedVideoAdListener = new S2SRewardedVideoAdListener(){

        @Override
        public void onRewardServerFailed() {
            Log.d(TAG,"Facebook广告服务失败");
        }
        @Override
        public void onRewardServerSuccess() {
            Log.i(TAG,"Facebook广告服务成功 ");
        }
        @Override
        public void onRewardedVideoCompleted() {
            Log.d(TAG,"Facebook广告播放完成");
            ReportAds.repordAds("videocomplete",ReportAds.ADTYPE.REWARD, mrewardId,"");
            ReportAds.repordAdsResult(ReportAds.ADTYPE.REWARD, mrewardId,"","0",
                    "激励视频播放完成");
            // Until the next show, closing no longer reports failure "2".
            rewardHasFinish = true;
            listener.success();
            //重新加载广告
            loadRewardVideoAd();
        }
        @Override
        public void onLoggingImpression(Ad ad) {
            Log.d(TAG, "onLoggingImpression: ");
        }
        @Override
        public void onRewardedVideoClosed() {
            Log.d(TAG, "onRewardedVideoClosed: ");
            //重新加载广告
            loadRewardVideoAd();
            ReportAds.repordAds("adclose",ReportAds.ADTYPE.REWARD, mrewardId,"");
            // If completion already fired during this show, no failure is reported; otherwise the
            // close counts as an early exit.
            if(!rewardHasFinish){
                ReportAds.repordAdsResult(ReportAds.ADTYPE.REWARD, mrewardId,"","2",
                        "激励视频\u2f34告未正常播放：播放失败、播放中途退出");
                listener.failed("2");
            }
        }


        @Override
        public void onError(Ad ad, AdError error){
            // Errors from an instance already replaced by loadRewardVideoAd are ignored. A failed
            // reload after a completion or close also calls failed("1") here, even with no show
            // pending.
            if (ad == rewardedVideoAd) {
                // Rewarded video ad failed to load
                Log.d(TAG, "onError: " + error.getErrorMessage());
                ReportAds.repordAdsResult(ReportAds.ADTYPE.REWARD, mrewardId,"","1",
                        "激励视频展示失败"  + error.getErrorMessage());
                listener.failed("1");
            }
        }
        @Override
        public void onAdLoaded(Ad ad){
            if (ad == rewardedVideoAd) {
                Log.i(TAG, "Facebook广告加载成功");
            }
        }
        @Override
        public void onAdClicked(Ad ad) {
            // Ad clicked callback
            Log.d(TAG,"Facebook广告点击");
            ReportAds.repordAds("adclick",ReportAds.ADTYPE.REWARD, mrewardId,"");

        }
    };

}
