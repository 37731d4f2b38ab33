/*
 * Stand-in for the Google Play billing helper classes (com.android.iab, not served by any
 * registry). Skeleton: members that LBGoogleIabUtils calls.
 */
package com.android.iab;

import java.util.ArrayList;
import java.util.List;

public class Inventory {
    public List<String> getAllSku() {
        return new ArrayList<>();
    }

    public SkuDetails getSkuDetails(String sku) {
        return null;
    }

    public List<String> getAllOwnedSkus() {
        return new ArrayList<>();
    }

    public Purchase getPurchase(String sku) {
        return null;
    }
}
