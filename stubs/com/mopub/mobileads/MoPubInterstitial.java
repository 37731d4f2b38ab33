/*
 * Stand-in for the MoPub SDK's interstitial (not served by any registry). load posts the result:
 * without a network connection onInterstitialFailed, else it is ready and onInterstitialLoaded.
 * show uses the ad up: a full-screen placeholder dialog and onInterstitialShown; a tap on it is
 * onInterstitialClicked, closing it onInterstitialDismissed.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class MoPubInterstitial {
    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private final Activity activity;
    /**
     * This stub stores the ad unit id but never uses it; in the MoPub SDK it names the ad unit
     * whose ad is requested from the server.
     */
    private final String adUnitId;
    private InterstitialAdListener listener;
    private Map<String, Object> localExtras = new HashMap<>();
    private boolean ready = false;
    private boolean destroyed = false;
    private Dialog dialog = null;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void setLocalExtras(Map<String, Object> localExtras) {
        // The extras are only copied and kept here; the MoPub SDK passes local extras on to the
        // custom event adapters it loads.
        this.localExtras = new HashMap<>(localExtras);
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || ready || dialog != null) {
                    return;
                }
                if (!AdPlaceholder.canLoad(activity)) {
                    if (listener != null) {
                        listener.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.NO_CONNECTION);
                    }
                    return;
                }
                ready = true;
                if (listener != null) {
                    listener.onInterstitialLoaded(MoPubInterstitial.this);
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public boolean show() {
        if (!ready || destroyed) {
            return false;
        }
        ready = false;
        dialog = AdPlaceholder.showFullScreen(activity, AdPlaceholder.INTERSTITIAL_COLOUR, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onInterstitialClicked(MoPubInterstitial.this);
                }
            }
        }, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                dialog = null;
                if (listener != null) {
                    listener.onInterstitialDismissed(MoPubInterstitial.this);
                }
            }
        });
        if (listener != null) {
            listener.onInterstitialShown(this);
        }
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        ready = false;
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
