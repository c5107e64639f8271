package com.facebook.ads;

/**
 * Stand-in of the Facebook Audience Network SDK (not served here): why an ad failed.
 */
public class AdError {
    private final String errorMessage;

    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
