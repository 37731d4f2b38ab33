/*
 * Stand-in for the MoPub SDK (not served by any registry). The consent states.
 */
package com.mopub.common.privacy;

public enum ConsentStatus {
    UNKNOWN,
    EXPLICIT_YES,
    EXPLICIT_NO
}
