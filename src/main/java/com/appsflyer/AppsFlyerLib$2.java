package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Both callback outcomes work on the map given at construction.
 */
final class AppsFlyerLib$2
  implements AttributionFetcher.AttributionCallback
{
  private AppsFlyerLib appsFlyerLib;
  private Map attributionMap;
  private WeakReference contextRef;
  
  AppsFlyerLib$2(AppsFlyerLib paramAppsFlyerLib, Map paramMap, WeakReference paramWeakReference)
  {
    this.appsFlyerLib = paramAppsFlyerLib;
    this.attributionMap = paramMap;
    this.contextRef = paramWeakReference;
  }
  
  // Stores the attribution data as JSON, only while the context is still alive
  private void sendDeepLinkAttribution(Map<String, String> paramMap)
  {
    if (this.contextRef.get() != null)
    {
      String str = new JSONObject(paramMap).toString();
      AppsFlyerLib.access$4300((Context)this.contextRef.get(), "deeplinkAttribution", str);
    }
  }
  
  @Override
  public final void onFailure(String paramString)
  {
    // With no listener registered, a failure neither stores the map nor reports the error.
    if (AppsFlyerLib.conversionDataListener != null)
    {
      sendDeepLinkAttribution(this.attributionMap);
      AppsFlyerLib.conversionDataListener.onAttributionFailure(paramString);
    }
  }
  
  @Override
  public final void onSuccess(Map<String, String> paramMap)
  {
    Iterator<String> localIterator = paramMap.keySet().iterator();
    while (localIterator.hasNext())
    {
      String str = localIterator.next();
      // Fetched values are merged into the shared map, so a fetched key replaces any existing
      // entry with the same key before the map is stored and passed on.
      this.attributionMap.put(str, paramMap.get(str));
    }
    sendDeepLinkAttribution(this.attributionMap);
    AppsFlyerLib.access$3200(this.attributionMap);
  }
}
