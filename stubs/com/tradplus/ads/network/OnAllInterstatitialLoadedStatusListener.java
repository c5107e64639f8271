package com.tradplus.ads.network;

/**
 * Stand-in of the TradPlus ad SDK (not served here): told when every ad source of a placement failed to load.
 */
public interface OnAllInterstatitialLoadedStatusListener {
    void onLoadStatus(boolean adsourceisNull, String errorCode);
}
