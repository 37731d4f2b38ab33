/*
 * Connects the game's native layer to the MoPub ad SDK and to a Google Play billing helper.
 * start() initializes AppLovin and MoPub, and MoPub's init listener waits 5 s and then calls
 * checkGDPRStatus. That method settles consent and calls startCachingAds, which runs the three
 * start methods that create the banner view, the interstitial and the rewarded video load. Until
 * that happens, showBanner and showInterstitial return without doing anything. Native requests
 * arrive through onHandleMessage and onHandleRetStringMessage, ad events go back through
 * call_cpp_back, and the listeners reload ads 2.5 s after each failure or close.
 */
package com.fenvabex.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.RelativeLayout;

import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.mopub.common.privacy.ConsentDialogListener;
import com.mopub.common.privacy.ConsentStatus;
import com.mopub.common.privacy.ConsentStatusChangeListener;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.GooglePlayServicesBanner;
import com.mopub.mobileads.GooglePlayServicesInterstitial;
import com.mopub.mobileads.GooglePlayServicesRewardedVideo;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.mopub.mobileads.MoPubView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.OpenUDID.OpenUDID_manager;

import wj.utils.WJLog;
import wj.utils.WJUtils;
import wj.utils.WJUtilsInterface;

/**
 * Extends WJUtils and uses its handler, action codes and call_cpp_back. Each lifecycle override
 * calls the base method first and then forwards the activity event to MoPub.
 */
public class LBMopubUtils extends WJUtils {

    /**
     * Minimum gap between two interstitials, 45 000 ms. showInterstitial measures it from
     * lastInterstitialTime, which is stamped both when an interstitial is shown and when it is
     * dismissed.
     */
    private static final long INTERSTITIAL_INTERVAL = 45 * 1000L;

    /**
     * Size codes sent in showBanner's width and height fields: 0 becomes WRAP_CONTENT and -1
     * becomes MATCH_PARENT. Any other number is used directly as a LayoutParams size in pixels.
     */
    private static final int AD_WIDTH_AUTO = 0;
    private static final int AD_WIDTH_FULLSCREEN = -1;

    /**
     * Vertical position codes for showBanner: -1 aligns the banner to the parent's top and -2 to
     * its bottom.
     */
    private static final int AD_POS_Y_TOP = -1;
    private static final int AD_POS_Y_BOTTOM = -2;

    /**
     * Horizontal position codes: -1 aligns the banner to the parent's left and -2 centers it
     * horizontally.
     */
    private static final int AD_POS_X_LEFT = -1;
    private static final int AD_POS_X_CENTER = -2;

    /**
     * Static, so one billing helper is shared by every instance. registerIap creates it once, and
     * the IAP methods do nothing while it is null.
     */
    private static LBGoogleIabUtils iabUtils = null;
    /**
     * Filled by the background thread in fetchAdvertisignId and left null if the lookup fails.
     * Every reader turns null into an empty string.
     */
    private static String advertisingId;


    /**
     * Unit ids are read from manifest meta-data when each ad type starts caching.
     */
    private String bannerUnitId;
    private String interstitialUnitId;
    private String rewardedVideoUnitId;

    /**
     * When true, the native side shows its own consent dialog and answers through
     * _ACTION_VOID_GDPR_AD_STATUS. When false, MoPub's dialog is used and
     * consentStatusChangeListener reacts to the answer.
     */
    private boolean useCustomGDPRDialog = true;

    /**
     * Created only in startMoPubBanner and nulled by removeBanner. showBanner returns early while
     * it is null.
     */
    private MoPubView bannerView = null;
    private RelativeLayout bannerViewContainer = null;
    /**
     * bannerDisplayed becomes true only when an ad loads while the banner is wanted, and a failed
     * load clears it. bannerVisible records the last show or hide request.
     */
    private boolean bannerDisplayed = false;
    private boolean bannerVisible = false;
    private MoPubInterstitial interstitial = null;
    /**
     * Starts at 0, so the first interstitial is never blocked by the interval.
     */
    private long lastInterstitialTime = 0;
    /**
     * Set on rewarded load success and cleared on failure or close. isRewardVideoReady returns
     * this flag.
     */
    private boolean rewardedVideoLoaded = false;
    private MoPubView.BannerAdListener bannerAdListener = new LBMopubBannerAdListener();
    private MoPubInterstitial.InterstitialAdListener interstitialAdListener = new LBMopubInterstitialAdListener();
    private MoPubRewardedVideoListener rewardedVideoListener = new LBMopubRewardedVideoAdListener();

    private PersonalInfoManager personalInfoManager = null;
    /**
     * MoPub calls this when initializeSdk finishes, and the consent check starts from here.
     */
    private SdkInitializationListener sdkInitListener = new SdkInitializationListener() {
        @Override
        public void onInitializationFinished() {
            WJLog.LOGD("MoPub SDK Initialized.");


            // Fetched only after initialization, because checkGDPRStatus needs this manager to
            // decide whether to ask for consent.
            personalInfoManager = MoPub.getPersonalInformationManager();

            Runnable moPubInit = new Runnable() {
                @Override
                public void run() {
                    checkGDPRStatus();
                }
            };
            // Waits 5 s before the first consent check. checkGDPRStatus then retries every 10 s on
            // its own while the manager is still null.
            handler.postDelayed(moPubInit, 5000);
        }
    };

    public LBMopubUtils() {
        WJLog.LOGD("Mopub Util for Google Play");
    }

    private static native void iapCppCallback(int payloadType, String payload, int target);

    /**
     * True for both the LARGE and XLARGE size classes, because the masked size is compared with
     * >=. The result picks the tablet banner unit id and the 90 height reported for the ad.
     */
    private boolean isTabletDevice() {
        return (getActivity().getApplicationContext().getResources()
                .getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Banner clicks reach the native side with payload "1", and load results drive
     * bannerDisplayed.
     */
    private class LBMopubBannerAdListener implements MoPubView.BannerAdListener {

        public LBMopubBannerAdListener() {
            WJLog.LOGD("LBMopubBannerAdListener Init.");
        }

        @Override
        public void onBannerClicked(MoPubView banner) {
            WJLog.LOGD("LBMoPub Banner Clicked.");
            call_cpp_back(0, "1", _ACTION_VOID_CALLBACK_ADS_CLICK);
        }

        @Override
        public void onBannerCollapsed(MoPubView banner) {
            WJLog.LOGD("LBMoPub Banner Collapsed.");
        }

        @Override
        public void onBannerExpanded(MoPubView banner) {
            WJLog.LOGD("LBMoPub Banner Expanded.");
        }

        @Override
        public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
            WJLog.LOGD("LBMoPub Banner Failed to Load. Error Code : " + errorCode);
            // Cleared so that the ADS_REALLY_VISIBLE query answers N after a failed load.
            bannerDisplayed = false;
        }

        @Override
        public void onBannerLoaded(MoPubView banner) {
            WJLog.LOGD("LBMoPub Banner Loaded.");
            // The container is shown only if the game still wants the banner, so an ad that
            // arrives after hideBanner stays hidden.
            if (bannerVisible) {
                bannerViewContainer.setVisibility(View.VISIBLE);
                bannerDisplayed = true;
            }
        }
    }

    /**
     * Shown and dismissed events reach the native side as interstitial start and stop, and clicks
     * use payload "2". Every failure or dismissal schedules a new load, so an ad is kept ready.
     */
    private class LBMopubInterstitialAdListener implements MoPubInterstitial.InterstitialAdListener {

        public LBMopubInterstitialAdListener() {
            WJLog.LOGD("LBMopubInterstitialAdListener Init.");
        }

        @Override
        public void onInterstitialLoaded(MoPubInterstitial interstitial) {
            WJLog.LOGD("LBMoPub Interstitial Loaded");
        }

        @Override
        public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
            WJLog.LOGD("LBMoPub Interstitial Failed to Load. Error Code : " + errorCode);

            // Retries the load 2.5 s after a failure, and this repeats on every further failure.
            Runnable reLoadInterstitial = new Runnable() {
                @Override
                public void run() {
                    LBMopubUtils.this.interstitial.load();
                }
            };
            handler.postDelayed(reLoadInterstitial, 2500);
        }

        @Override
        public void onInterstitialShown(MoPubInterstitial interstitial) {
            WJLog.LOGD("LBMoPub Interstitial Shown.");
            call_cpp_back(0, "", _ACTION_VOID_CALLBACK_INTERSTITIAL_START);
        }

        @Override
        public void onInterstitialClicked(MoPubInterstitial interstitial) {
            WJLog.LOGD("LBMoPub Interstitial Clicked.");
            call_cpp_back(0, "2", _ACTION_VOID_CALLBACK_ADS_CLICK);
        }

        @Override
        public void onInterstitialDismissed(MoPubInterstitial interstitial) {
            WJLog.LOGD("LBMoPub Interstitial Dismissed.");
            call_cpp_back(0, "", _ACTION_VOID_CALLBACK_INTERSTITIAL_STOP);

            // Stamped on dismissal as well as on show, so the 45 s gap counts from when the player
            // closes the ad.
            lastInterstitialTime = System.currentTimeMillis();

            Runnable reLoadInterstitial = new Runnable() {
                @Override
                public void run() {
                    LBMopubUtils.this.interstitial.load();
                }
            };
            handler.postDelayed(reLoadInterstitial, 2500);
        }
    }

    /**
     * Start maps to the native video start callback, and playback error and close both map to
     * video stop. Clicks use payload "3". A failure or a close clears the ready flag and reloads
     * after 2.5 s.
     */
    private class LBMopubRewardedVideoAdListener implements MoPubRewardedVideoListener {

        public LBMopubRewardedVideoAdListener() {
            WJLog.LOGD("LBMopubRewardedVideoAdListener Init.");
        }

        @Override
        public void onRewardedVideoLoadSuccess(@NonNull String adUnitId) {
            WJLog.LOGD("LBMoPub Rewarded Video Loaded.");
            rewardedVideoLoaded = true;
        }

        @Override
        public void onRewardedVideoLoadFailure(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
            WJLog.LOGD("LBMoPub Rewarded Video Failed to Load. Error Code : " + errorCode);

            Runnable loadRunnable = new Runnable() {
                @Override
                public void run() {
                    MoPubRewardedVideos.loadRewardedVideo(rewardedVideoUnitId);
                }
            };
            handler.postDelayed(loadRunnable, 2500);
            // Cleared after posting the reload, so isRewardVideoReady reports false until the next
            // load succeeds.
            rewardedVideoLoaded = false;
        }

        @Override
        public void onRewardedVideoStarted(@NonNull String adUnitId) {
            WJLog.LOGD("LBMoPub Rewarded Video Started to Show.");
            call_cpp_back(0, "", _ACTION_VOID_CALLBACK_ADCOLONY_VIDEO_START);
        }

        @Override
        public void onRewardedVideoPlaybackError(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
            WJLog.LOGD("LBMoPub Rewarded Video PlayBack Error : " + errorCode);
            call_cpp_back(0, "", _ACTION_VOID_CALLBACK_ADCOLONY_VIDEO_STOP);
        }

        @Override
        public void onRewardedVideoClicked(@NonNull String adUnitId) {
            WJLog.LOGD("LBMoPub Rewarded Video Clicked.");
            call_cpp_back(0, "3", _ACTION_VOID_CALLBACK_ADS_CLICK);
        }

        @Override
        public void onRewardedVideoClosed(@NonNull String adUnitId) {
            WJLog.LOGD("LBMoPub Rewarded Video Closed.");
            call_cpp_back(0, "", _ACTION_VOID_CALLBACK_ADCOLONY_VIDEO_STOP);

            Runnable loadRunnable = new Runnable() {
                @Override
                public void run() {
                    MoPubRewardedVideos.loadRewardedVideo(rewardedVideoUnitId);
                }
            };
            handler.postDelayed(loadRunnable, 2500);
            rewardedVideoLoaded = false;
        }

        /**
         * Only a successful reward reaches the native side, with the amount as the integer
         * argument. For example, amount 10 becomes call_cpp_back(10, "",
         * _ACTION_VOID_CALLBACK_ADCOLONY_REWARD).
         */
        @Override
        public void onRewardedVideoCompleted(@NonNull Set<String> adUnitIds, @NonNull MoPubReward reward) {
            WJLog.LOGD("LBMoPub Rewarded Video Completed. Reward Result : " + reward.isSuccessful() + ", Reward Amount : " +  reward.getAmount());
            if (reward.isSuccessful()) {
                call_cpp_back(reward.getAmount(), "", _ACTION_VOID_CALLBACK_ADCOLONY_REWARD);
            }
        }
    }

    /**
     * Used only with MoPub's own dialog, and subscribed in checkGDPRStatus.
     */
    private ConsentStatusChangeListener consentStatusChangeListener  = new ConsentStatusChangeListener() {
        @Override
        public void onConsentStateChange(@NonNull ConsentStatus oldConsentState, @NonNull ConsentStatus newConsentState, boolean canCollectPersonalInformation) {
            if (useCustomGDPRDialog) {
                return;
            }

            // Only acts while ads were never created, so caching starts on the first consent answer.
            if (bannerView == null && interstitial == null) {
                // Only EXPLICIT_YES counts as consent. Any other new state caches ads with npa set
                // to "1".
                boolean consent = newConsentState == ConsentStatus.EXPLICIT_YES;
                // The mediation bundle is set before the ad objects are built, so it applies to
                // them.
                setAdmobGDPRStatus(consent);
                if (consent) {
                    startCachingAds(true);
                } else {
                    startCachingAds(false);
                }
            }
        }
    };

    /**
     * Decides when ads may start caching. With no manager it reschedules itself every 10 s. If
     * MoPub needs no dialog, ads cache at once with consent granted. Otherwise it either asks the
     * native side to show a dialog after 6 s, or loads MoPub's dialog and waits for the status
     * listener; in both cases caching waits for the answer.
     */
    public void checkGDPRStatus() {
        boolean needAsk = false;
        if (personalInfoManager == null) {
            WJLog.LOGD("Personal Info Manager Not Initialized. Retry in 10 seconds.");
            Runnable tryCheckStatus = new Runnable() {
                @Override
                public void run() {
                    checkGDPRStatus();
                }
            };
            handler.postDelayed(tryCheckStatus, 10000);
        } else {
            needAsk = personalInfoManager.shouldShowConsentDialog();

            if (needAsk) {
                WJLog.LOGD("GDPR - Waiting for User Consent from EU User.");
            } else {
                WJLog.LOGD("GDPR - Non-EU User or Consent Already Set by EU User. Cache Ads On App Start.");
                // Treated as consent granted, so npa is "0".
                setAdmobGDPRStatus(true);
                startCachingAds(true);

                return;
            }

            if (useCustomGDPRDialog) {
                // Ask the game side to show its own consent dialog.
                Runnable checkDialogShow = new Runnable() {
                    @Override
                    public void run() {
                        WJUtils.call_cpp_back(0, "", _ACTION_VOID_CALLBACK_SHOW_GDPR_DIALOG);
                    }
                };
                // Asks the native side to show its dialog 6 s after this check.
                handler.postDelayed(checkDialogShow, 6000L);
            } else {
                ConsentDialogListener consentDialogListener = new ConsentDialogListener() {

                    @Override
                    public void onConsentDialogLoaded() {
                        // Shows the dialog as soon as it loads. The user's answer arrives through
                        // consentStatusChangeListener.
                        if (MoPub.getPersonalInformationManager() != null) {
                            MoPub.getPersonalInformationManager().showConsentDialog();
                        }
                    }

                    @Override
                    public void onConsentDialogLoadFailed(@NonNull MoPubErrorCode errorCode) {
                        WJLog.LOGD("GDPR - Consent Dialog Failed to Load. Start Caching Ads.");
                        // If the dialog can't load, ads still start with consent treated as
                        // granted, but only if none were created yet.
                        if (bannerView == null && interstitial == null) {
                            setAdmobGDPRStatus(true);
                            startCachingAds(true);
                        }
                    }
                };
                personalInfoManager.loadConsentDialog(consentDialogListener);
                // Subscribed after the load request. The listener acts only while both bannerView
                // and interstitial are null.
                personalInfoManager.subscribeConsentStatusChangeListener(consentStatusChangeListener);
            }
        }
    }

    /**
     * Builds Google Play services mediation settings for banner, interstitial and rewarded video
     * from one bundle. Its "npa" key is "0" when allowed and "1" otherwise.
     */
    private void setAdmobGDPRStatus(boolean allowed) {
        Bundle extras = new Bundle();
        extras.putString("npa", allowed ? "0" : "1");

        new GooglePlayServicesBanner.GooglePlayServicesMediationSettings(extras);
        new GooglePlayServicesInterstitial.GooglePlayServicesMediationSettings(extras);
        new GooglePlayServicesRewardedVideo.GooglePlayServicesMediationSettings(extras);
    }

    /**
     * Builds and schedules all three ad types with one consent flag. The consent-answer paths call
     * it only while both bannerView and interstitial are null.
     */
    private void startCachingAds(boolean gdprAllowed) {
        startMoPubBanner(gdprAllowed);
        startMoPubInterstitial(gdprAllowed);
        startMoPubRewardedVideo(gdprAllowed);
    }

    /**
     * Looks up the advertising id on a new thread, because the Play services call blocks. Any of
     * the three caught exceptions leaves advertisingId unchanged.
     */
    public void fetchAdvertisignId() {
        Thread th = new Thread() {
            @Override
            public void run() {
                AdvertisingIdClient.Info adInfo = null;
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(WJUtils.activityObj);
                } catch (IOException exception) {
                    // Unrecoverable error connecting to Google Play services.
                } catch (GooglePlayServicesRepairableException exception) {
                    // Encountered a recoverable error connecting to Google Play services.
                } catch (GooglePlayServicesNotAvailableException e) {
                    // Google Play services is not available.
                }

                if (adInfo != null) {
                    advertisingId = adInfo.getId();
                }
            }
        };
        th.start();
    }

    /**
     * Both IAP setters pass straight to static methods of LBGoogleIabUtils and need no helper
     * instance.
     */
    public void setIabInfo(LBGoogleIabUtils.LBIabType type, String token) {
        LBGoogleIabUtils.setIabInfo(type, token);
    }

    public void setIabServerVerification() {
        LBGoogleIabUtils.setServerVerification(true);
    }

    public void setUseCustomGDPRDialog(boolean use) {
        useCustomGDPRDialog = use;
    }

    /**
     * Starts the advertising id lookup as soon as the activity is created.
     */
    @Override
    protected void onActivityCreate() {
        fetchAdvertisignId();
    }

    @Override
    protected void onActivityStart() {
    }

    @Override
    protected void onActivityResume() {
    }

    @Override
    protected void onActivityPause() {
    }

    @Override
    protected void onActivityStop() {
    }

    @Override
    public String getPlatformName() {
        return "googleplay";
    }

    @Override
    public String getStoreName() {
        return "google";
    }

    @Override
    protected boolean canExitGame() {
        return true;
    }

    @Override
    public void extractObbFile() {
    }

    @Override
    protected String getPlatformMoreGameUrl() {
        return "http://www.moregames.example/MoreGame/get.jsp?devicetype=GooglePlay";
    }

    /**
     * Besides forwarding the start event, this lowers MoPub's log output to WARNING.
     */
    @Override
    public void onStart() {
        super.onStart();
        MoPub.onStart(getActivity());
        MoPubLog.setSdkHandlerLevel(Level.WARNING);
    }

    @Override
    public void onResume() {
        super.onResume();
        MoPub.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MoPub.onPause(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        MoPub.onStop(getActivity());
    }

    /**
     * Destroys the ad objects after MoPub is told the activity is ending. Either one can still be
     * null if consent never completed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        MoPub.onDestroy(getActivity());
        if (bannerView != null)
            bannerView.destroy();
        if (interstitial != null)
            interstitial.destroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        WJLog.LOGD("onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // The billing helper gets the first chance at the result. Only results it doesn't claim
        // reach the base class.
        if (iabUtils != null &&
                iabUtils.onActivityResult(requestCode, resultCode, data)) {
            return;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

        return;
    }

    /**
     * Runs the base start before any SDK call. The rewarded video unit id also serves as the ad
     * unit for MoPub's SdkConfiguration, and sdkInitListener begins the consent check once MoPub
     * is ready.
     */
    @Override
    public void start(WJUtilsInterface systemInterface) {
        WJLog.LOGD("MoPub Utils Start.");
        super.start(systemInterface);

        AppLovinSdk.initializeSdk(systemInterface.getActivity());

        rewardedVideoUnitId = WJUtils.getMetaData("MOPUB_VIDEO_ID");

        SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(rewardedVideoUnitId).build();
        MoPub.initializeSdk(getActivity(), sdkConfiguration, sdkInitListener);
        MoPub.onCreate(getActivity());
    }

    protected void retryIapPurchase() {
        if (iabUtils != null) {
            iabUtils.retryPurchase();
        }
    }

    /**
     * Returns an empty string until the background lookup has stored an id.
     */
    @Override
    protected String getGAID(Context context) {
        return advertisingId == null ? "" : advertisingId;
    }

    protected void requestServerValidation(String data) {
    }

    @Override
    protected void requestIap(String packageName) {
        if (iabUtils != null) {
            iabUtils.purchaseItem(packageName);
        }
    }

    protected void finishIapTransaction(String purchaseToken) {
        if (iabUtils != null) {
            iabUtils.finishTransaction(purchaseToken);
        }
    }

    @Override
    public void registerIap() {
        if (iabUtils == null) {
            iabUtils = new LBGoogleIabUtils();
            iabUtils.registerIab(activityObj, this);
        }
    }

    @Override
    public void unRegisterIap() {
        if (iabUtils != null) {
            iabUtils.unRegisterIab();
        }
    }

    @Override
    public void registerNotification() {
    }

    /**
     * placementId is ignored. Readiness comes from the single interstitial, and the result is
     * false before that interstitial exists.
     */
    protected boolean isInterstitialReady(String placementId) {
        return interstitial != null && interstitial.isReady();
    }

    protected boolean isRewardVideoReady() {
        return rewardedVideoLoaded;
    }

    /**
     * Shows at most one interstitial per 45 s. If dismissed at t = 100 000 ms, a call at 130 000
     * gives 30 000 < 45 000 and returns, while a call at 146 000 goes on. If the ad isn't ready,
     * it only schedules a load 2.5 s later, so the caller must ask again.
     */
    protected void showInterstitial() {
        long current = System.currentTimeMillis();
        if ((current - lastInterstitialTime) < INTERSTITIAL_INTERVAL) {
            return;
        }
        if (interstitial == null) {
            return;
        }
        if (interstitial.isReady()) {
            interstitial.show();
            lastInterstitialTime = System.currentTimeMillis();
        } else {
            WJLog.LOGD("LBMoPub Interstitial is not ready.");
            Runnable loadInterstitial = new Runnable() {
                @Override
                public void run() {
                    // Checked again when the runnable runs, in case the ad became ready in the
                    // meantime.
                    if (!interstitial.isReady()) {
                        interstitial.load();
                    }
                }
            };
            handler.postDelayed(loadInterstitial, 2500);
        }
    }

    /**
     * Detaches and destroys the banner and nulls both references. After this, showBanner does
     * nothing until startMoPubBanner builds a new view.
     */
    protected void removeBanner() {
        WJLog.LOGE("LBMoPub Remove Banner");
        if (bannerViewContainer != null) {
            hideBanner();
            getAbsLayout().removeView(bannerViewContainer);
            if (bannerView != null)
                bannerView.destroy();
            bannerView = null;
            bannerViewContainer = null;
        }
    }

    /**
     * Default request. split keeps the leading empty field, so param[1] = -2 centers horizontally
     * and param[2] = -1 aligns to the top. Width and height 0 both become WRAP_CONTENT.
     */
    protected void showBanner() {
        showBanner(",-2,-1,0,0,0,0,0");
    }

    /**
     * Parses a comma list in which field 0 is skipped and fields 1 to 4 are posX, posY, width and
     * height; later fields are never read. A missing or non-numeric field throws from the array
     * index or from parseInt. The container is built once around bannerView.
     */
    protected void showBanner(String values) {
        if (bannerView == null) {
            return;
        }

        WJLog.LOGD("LBMoPub Show Banner.");
        String[] param = values.split(",");
        int posX = Integer.parseInt(param[1]);
        int posY = Integer.parseInt(param[2]);
        int width = Integer.parseInt(param[3]);
        int height = Integer.parseInt(param[4]);

        // Any other value is used as given.
        int _width = width;
        if (width == AD_WIDTH_AUTO) {
            _width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        } else if (width == AD_WIDTH_FULLSCREEN) {
            _width = RelativeLayout.LayoutParams.MATCH_PARENT;
        }

        int _height = height;
        if (height == AD_WIDTH_AUTO) {
            _height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        } else if (height == AD_WIDTH_FULLSCREEN) {
            _height = RelativeLayout.LayoutParams.MATCH_PARENT;
        }

        // A posX that matches neither code goes to addRule unchanged as a rule verb, and posY is
        // handled the same way.
        int alignX = posX;
        if (posX == AD_POS_X_CENTER) {
            alignX = RelativeLayout.CENTER_HORIZONTAL;
        } else if (posX == AD_POS_X_LEFT) {
            alignX = RelativeLayout.ALIGN_PARENT_LEFT;
        }

        int alignY = posY;
        if (posY == AD_POS_Y_TOP) {
            alignY = RelativeLayout.ALIGN_PARENT_TOP;
        } else if (posY == AD_POS_Y_BOTTOM) {
            alignY = RelativeLayout.ALIGN_PARENT_BOTTOM;
        }

        // Set before layout, so a banner that loads later is shown by onBannerLoaded.
        bannerVisible = true;

        if (bannerViewContainer == null) {
            bannerViewContainer = new RelativeLayout(getActivity());

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            bannerViewContainer.addView(bannerView, params);
        }

        // Re-added only when the container has no parent, because adding a view that already has a
        // parent throws.
        if (bannerViewContainer.getParent() == null)
            getAbsLayout().addView(bannerViewContainer);

        // Fresh params on every call, so each request replaces the previous size and alignment.
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(_width, _height);
        rp.addRule(alignX);
        rp.addRule(alignY);
        bannerViewContainer.setLayoutParams(rp);
        bannerViewContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Keeps the container attached but INVISIBLE. removeBanner is the method that detaches it.
     */
    protected void hideBanner() {
        if (bannerViewContainer != null) {
            WJLog.LOGD("LBMoPub Hide Banner");
            bannerVisible = false;
            bannerViewContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Checks MoPub directly instead of the rewardedVideoLoaded flag. placementId is not used.
     */
    protected void playRewardedVideo(String placementId) {
        if (MoPubRewardedVideos.hasRewardedVideo(rewardedVideoUnitId)) {
            MoPubRewardedVideos.showRewardedVideo(rewardedVideoUnitId);
        } else {
            WJLog.LOGD("LBMoPub Rewarded Video is not ready.");
        }
    }

    /**
     * Maps native action codes to ad calls. msgValue is the "param" string from the message
     * bundle, and unknown codes go to the base handler.
     */
    @Override
    protected boolean onHandleMessage(Message msg) {
        int msgCode = msg.what;
        String msgValue = msg.getData().getString("param");
        boolean result = true;
        switch (msgCode) {
            case _ACTION_VOID_SHOW_ADS:
                showBanner(msgValue);
                break;
            case _ACTION_VOID_HIDE_ADS:
                hideBanner();
                break;
            case _ACTION_VOID_REMOVE_ADS:
                removeBanner();
                break;
            // This action code routes to showInterstitial, which applies the 45 s gap.
            case ACTION_VOID_CHARTBOOST:
                showInterstitial();
                break;
            case _ACTION_VOID_MOREGAME_SHOW_BUTTON:
            case _ACTION_VOID_MOREGAME_HIDE_BUTTON:
            case _ACTION_VOID_MOREGAME_UPDATE:
            case _ACTION_VOID_MOREGAME_SHOW_DIALOG:
            case _ACTION_VOID_PREPARE_ADS_FULLSCREEN:
            case _ACTION_VOID_SHOW_ADS_FULLSCREEN:
                // Nothing to do for these messages.
                break;
            case ACTION_VOID_ADCOLONY_PLAY_VIDEO:
                playRewardedVideo(msgValue);
                break;
            // The native reply to the custom consent dialog: "1" grants consent and any other
            // value revokes it. msgValue must be non-null here, because equals is called on it.
            case _ACTION_VOID_GDPR_AD_STATUS:
                WJLog.LOGD("GDPR - User Grant Ads Consent : " + (msgValue.equals("1") ? "YES." : "NO."));
                if (msgValue.equals("1")) {
                    MoPub.getPersonalInformationManager().grantConsent();
                } else {
                    MoPub.getPersonalInformationManager().revokeConsent();
                }

                //Only for the first time EU user need to set the consent.
                if (bannerView == null && interstitial == null) {
                    WJLog.LOGD("GDPR - Start Caching Ads After User Consent Setting.");
                    setAdmobGDPRStatus(msgValue.equals("1"));
                    startCachingAds(msgValue.equals("1"));
                }

                break;
            default:
                result = super.onHandleMessage(msg);
        }

        return result;
    }

    /**
     * Answers native string queries. Flags come back as Y/N or 1/0, depending on the query.
     */
    @Override
    protected String onHandleRetStringMessage(int message, String param) {
        String ret = "";
        switch (message) {
            case _ACTION_RETSTR_ADS_VISIBLE:
                // Y once the game has asked for the banner. ADS_REALLY_VISIBLE also needs a loaded
                // ad and a VISIBLE container.
                ret = bannerViewContainer != null && bannerVisible ? "Y" : "N";
                break;
            case _ACTION_RETSTR_ADS_REALLY_VISIBLE:
                ret = bannerDisplayed && bannerViewContainer != null && bannerViewContainer.getVisibility() == View.VISIBLE ? "Y" : "N";
                break;
            case _ACTION_RETSTR_GET_MOREGAME_ENABLED:
                ret = "0";
                break;
            case _ACTION_RETSTR_GET_PLATFORM_STORE_NAME:
            case _ACTION_RETSTR_GET_FENVABEX_CHANNEL:
                ret = getAppFenvabexChannel();
                break;
            case ACTION_RETSTR_GET_IDFA_ORIGINAL:
                ret = advertisingId == null ? "" : advertisingId;
                break;
            case ACTION_RETSTR_GET_IDFV_ORIGINAL:
                String openUDID = OpenUDID_manager.getOpenUDID();
                ret = openUDID == null ? "" : openUDID;
                break;
            case _ACTION_RETSTR_GET_ADS_REAL_SIZE:
                // Reports "{width,height}", using the screen width and a height of 90 on tablets
                // or 50 on phones, each passed through dip2px.
                Point p = getScreenSize();
                float h = isTabletDevice() ? 90.0F : 50.0F;
                ret = "{" + dip2px(activityInterface.getActivity(), p.x) + "," + dip2px(activityInterface.getActivity(), h) + "}";
                break;
            case ACTION_RETSTR_ADCOLONY_IS_READY:
                ret = isRewardVideoReady() ? "1" : "0";
                break;
            case _ACTION_RETSTR_INTERSTITIAL_READY:
                ret = isInterstitialReady(param) ? "1" : "0";
                break;
            default:
                ret = super.onHandleRetStringMessage(message, param);
        }

        return ret;
    }

    /**
     * Picks the tablet or phone unit id from meta-data, attaches the listener and npa extras, and
     * loads 2 s later.
     */
    public void startMoPubBanner(boolean gdprAllowed) {
        if (isTabletDevice()) {
            bannerUnitId = WJUtils.getMetaData("MOPUB_BANNER_ID_TABLET");
        } else {
            bannerUnitId = WJUtils.getMetaData("MOPUB_BANNER_ID_PHONE");
        }
        bannerView = new MoPubView(getActivity());
        bannerView.setAdUnitId(bannerUnitId);
        bannerView.setBannerAdListener(bannerAdListener);

        Map<String, Object> localExtras = new HashMap<>();
        // npa is "1" for non-personalized ads when consent is refused.
        localExtras.put("npa", gdprAllowed ? "0" : "1");

        bannerView.setLocalExtras(localExtras);

        Runnable bannerRunnable = new Runnable() {
            @Override
            public void run() {
                bannerView.loadAd();
            }
        };
        handler.postDelayed(bannerRunnable, 2000);
        WJLog.LOGD("Start Caching Banner. MoPub Banner ID : " + bannerUnitId);
    }

    /**
     * Follows the banner's pattern: builds the interstitial with npa extras and loads it 2 s
     * later. After that, the listener keeps reloading it.
     */
    public void startMoPubInterstitial(boolean gdprAllowed) {
        interstitialUnitId = WJUtils.getMetaData("MOPUB_INTERSTITIAL_ID");
        WJLog.LOGD("MoPub Interstitial ID : " + interstitialUnitId);
        interstitial = new MoPubInterstitial(getActivity(), interstitialUnitId);
        interstitial.setInterstitialAdListener(interstitialAdListener);

        Map<String, Object> localExtras = new HashMap<>();
        localExtras.put("npa", gdprAllowed ? "0" : "1");

        interstitial.setLocalExtras(localExtras);

        Runnable interstitialRunnable = new Runnable() {
            @Override
            public void run() {
                interstitial.load();
            }
        };
        handler.postDelayed(interstitialRunnable, 2000);
    }

    /**
     * Reads the unit id again, registers the listener that keeps the ready flag, and loads 2 s
     * later.
     */
    public void startMoPubRewardedVideo(boolean gdprAllowed) {
        rewardedVideoUnitId = WJUtils.getMetaData("MOPUB_VIDEO_ID");
        WJLog.LOGD("MoPub Rewarded Video Id : " + rewardedVideoUnitId);
        MoPubRewardedVideos.setRewardedVideoListener(rewardedVideoListener);

        Runnable videoRunnable = new Runnable() {
            @Override
            public void run() {
                MoPubRewardedVideos.loadRewardedVideo(rewardedVideoUnitId);
            }
        };
        handler.postDelayed(videoRunnable, 2000);
    }
}
