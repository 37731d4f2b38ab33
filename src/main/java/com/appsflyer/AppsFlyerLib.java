/*
 * Turns the link that opened an activity into an attribution map, starting from the link's query
 * parameters. AttributionFetcher is started with the link and a DeepLinkAttributionCallback that
 * holds that map and a weak reference to the activity. On success the fetched values are merged
 * into the map, which is stored as JSON in the "appsflyer-data" preferences and then passed to the
 * static listener. On failure the map is stored and the error is reported, but only while a
 * listener is registered.
 */
package com.appsflyer;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Deep-link attribution: the link that opened the activity is fetched for its attribution, and
 * DeepLinkAttributionCallback stores the result and hands it to the registered listener.
 */
public class AppsFlyerLib {
    private static final String PREFS_NAME = "appsflyer-data";

    static AppsFlyerConversionListener conversionDataListener = null;

    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
        // The listener is static and shared by every instance, so each registration replaces the
        // previous one.
        conversionDataListener = listener;
    }

    /**
     * The query parameters of the activity's link make the attribution map that the fetched
     * values are merged into.
     */
    public void sendDeepLinkData(Activity activity) {
        // An activity started without a data URI starts no fetch and never reaches either
        // callback.
        Uri link = activity.getIntent().getData();
        if (link == null)
            return;

        Map<String, String> attributionMap = new HashMap<>();
        // For a repeated name, getQueryParameter gives the first value, so ?a=1&a=2 records a=1.
        for (String name : link.getQueryParameterNames()) {
            attributionMap.put(name, link.getQueryParameter(name));
        }
        // The context is held only weakly, so an activity that is gone when the answer arrives has
        // nothing stored for it.
        new AttributionFetcher(link.toString(),
                new DeepLinkAttributionCallback(this, attributionMap, new WeakReference<Context>(activity))).start();
    }

    private static void saveDataToSharedPreferences(Context context, String key, String value) {
        // commit writes synchronously, and each call replaces the earlier JSON under the same key.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    private static void deliverAppOpenAttribution(Map<String, String> attributionMap) {
        if (conversionDataListener != null)
            conversionDataListener.onAppOpenAttribution(attributionMap);
    }

    private static final class DeepLinkAttributionCallback implements AttributionFetcher.AttributionCallback {
        private AppsFlyerLib appsFlyerLib;
        private Map<String, String> attributionMap;
        private WeakReference<Context> contextRef;

        DeepLinkAttributionCallback(AppsFlyerLib appsFlyerLib, Map<String, String> attributionMap, WeakReference<Context> contextRef) {
            this.appsFlyerLib = appsFlyerLib;
            this.attributionMap = attributionMap;
            this.contextRef = contextRef;
        }

        // Stores the attribution data as JSON, only while the context is still alive
        private void sendDeepLinkAttribution(Map<String, String> attributionMap) {
            if (this.contextRef.get() != null) {
                String json = new JSONObject(attributionMap).toString();
                saveDataToSharedPreferences(this.contextRef.get(), "deeplinkAttribution", json);
            }
        }

        @Override
        public final void onFailure(String error) {
            // With no listener registered, a failure stores nothing and reports nothing.
            if (AppsFlyerLib.conversionDataListener != null) {
                sendDeepLinkAttribution(this.attributionMap);
                AppsFlyerLib.conversionDataListener.onAttributionFailure(error);
            }
        }

        @Override
        public final void onSuccess(Map<String, String> fetchedMap) {
            // Fetched values overwrite query parameters of the same name: link ?c=x with fetched
            // c=y keeps c=y.
            Iterator<String> keys = fetchedMap.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                this.attributionMap.put(key, fetchedMap.get(key));
            }
            sendDeepLinkAttribution(this.attributionMap);
            // Delivery comes after storing, and it still happens when storing was skipped because
            // the context is gone.
            deliverAppOpenAttribution(this.attributionMap);
        }
    }
}
