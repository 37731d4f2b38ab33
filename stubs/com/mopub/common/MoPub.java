/*
 * Stand-in for the MoPub SDK (not served by any registry): initializeSdk makes the personal info
 * manager (null until then), readies rewarded videos for the activity and posts
 * onInitializationFinished on the main thread. The lifecycle calls have nothing to do here.
 */
package com.mopub.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubRewardedVideos;

public class MoPub {
    private static PersonalInfoManager personalInfoManager = null;

    public static void initializeSdk(final Context context, SdkConfiguration configuration, final SdkInitializationListener listener) {
        personalInfoManager = null;
        MoPubRewardedVideos.init(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                personalInfoManager = new PersonalInfoManager(context);
                if (listener != null) {
                    listener.onInitializationFinished();
                }
            }
        });
    }

    public static PersonalInfoManager getPersonalInformationManager() {
        return personalInfoManager;
    }

    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }
}
