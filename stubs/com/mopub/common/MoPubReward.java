/*
 * Stand-in for the MoPub SDK (not served by any registry). Skeleton: members that LBMopubUtils calls.
 */
package com.mopub.common;

public class MoPubReward {
    public boolean isSuccessful() {
        return false;
    }

    public int getAmount() {
        return 0;
    }
}
