package com.facebook.ads;

/**
 * Stand-in of the Facebook Audience Network SDK (not served here): told of a rewarded video's load, play and server-side reward.
 */
public interface S2SRewardedVideoAdListener {
    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);

    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();

    void onRewardServerFailed();

    void onRewardServerSuccess();
}
