/*
 * Stand-in for the MoPub AdMob adapter (not served by any registry): the mediation settings keep
 * the npa extras they are given, for the adapter's later ad requests.
 */
package com.mopub.mobileads;

import android.os.Bundle;

public class GooglePlayServicesInterstitial {
    private static Bundle npaExtras = new Bundle();

    public static class GooglePlayServicesMediationSettings {
        public GooglePlayServicesMediationSettings(Bundle bundle) {
            npaExtras = new Bundle();
            npaExtras.putString("npa", bundle.getString("npa"));
        }
    }
}
