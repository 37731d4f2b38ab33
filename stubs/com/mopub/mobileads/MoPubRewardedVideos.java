/*
 * Stand-in for the MoPub SDK's rewarded videos (not served by any registry). init (from
 * MoPub.initializeSdk) ties them to the activity. loadRewardedVideo posts the result: without a
 * network connection onRewardedVideoLoadFailure, else the video is ready and
 * onRewardedVideoLoadSuccess. showRewardedVideo uses it up: a full-screen placeholder dialog and
 * onRewardedVideoStarted; a tap on it is onRewardedVideoClicked; closing it earns the reward
 * (onRewardedVideoCompleted) and then onRewardedVideoClosed. Without a ready video it is
 * onRewardedVideoPlaybackError.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.mopub.common.MoPubReward;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MoPubRewardedVideos {
    /** What one watched video earns. */
    private static final int REWARD_AMOUNT = 1;

    private static Context context = null;
    private static MoPubRewardedVideoListener listener = null;
    private static final Set<String> loaded = new HashSet<>();

    public static void init(Context activity) {
        context = activity;
        listener = null;
        loaded.clear();
    }

    public static void setRewardedVideoListener(MoPubRewardedVideoListener listener) {
        MoPubRewardedVideos.listener = listener;
    }

    public static void loadRewardedVideo(final String adUnitId) {
        final Context loadContext = context;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (loadContext != context || listener == null) {
                    return;
                }
                if (!AdPlaceholder.canLoad(context)) {
                    listener.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.NO_CONNECTION);
                    return;
                }
                loaded.add(adUnitId);
                listener.onRewardedVideoLoadSuccess(adUnitId);
            }
        });
    }

    public static boolean hasRewardedVideo(String adUnitId) {
        return loaded.contains(adUnitId);
    }

    public static void showRewardedVideo(final String adUnitId) {
        if (!loaded.remove(adUnitId)) {
            if (listener != null) {
                listener.onRewardedVideoPlaybackError(adUnitId, MoPubErrorCode.VIDEO_NOT_AVAILABLE);
            }
            return;
        }
        final MoPubRewardedVideoListener shownTo = listener;
        AdPlaceholder.showFullScreen(context, AdPlaceholder.REWARDED_VIDEO_COLOUR, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shownTo != null) {
                    shownTo.onRewardedVideoClicked(adUnitId);
                }
            }
        }, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (shownTo != null) {
                    shownTo.onRewardedVideoCompleted(Collections.singleton(adUnitId), new MoPubReward(true, REWARD_AMOUNT));
                    shownTo.onRewardedVideoClosed(adUnitId);
                }
            }
        });
        if (shownTo != null) {
            shownTo.onRewardedVideoStarted(adUnitId);
        }
    }
}
