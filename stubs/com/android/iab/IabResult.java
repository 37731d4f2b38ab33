/*
 * Stand-in for the Google Play billing helper classes (com.android.iab, not served by any
 * registry). Skeleton: members that LBGoogleIabUtils calls.
 */
package com.android.iab;

public class IabResult {
    public boolean isSuccess() {
        return false;
    }

    public boolean isFailure() {
        return true;
    }

    public int getResponse() {
        return 0;
    }
}
