/*
 * Wraps TradPlus banner, interstitial and rewarded-video placements behind IAds. The constructor
 * keeps only the placement ids whose source is "TRADPLUS". initAds must run before any show or
 * hide call, because it looks up the banner view and creates the interstitial and reward objects.
 * Reward callbacks share rewardHasFinish, mRewardShowing and reloadCount to decide whether the
 * listener hears success, failed("1") or failed("2"). Each reward outcome is also reported through
 * ReportAds.
 */
package com.duowan.yyh5new.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.duowan.supersdk.report.ReportAds;
import com.duowan.yyh5new.R;
import com.tradplus.ads.mobileads.TradPlusErrorCode;
import com.tradplus.ads.mobileads.TradPlusInterstitial;
import com.tradplus.ads.mobileads.TradPlusInterstitialExt;
import com.tradplus.ads.mobileads.TradPlusView;
import com.tradplus.ads.network.OnAllInterstatitialLoadedStatusListener;

public class TraplusAd implements IAds, OnAllInterstatitialLoadedStatusListener {
    private Activity mActivity;

    private AdResultListener mListener;
    private String mbannerId = "";
    private String minsertId = "";
    private String mrewardId = "";

    /**
     * Set true only by onInterstitialRewarded and cleared on each successful reward load; a
     * dismiss while it is still false reports failure "2".
     */
    private boolean rewardHasFinish = false;
    /**
     * True from onInterstitialShown until onInterstitialDismissed, so load failures during
     * playback don't reach the listener as failed("1").
     */
    private boolean mRewardShowing = false;
    TradPlusView mTradPlusView;
    TradPlusInterstitialExt mInsertTradplus;
    TradPlusInterstitialExt mRewardTradplus;
    /**
     * Counts reward reloads from the load-status listener; capped at 3 and reset to 0 when a
     * reward ad loads.
     */
    private int reloadCount = 0;

    /**
     * An id stays "" when its slot is null or its source isn't "TRADPLUS"; an empty insert or
     * reward id means that ad object is never created.
     */
    public TraplusAd(Activity activity, AdsInfo.DataBean dataBean, AdResultListener listener) {
        mActivity = activity;
        mListener = listener;
        if (dataBean != null) {
            if (null != dataBean.getBanner()) {
                if (dataBean.getBanner().getSource().equals("TRADPLUS")) {
                    mbannerId = dataBean.getBanner().getPlacementId();
                }
            }
            if (null != dataBean.getInsertPic()) {
                if (dataBean.getInsertPic().getSource().equals("TRADPLUS")) {
                    minsertId = dataBean.getInsertPic().getPlacementId();
                }
            }
            if (null != dataBean.getIncentiveVideo()) {
                if (dataBean.getIncentiveVideo().getSource().equals("TRADPLUS")) {

                    mrewardId = dataBean.getIncentiveVideo().getPlacementId();
                }
            }
        }
    }

    public void initAds() {
        // findViewById searches the activity's current layout, so the content view holding
        // R.id.BannerView must already be set.
        mTradPlusView = mActivity.findViewById(R.id.BannerView);
        initAndLoadBannerAd();
        initAndLoadInsertAd();
        initAndLoadRewardAd();
    }

    private void initAndLoadBannerAd() {
        // Unlike the insert and reward ads, the banner is configured and loaded without checking
        // for an empty id.
        mTradPlusView.setAdUnitId(mbannerId);// 必要参数，此处必须设置，否则无法请求广告
        mTradPlusView.setAdViewListener(new TradPlusView.FSAdViewListener() {
            @Override
            public void onAdViewLoaded(TradPlusView tradPlusView) {
                Log.e("yygame", "onLoadStatus: ");
            }

            @Override
            public void onAdViewFailed(TradPlusView tradPlusView, TradPlusErrorCode tradPlusErrorCode) {
                Log.e("yygame", "onAdViewFailed  mTradPlusView: " + tradPlusErrorCode);
            }

            @Override
            public void onAdViewClicked(TradPlusView tradPlusView) {
                Log.e("yygame", "onAdViewClicked: ");
            }

            @Override
            public void onAdViewExpanded(TradPlusView tradPlusView) {
                Log.e("yygame", "onAdViewExpanded: ");
            }

            @Override
            public void onAdViewCollapsed(TradPlusView tradPlusView) {
                Log.e("yygame", "onAdViewCollapsed: ");
            }

            @Override
            public void onAdsSourceLoaded(Object o) {
                Log.e("yygame", "onAdsSourceLoaded: ");
            }

        });

        mTradPlusView.loadAd();// 发起请求

    }

    private void initAndLoadInsertAd() {
//        插页广告：
        if (!TextUtils.isEmpty(minsertId)) {
            mInsertTradplus = new TradPlusInterstitialExt(mActivity, minsertId, true);// 参数1：activity必填，参数2：广告位id必填，参数3：固定值Boolean.TRUE
            mInsertTradplus.loadConfig();
            mInsertTradplus.setInterstitialAdListener(new TradPlusInterstitial.InterstitialAdListener() {

                @Override
                public void onInterstitialLoaded(TradPlusInterstitial tradPlusInterstitial) {
                    Log.e("yygame", "onInterstitialLoaded: ");

                }

                @Override
                public void onInterstitialLoad(TradPlusInterstitial tradPlusInterstitial) {

                }

                @Override
                public void onInterstitialFailed(TradPlusInterstitial tradPlusInterstitial, TradPlusErrorCode tradPlusErrorCode) {
                    Log.e("yygame", "onInterstitialFailed  mInsertTradplus: " + tradPlusErrorCode);
                }

                @Override
                public void onInterstitialShown(TradPlusInterstitial tradPlusInterstitial) {
                    Log.e("yygame", "onInterstitialShown: ");
                }

                @Override
                public void onInterstitialClicked(TradPlusInterstitial tradPlusInterstitial) {
                    Log.e("yygame", "onInterstitialClicked: ");
                }

                @Override
                public void onInterstitialDismissed(TradPlusInterstitial tradPlusInterstitial) {
                    Log.e("yygame", "onInterstitialDismissed: ");
                }

                @Override
                public void onInterstitialRewarded(TradPlusInterstitial tradPlusInterstitial, String currencyName, int amount) {
                    Log.e("yygame", "onInterstitialRewarded: ");
                }

            });
            // Each status with a non-null ad source triggers another insert load, with no retry
            // count, unlike the reward listener.
            mInsertTradplus.setOnAllInterstatitialLoadedStatusListener(new OnAllInterstatitialLoadedStatusListener() {
                @Override
                public void onLoadStatus(boolean adsourceisNull, String errorCode) {
                    Log.d("yygame" ,"onLoadStatus: ");
                    if ( !adsourceisNull ) {
                        mInsertTradplus.load();// 发起请求

                    }
                }
            });
            mInsertTradplus.load();// 发起请求
        }
    }

    /**
     * Does nothing when no reward id was configured, which leaves mRewardTradplus null for
     * showReward, reportAds and onLoadStatus.
     */
    private void initAndLoadRewardAd() {//激励广告
        if (!TextUtils.isEmpty(mrewardId)) {
            mRewardTradplus = new TradPlusInterstitialExt(mActivity, mrewardId, true);// 参数1：activity必填，参数2：广告位id必填，参数3：固定值Boolean.TRUE
            mRewardTradplus.loadConfig();
            mRewardTradplus.setInterstitialAdListener(new TradPlusInterstitial.InterstitialAdListener() {

                @Override
                public void onInterstitialLoaded(TradPlusInterstitial tradPlusInterstitial) {
                    Log.d("yygame", "onInterstitialLoaded: ");
                    // A fresh ad is ready, so clear the completion flag and the retry counter for
                    // the next playback.
                    rewardHasFinish = false;
                    reloadCount = 0;
                }

                @Override
                public void onInterstitialFailed(TradPlusInterstitial tradPlusInterstitial, TradPlusErrorCode tradPlusErrorCode) {
                    Log.d("yygame", "onInterstitialFailed  mRewardTradplus: " + tradPlusErrorCode);
                    try {
                        // Result "1" is reported on every failure, but the listener hears it only
                        // before completion and outside playback; a failure while showing is
                        // reported but not forwarded.
                        ReportAds.repordAdsResult(ReportAds.ADTYPE.REWARD, mrewardId, "", "1", "激励视频展示失败" + tradPlusErrorCode.getErrormessage());
                        if (!rewardHasFinish && !mRewardShowing && mListener != null) {
                            mListener.failed("1");
                        }
                    } catch (Exception e) {
                        // If reporting or the listener throws, the user gets a load-failed toast
                        // instead.
                        Toast.makeText(mActivity, mActivity.getResources().getString(R.string.adLoadFailed), Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onInterstitialLoad(TradPlusInterstitial tradPlusInterstitial) {
                }

                @Override
                public void onInterstitialShown(TradPlusInterstitial tradPlusInterstitial) {
                    Log.d("yygame", "onInterstitialShown: ");
                    mRewardShowing = true;

                }

                @Override
                public void onInterstitialClicked(TradPlusInterstitial tradPlusInterstitial) {
                    Log.d("yygame", "onInterstitialClicked: ");
                    ReportAds.repordAds("adclick", ReportAds.ADTYPE.REWARD, mrewardId, "");
                }

                @Override
                public void onInterstitialDismissed(TradPlusInterstitial tradPlusInterstitial) {
                    Log.d("yygame", "onInterstitialDismissed: ");
                    mRewardShowing = false;
                    ReportAds.repordAds("adclose", ReportAds.ADTYPE.REWARD, mrewardId, "");
                    // A dismiss with no prior onInterstitialRewarded means the video was not
                    // watched to the end, so result "2" goes to the report and the listener.
                    if (!rewardHasFinish) {
                        ReportAds.repordAdsResult(ReportAds.ADTYPE.REWARD, mrewardId, "", "2", "激励视频⾛告未正常播放：播放失败、播放中途退出");
                        mListener.failed("2");

                    }
                }

                @Override
                public void onInterstitialRewarded(TradPlusInterstitial tradPlusInterstitial, String currencyName, int amount) {
                    Log.d("yygame", "onInterstitialRewarded: ");
                    ReportAds.repordAds("videocomplete", ReportAds.ADTYPE.REWARD, mrewardId, "");
                    ReportAds.repordAdsResult(ReportAds.ADTYPE.REWARD, mrewardId, "", "0", "激励视频播放完成");
                    // Set before success so the dismiss that follows doesn't report failure "2".
                    rewardHasFinish = true;
                    mListener.success();
                }
            });
            mRewardTradplus.setOnAllInterstatitialLoadedStatusListener(new OnAllInterstatitialLoadedStatusListener() {
                @Override
                public void onLoadStatus(boolean adsourceisNull, String errorCode) {

                    // 加载失败时最多重试3次
                    if (!adsourceisNull && reloadCount < 3) {
                        Log.d("yygame", "mRewardTradplusonLoadStatus: " + reloadCount);
                        mRewardTradplus.load();// 发起请求
                        reloadCount++;
                    }
                }
            });
            // Initial request; later requests come from the load-status listener.
            mRewardTradplus.load();// 发起请求
        }
    }

    public void showBanner() {
//        banner广告：BannerView为布局中的广告view
        mTradPlusView.setVisibility(View.VISIBLE);
        // hideBanner removes the child views, so zero children means no ad is present and a new
        // one is requested; otherwise the view is only made visible.
        if (mTradPlusView.getChildCount() == 0) {
            mTradPlusView.loadAd();// hideBanner移除了广告，重新请求
        }
    }

    public void hideBanner() {
        // Only the child views are removed; the view's visibility is left unchanged.
        mTradPlusView.removeAllViews();// 隐藏
    }

    public void showInsert() {
        // Needs a configured insert id and a prior initAds; otherwise mInsertTradplus is null.
        mInsertTradplus.show();
    }

    public void showReward() {
        // show is posted to the UI thread, so this method can be called from any thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRewardTradplus.show();
            }
        });
    }

    public void reportAds() {
        Log.d("yygame", "tradplus reportAds ");

        if (mRewardTradplus != null) {
            mRewardTradplus.entryAdScenario();
        }
    }

    public void release() {

    }

    @Override
    public void onLoadStatus(boolean isNull, String msg) {
        if (!isNull) {
            mRewardTradplus.load();
            mInsertTradplus.load();
        }
    }
}
