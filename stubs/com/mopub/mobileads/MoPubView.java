/*
 * Stand-in for the MoPub SDK's banner view (not served by any registry). loadAd posts the result:
 * without a network connection onBannerFailed, else the placeholder (320x50 dp, 728x90 dp on large
 * screens) is shown and onBannerLoaded follows; a tap on it is onBannerClicked. As the SDK's banner
 * does, it goes on refreshing: REFRESH_INTERVAL after each load or failure it loads again, until
 * destroy().
 */
package com.mopub.mobileads;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

public class MoPubView extends FrameLayout {
    /**
     * This stub never calls onBannerExpanded or onBannerCollapsed; the MoPub SDK calls them when a
     * banner opens or closes an expanded view.
     */
    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    /**
     * Fixed in this stub; in the MoPub SDK the refresh time comes from the ad unit's settings on
     * the server.
     */
    private static final long REFRESH_INTERVAL = 30000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            loadAd();
        }
    };
    private String adUnitId;
    private BannerAdListener listener;
    private Map<String, Object> localExtras = new HashMap<>();
    private boolean destroyed = false;

    public MoPubView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void setLocalExtras(Map<String, Object> localExtras) {
        this.localExtras = new HashMap<>(localExtras);
    }

    public Map<String, Object> getLocalExtras() {
        return new HashMap<>(localExtras);
    }

    public void loadAd() {
        handler.removeCallbacks(refresh);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                handler.postDelayed(refresh, REFRESH_INTERVAL);
                if (!AdPlaceholder.canLoad(getContext())) {
                    listener.onBannerFailed(MoPubView.this, MoPubErrorCode.NO_CONNECTION);
                    return;
                }
                boolean large = (getResources().getConfiguration().screenLayout
                        & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
                float density = getResources().getDisplayMetrics().density;
                removeAllViews();
                addView(AdPlaceholder.makeView(getContext(), AdPlaceholder.BANNER_COLOUR, large ? 40 : 24,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onBannerClicked(MoPubView.this);
                                }
                            }
                        }), new LayoutParams((int) ((large ? 728 : 320) * density + 0.5f),
                        (int) ((large ? 90 : 50) * density + 0.5f)));
                listener.onBannerLoaded(MoPubView.this);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacks(refresh);
        listener = null;
        removeAllViews();
    }
}
