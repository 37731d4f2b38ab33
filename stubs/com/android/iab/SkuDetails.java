/*
 * Stand-in for the Google Play billing helper classes (com.android.iab, not served by any
 * registry). Skeleton: members that LBGoogleIabUtils calls.
 */
package com.android.iab;

public class SkuDetails {
    public String getTitle() {
        return null;
    }

    public String getDescription() {
        return null;
    }

    public long getPriceAmountMicros() {
        return 0;
    }

    public String getPrice() {
        return null;
    }

    public String getPriceCurrencyCode() {
        return null;
    }
}
