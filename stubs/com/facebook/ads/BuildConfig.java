package com.facebook.ads;

/**
 * Stand-in of the Facebook Audience Network SDK (not served here): the SDK's build.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
