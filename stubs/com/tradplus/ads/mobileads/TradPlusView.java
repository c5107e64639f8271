/*
 * loadAd() fills the view with a plain grey block 50dp high for any non-empty ad unit id, without
 * the network; the real SDK requests a banner from its ad sources.
 */
package com.tradplus.ads.mobileads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in of the TradPlus ad SDK (not served here): a banner view a layout holds. loadAd() puts a plain banner in
 * it and tells the listener on the main thread.
 */
public class TradPlusView extends FrameLayout {
    private String adUnitId;
    private FSAdViewListener listener;

    public TradPlusView(Context context) {
        super(context);
    }

    public TradPlusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdViewListener(FSAdViewListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adUnitId == null || adUnitId.isEmpty()) {
                    listener.onAdViewFailed(TradPlusView.this, TradPlusErrorCode.NETWORK_NO_FILL);
                    return;
                }
                View banner = new View(getContext());
                banner.setBackgroundColor(Color.LTGRAY);
                addView(banner, new LayoutParams(LayoutParams.MATCH_PARENT,
                        (int) (50 * getResources().getDisplayMetrics().density)));
                listener.onAdsSourceLoaded(adUnitId);
                listener.onAdViewLoaded(TradPlusView.this);
            }
        });
    }

    public interface FSAdViewListener {
        void onAdViewLoaded(TradPlusView view);

        void onAdViewFailed(TradPlusView view, TradPlusErrorCode errorCode);

        void onAdViewClicked(TradPlusView view);

        void onAdViewExpanded(TradPlusView view);

        void onAdViewCollapsed(TradPlusView view);

        void onAdsSourceLoaded(Object source);
    }
}
