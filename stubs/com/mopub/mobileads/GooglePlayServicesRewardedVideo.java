/*
 * Stand-in for the MoPub AdMob adapter (not served by any registry). Skeleton: members that LBMopubUtils calls.
 */
package com.mopub.mobileads;

import android.os.Bundle;

public class GooglePlayServicesRewardedVideo {
    public static class GooglePlayServicesMediationSettings {
        public GooglePlayServicesMediationSettings(Bundle bundle) {
        }
    }
}
