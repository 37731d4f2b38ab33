package com.appsflyer;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Deep-link attribution: the link that opened the activity is fetched for its attribution, and
 * AppsFlyerLib$2 stores the result and hands it to the registered listener. This class must hold
 * no second anonymous class, or javac would name it AppsFlyerLib$2.
 */
public class AppsFlyerLib {
    private static final String PREFS_NAME = "appsflyer-data";

    static AppsFlyerConversionListener conversionDataListener = null;

    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
        conversionDataListener = listener;
    }

    /**
     * The query parameters of the activity's link make the attribution map that the fetched
     * values are merged into.
     */
    public void sendDeepLinkData(Activity activity) {
        Uri link = activity.getIntent().getData();
        if (link == null)
            return;

        Map<String, String> attributionMap = new HashMap<>();
        for (String name : link.getQueryParameterNames()) {
            attributionMap.put(name, link.getQueryParameter(name));
        }
        new AttributionFetcher(link.toString(),
                new AppsFlyerLib$2(this, attributionMap, new WeakReference<Context>(activity))).start();
    }

    static void access$4300(Context context, String key, String value) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    static void access$3200(Map<String, String> attributionMap) {
        if (conversionDataListener != null)
            conversionDataListener.onAppOpenAttribution(attributionMap);
    }
}
