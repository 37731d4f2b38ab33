/*
 * Stand-in for the Google Play billing helper classes (com.android.iab, not served by any
 * registry): the members LBGoogleIabUtils calls. It keeps one store account for the process.
 * It answers "unpaid": a SKU can be bought only after a test's own makePayable(sku), and the
 * store holds SkuDetails only from a test's own addSkuDetails. A bought SKU is owned until it is
 * consumed. Results reach the listeners through the main looper, as the helper's async calls do.
 */
package com.android.iab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class IabHelper {
    // Play billing's response codes.
    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_ITEM_ALREADY_OWNED = 7;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    private static final Set<String> payableSkus = new HashSet<>();
    private static final Map<String, SkuDetails> storeDetails = new LinkedHashMap<>();
    private static final Map<String, Purchase> ownedPurchases = new LinkedHashMap<>();

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean disposed = false;

    /** A test's call: the store sells this SKU from now on. */
    public static synchronized void makePayable(String sku) {
        payableSkus.add(sku);
    }

    /** A test's call: the store holds these product details. */
    public static synchronized void addSkuDetails(SkuDetails details) {
        storeDetails.put(details.getSku(), details);
    }

    /** A test's call: an empty store account, as on a fresh device. */
    public static synchronized void clearStore() {
        payableSkus.clear();
        storeDetails.clear();
        ownedPurchases.clear();
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    private void answer(Runnable runnable) {
        mainHandler.post(() -> {
            if (!disposed)
                runnable.run();
        });
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        answer(() -> listener.onIabSetupFinished(new IabResult(RESULT_OK, "Setup successful.")));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        queryInventoryAsync(false, null, null, listener);
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus, QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        Inventory inventory = new Inventory();
        synchronized (IabHelper.class) {
            for (Purchase purchase : ownedPurchases.values())
                inventory.addPurchase(purchase);
            if (querySkuDetails) {
                List<String> skus = new ArrayList<>();
                if (moreItemSkus != null)
                    skus.addAll(moreItemSkus);
                if (moreSubsSkus != null)
                    skus.addAll(moreSubsSkus);
                for (String sku : skus) {
                    if (storeDetails.containsKey(sku))
                        inventory.addSkuDetails(storeDetails.get(sku));
                }
            }
        }
        answer(() -> listener.onQueryInventoryFinished(new IabResult(RESULT_OK, "Inventory refresh successful."), inventory));
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        IabResult result;
        Purchase purchase = null;
        synchronized (IabHelper.class) {
            if (ownedPurchases.containsKey(sku)) {
                result = new IabResult(RESULT_ITEM_ALREADY_OWNED, "Item Already Owned");
            } else if (!payableSkus.contains(sku)) {
                result = new IabResult(RESULT_USER_CANCELED, "User canceled.");
            } else {
                purchase = new Purchase(sku, extraData, purchaseJson(activity, sku, extraData), "");
                ownedPurchases.put(sku, purchase);
                result = new IabResult(RESULT_OK, "Success");
            }
        }
        Purchase bought = purchase;
        answer(() -> listener.onIabPurchaseFinished(result, bought));
    }

    private static String purchaseJson(Context context, String sku, String payload) {
        try {
            JSONObject json = new JSONObject();
            json.put("packageName", context.getPackageName());
            json.put("productId", sku);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("developerPayload", payload);
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        boolean consumed;
        synchronized (IabHelper.class) {
            consumed = ownedPurchases.remove(purchase.getSku()) != null;
        }
        IabResult result = consumed ? new IabResult(RESULT_OK, "Successful consume of sku " + purchase.getSku())
                : new IabResult(RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku());
        answer(() -> listener.onConsumeFinished(purchase, result));
    }

    /** The purchase flow answers at once, so no activity result is ever pending here. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void disposeWhenFinished() {
        disposed = true;
    }
}
