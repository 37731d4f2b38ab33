/*
 * Stand-in for the MoPub SDK (not served by any registry): why an ad failed.
 */
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_CONNECTION,
    VIDEO_NOT_AVAILABLE
}
