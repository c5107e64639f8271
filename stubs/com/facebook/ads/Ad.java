package com.facebook.ads;

/**
 * Stand-in of the Facebook Audience Network SDK (not served here): an ad.
 */
public interface Ad {
}
