/*
 * load() succeeds for any non-empty ad unit id without contacting any network, and show() posts
 * shown, rewarded and dismissed at once with no screen; the real SDK fetches ads from its sources
 * and displays them.
 */
package com.tradplus.ads.mobileads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tradplus.ads.network.OnAllInterstatitialLoadedStatusListener;

/**
 * Stand-in of the TradPlus ad SDK (not served here): a full-screen ad of a placement. load() loads it (a placement
 * id is needed), show() plays it through (shown, rewarded, dismissed), each step told to the listener on the main
 * thread; an auto-loading ad loads again after it was dismissed.
 */
public class TradPlusInterstitial {
    private static final String TAG = "TradPlusStandIn";
    final Handler handler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final boolean autoLoad;
    private InterstitialAdListener listener;
    private OnAllInterstatitialLoadedStatusListener statusListener;
    private boolean loaded;

    TradPlusInterstitial(String adUnitId, boolean autoLoad) {
        this.adUnitId = adUnitId;
        this.autoLoad = autoLoad;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void setOnAllInterstatitialLoadedStatusListener(OnAllInterstatitialLoadedStatusListener listener) {
        this.statusListener = listener;
    }

    public void load() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "load " + adUnitId);
                if (adUnitId == null || adUnitId.isEmpty()) {
                    listener.onInterstitialFailed(TradPlusInterstitial.this, TradPlusErrorCode.NETWORK_NO_FILL);
                    if (statusListener != null) {
                        statusListener.onLoadStatus(true, TradPlusErrorCode.NETWORK_NO_FILL.name());
                    }
                    return;
                }
                loaded = true;
                listener.onInterstitialLoad(TradPlusInterstitial.this);
                listener.onInterstitialLoaded(TradPlusInterstitial.this);
            }
        });
    }

    public void show() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!loaded) {
                    listener.onInterstitialFailed(TradPlusInterstitial.this, TradPlusErrorCode.NETWORK_NO_FILL);
                    return;
                }
                Log.i(TAG, "show " + adUnitId);
                loaded = false;
                listener.onInterstitialShown(TradPlusInterstitial.this);
                listener.onInterstitialRewarded(TradPlusInterstitial.this, "reward", 1);
                listener.onInterstitialDismissed(TradPlusInterstitial.this);
                if (autoLoad) {
                    load();
                }
            }
        });
    }

    public interface InterstitialAdListener {
        void onInterstitialLoaded(TradPlusInterstitial interstitial);

        void onInterstitialLoad(TradPlusInterstitial interstitial);

        void onInterstitialFailed(TradPlusInterstitial interstitial, TradPlusErrorCode errorCode);

        void onInterstitialShown(TradPlusInterstitial interstitial);

        void onInterstitialClicked(TradPlusInterstitial interstitial);

        void onInterstitialDismissed(TradPlusInterstitial interstitial);

        void onInterstitialRewarded(TradPlusInterstitial interstitial, String currencyName, int amount);
    }
}
