/*
 * Stand-in for the Google Play billing helper classes (com.android.iab, not served by any
 * registry). Skeleton: members that LBGoogleIabUtils calls.
 */
package com.android.iab;

public class Purchase {
    public String getSku() {
        return null;
    }

    public String getDeveloperPayload() {
        return null;
    }

    public String getOriginalJson() {
        return null;
    }

    public String getSignature() {
        return null;
    }
}
