package com.duowan.yyh5new.ads;

/**
 * Each implementation serves one ad source, registered in AdsManager under its source key.
 */
public interface IAds {

    /*初始化广告，获取广告id*/
    void initAds();

    /*显示广告*/
    void showBanner();

    /*隐藏banner广告*/
    void hideBanner();

    /*显示广告*/
    void showInsert();

    /*显示广告，对应激励视频*/
    void showReward();

    /*释放广告*/
    void release();

    /**
     * Reached through AdsManager.reportAds on the last selected source.
     */
    void reportAds();
}
