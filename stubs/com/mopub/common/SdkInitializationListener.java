/*
 * Stand-in for the MoPub SDK (not served by any registry). Skeleton: members that LBMopubUtils calls.
 */
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
