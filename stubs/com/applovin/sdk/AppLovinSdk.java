/*
 * Stand-in for the AppLovin SDK (not served by any registry). Skeleton: members that LBMopubUtils calls.
 */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    public static void initializeSdk(Context context) {
    }
}
