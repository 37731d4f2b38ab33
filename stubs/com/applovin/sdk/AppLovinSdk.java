/*
 * Stand-in for the AppLovin SDK (not served by any registry): initializeSdk only notes that the
 * SDK was started, for the application of the given context.
 */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    private static Context initializedFor = null;

    public static void initializeSdk(Context context) {
        initializedFor = context.getApplicationContext();
    }
}
