/*
 * Stand-in for the MoPub SDK (not served by any registry). Interface that LBMopubUtils implements.
 */
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
