package com.tradplus.ads.mobileads;

/**
 * Stand-in of the TradPlus ad SDK (not served here): why an ad failed.
 */
public enum TradPlusErrorCode {
    NETWORK_NO_FILL("no ad to show");

    private final String errormessage;

    TradPlusErrorCode(String errormessage) {
        this.errormessage = errormessage;
    }

    public String getErrormessage() {
        return errormessage;
    }
}
