/*
 * Wraps Google Play in-app billing through IabHelper for one host activity. registerIab builds the
 * helper with the public key from app meta-data. Once setup succeeds, it registers a
 * purchases-updated receiver and queries the SKUs registered through setIabInfo, so those SKUs
 * must be registered before registerIab. The query fills detailMap, writes a property-list file
 * and reports subscription status. purchaseItem starts a purchase, and its result returns via
 * onActivityResult to mPurchaseFinishedListener. That listener either grants and consumes the item
 * directly, or posts an encrypted receipt to two verification servers in turn and grants only on
 * return code 0.
 */
package com.fenvabex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.util.Base64;
import android.util.Log;

import com.android.iab.IabBroadcastReceiver;
import com.android.iab.IabHelper;
import com.android.iab.IabResult;
import com.android.iab.Inventory;
import com.android.iab.Purchase;
import com.android.iab.SkuDetails;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.fenvabex.utils.mopub.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import wj.utils.WJLog;
import wj.utils.WJUtils;

/**
 * Implements the broadcast listener so the receiver registered after setup can call
 * receivedBroadcast. Nearly all state is static, so it is shared by every instance, while
 * mBroadcastReceiver belongs to the instance that registered.
 */
public class LBGoogleIabUtils implements IabBroadcastReceiver.IabBroadcastListener {

    private static final String LOG_TAG = "FENVABEX_GP_IAB";

    /**
     * Request code handed to launchPurchaseFlow, under which the purchase result comes back
     * through onActivityResult into the helper.
     */
    private static final int RC_REQUEST = 10201;

    /**
     * Folder and file name joined under the app's files directory when the queried product details
     * are written out.
     */
    private static String IAP_FOLDER_PATH = "store";
    private static String IAP_FILE_NAME = "productInfo.plist";

    /**
     * Null until registerIab succeeds and again after unRegisterIab; every listener and public
     * entry point returns early when it is null.
     */
    private static IabHelper iabHelper = null;
    /**
     * Keyed by SKU and filled by the inventory query; entries are overwritten but never removed.
     * generateVerificationRequest reads price and currency from here, so a SKU must be queried
     * before it can be verified.
     */
    private static Map<String, SkuDetails> detailMap = new HashMap<>();

    /**
     * setIabInfo files IAB_RESERVED under entitlements, the same as IAB_ENTITLEMENT.
     */
    public enum LBIabType {
        IAB_RESERVED,
        IAB_CONSUMABLE,
        IAB_ENTITLEMENT,
        IAB_SUBSCRIPTION
    }

    /**
     * Chooses between granting purchases on the device and sending them to the verification
     * servers first; set only by setServerVerification, which also fills serverList.
     */
    private static boolean serverVerification = false;
    private static Activity targetActivity = null;
    private static LBMopubUtils utils = null;
    /**
     * Created only after helper setup succeeds, so unRegisterIab checks it before unregistering.
     */
    IabBroadcastReceiver mBroadcastReceiver;
    /**
     * Set to true when an already-owned purchase is re-queried under server verification and
     * cleared on the next successful purchase. While it is true, a verified entitlement or
     * subscription also shows the already-owned alert.
     */
    private static boolean purchaseRetryStatus = false;

    /**
     * Purchase cached for later consumption by finishTransaction; set on the verification and
     * retry paths.
     */
    private static Purchase currentPurchase = null;
    /**
     * SKU of the purchase flow in progress, set by purchaseItem and cleared once the purchase is
     * granted, consumed or handled after a 200 server reply.
     */
    private static String currentPurchaseSku = null;

    /**
     * Classification lists filled by setIabInfo; every branch checks consumable first, then
     * entitlement, then subscription.
     */
    private static ArrayList<String> consumableItems = new ArrayList<>();
    private static ArrayList<String> entitlementItems = new ArrayList<>();
    private static ArrayList<String> subscriptionItems = new ArrayList<>();


    /**
     * Created lazily on the first verification request and reused afterwards.
     */
    private static OkHttpClient httpClient = null;
    /**
     * Default verification addresses; meta-data keys can replace either one in
     * setServerVerification.
     */
    private static String serverURL1 = "https://iap-verify-1.example/iapvg";
    private static String serverURL2 = "https://iap-verify-2.example/iapvg";

    /**
     * Holds exactly two addresses after setServerVerification; index 0 is tried first and index 1
     * serves as the fallback.
     */
    private static ArrayList<String> serverList = new ArrayList<>();

    /**
     * Masks for even and odd byte positions, applied around the AES step in both directions.
     */
    private final byte XOR0 = (byte) 9;
    private final byte XOR1 = (byte) 7;
    /**
     * Their UTF-8 bytes become the AES key and the CBC IV, so the IV must encode to exactly 16
     * bytes and the key to a valid AES key length.
     */
    private final String AES_KEY = "YOUR_AES_KEY_16B";
    private final String AES_IV = "YOUR_AES_IV_16BY";

    /**
     * Reverses encryptRequest: Base64-decodes, decrypts with AES/CBC/PKCS5, then removes the byte
     * mask. On any exception it returns an empty string, which makes the JSON parse in onResponse
     * throw JSONException.
     */
    private String decryptResponse(String strEncrypted){
        try{
            String strResult="";
            byte[] input = Base64.decode(strEncrypted.getBytes("UTF-8"), Base64.DEFAULT);
            IvParameterSpec iv = new IvParameterSpec(AES_IV.getBytes("UTF-8"));
            SecretKeySpec skeySpec = new SecretKeySpec(AES_KEY.getBytes("UTF-8"),"AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
            byte[] output = cipher.doFinal(input);


            // XOR undoes itself, so the same alternating mask that encryptRequest applied before
            // encryption is removed here. For example, 0x41 at index 0 becomes 0x48 under mask 9,
            // and XOR with 9 again gives back 0x41.
            for (int iIdx = 0; iIdx < output.length; iIdx++) {
                if (iIdx%2 == 0) {
                    output[iIdx] = (byte)((output[iIdx] ^ XOR0)&0xFF);
                } else {
                    output[iIdx] = (byte)((output[iIdx] ^ XOR1)&0xFF);
                }
            }
            strResult = new String(output);
            return strResult;
        }catch(Exception e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Masks the plaintext bytes first, then encrypts them with AES/CBC/PKCS5 and Base64-encodes
     * the result with DEFAULT flags. Returns an empty string on any exception.
     */
    private String encryptRequest(String strText){

        try{

            byte[] input_origin = strText.getBytes();
            // Both names refer to the same array, so the mask is applied in place; each index is
            // read before it is written, so the result matches a separate copy.
            byte[] input_xor = input_origin;
            for (int iIdx = 0; iIdx < input_xor.length; iIdx++) {
                if (iIdx%2 == 0) {
                    input_xor[iIdx] = (byte) ((input_origin[iIdx] ^ XOR0)&0xFF);
                } else {
                    input_xor[iIdx] = (byte) ((input_origin[iIdx] ^ XOR1)&0xFF);
                }

            }
            IvParameterSpec iv = new IvParameterSpec(AES_IV.getBytes("UTF-8"));
            SecretKeySpec skeySpec = new SecretKeySpec(AES_KEY.getBytes("UTF-8"),"AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
            byte[] encrypted = cipher.doFinal(input_xor);
            String output = Base64.encodeToString(encrypted, Base64.DEFAULT);

            return output;

        }catch(Exception e){
            e.printStackTrace();
            return "";
        }

    }

    // Listener that's called when we finish querying the items and subscriptions we own
    public IabHelper.QueryInventoryFinishedListener mInfoSyncListener = new IabHelper.QueryInventoryFinishedListener() {
        // Runs when refreshIabInfo's query finishes. It stores details for every returned SKU,
        // writes them to the file and, if any subscription SKU is registered, reports whether one
        // is owned.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(LOG_TAG, "Query Inventory in IAB Info Sync finished.");

            if (iabHelper == null) {
                return;
            }

            if (result.isFailure()) {
                Log.e(LOG_TAG ,"IAB Failed to query inventory: " + result);
                return;
            }

            // Lists the SKUs that came back with details in this query, covering both in-app items
            // and subscriptions.
            List<String> skuList = inventory.getAllSku();

            for(String skuKey : skuList) {
                detailMap.put(skuKey, inventory.getSkuDetails(skuKey));
            }

            // targetActivity is set by registerIab before the query is started, so it is available
            // here.
            String plistFilePath = targetActivity.getFilesDir().getAbsolutePath() + "/" + IAP_FOLDER_PATH + "/" + IAP_FILE_NAME;
            printIabInfo(plistFilePath, detailMap);

            // Report to native code whether a valid subscription is owned.
            if(subscriptionItems.size() > 0) {
                // The first owned SKU found in subscriptionItems sends "10000" to the native
                // callback; if none is owned, "0" is sent instead. Exactly one report is made per
                // query.
                List<String> purchaseList = inventory.getAllOwnedSkus();

                boolean bHasValidSubscription = false;

                String currentSubs = null;
                for (String currentItemSKU : purchaseList) {
                    if (subscriptionItems.contains(currentItemSKU)) {
                        bHasValidSubscription = true;
                        currentSubs = currentItemSKU;

                        WJLog.LOGD("Valid Subscription Found : " + currentSubs);
                        WJUtils.call_cpp_back( 0 , "10000" , WJUtils._ACTION_VOID_CALLBACK_SUBSCRIPTION );
                        break;
                    }
                }

                if (!bHasValidSubscription) {
                    WJLog.LOGD("No Valid Subscription Found. Purchase List Size : " + purchaseList.size() );
                    WJUtils.call_cpp_back( 0 , "0" , WJUtils._ACTION_VOID_CALLBACK_SUBSCRIPTION );
                }

                return;
            }

        }
    };
    // PRinter for IAB Inventory Information.
    private boolean printIabInfo(String plistFilePath, Map<String, SkuDetails> detailMap) {
        // Rewrites the whole file as a property-list array with one dict per detailMap entry.
        // Returns true only once the writer has closed; the inventory listener ignores the result.
        boolean result = false;
        try {
            // Takes the parent directory by cutting at the last '/', and creates it when absent so
            // the FileWriter can open the file.
            File targetFile = new File(plistFilePath.substring(0, plistFilePath.lastIndexOf('/')));
            if(!targetFile.exists()) {
                targetFile.mkdir();
            }
            // The false flag truncates the file, so each query replaces the previous contents.
            FileWriter fileWriter = new FileWriter(plistFilePath, false);
            BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);

            // File Writing Start.
            bufferedWriter.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            bufferedWriter.write("<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n");
            bufferedWriter.write("<plist version=\"1.0\">\n");
            bufferedWriter.write("<array>\n");

            Set<String> keySet = detailMap.keySet();
            Iterator<String> keyIterator = keySet.iterator();
            while(keyIterator.hasNext()) {
                String curKey = keyIterator.next();
                Log.d(LOG_TAG, "Print IAP Detail for Key : " + curKey);
                SkuDetails details = detailMap.get(curKey);
                StringBuilder bufStr = new StringBuilder();
                bufStr.append("\t<dict>\n");
                bufStr.append("\t\t<key>productName</key>\n");
                bufStr.append("\t\t<string>").append(details.getTitle()).append("</string>\n");
                bufStr.append("\t\t<key>productID</key>\n");
                bufStr.append("\t\t<string>").append(curKey).append("</string>\n");
                bufStr.append("\t\t<key>productDescription</key>\n");
                bufStr.append("\t\t<string>").append(details.getDescription()).append("</string>\n");
                bufStr.append("\t\t<key>productPriceNumber</key>\n");
                // Converts micro-units to a decimal price; for example, 1990000 micros becomes
                // 1.99.
                bufStr.append("\t\t<string>").append(details.getPriceAmountMicros()/1000000.0f).append("</string>\n");
                bufStr.append("\t\t<key>productPrice</key>\n");
                bufStr.append("\t\t<string>").append(details.getPrice()).append("</string>\n");
                bufStr.append("\t\t<key>productCurrencyCode</key>\n");
                bufStr.append("\t\t<string>").append(details.getPriceCurrencyCode()).append("</string>\n");
                bufStr.append("\t</dict>\n");
                WJLog.LOGD(bufStr.toString());
                bufferedWriter.write(bufStr.toString());
            }

            bufferedWriter.write("</array>\n");
            bufferedWriter.write("</plist>");
            bufferedWriter.close();
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * Only logs; it does not start a new inventory query.
     */
    public void receivedBroadcast() {
        // Received a broadcast notification that the inventory of items has changed
        Log.d(LOG_TAG, "Received broadcast notification.");
    }

    // Handles the case where when we try to purchase and it says we already own it.
    private IabHelper.QueryInventoryFinishedListener mPurchaseRetryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Used by the owned-item branch of mPurchaseFinishedListener and by retryPurchase. Only
        // the first owned SKU is handled per query, so any other owned SKUs wait for a later
        // retry.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(LOG_TAG, "Purchase Retry Query inventory finished.");

            if (iabHelper == null) {
                return;
            }

            if (result.isFailure()) {
                Log.e(LOG_TAG ,"IAB Failed to query inventory: " + result);
                return;
            }

            List<String> purchaseList = inventory.getAllOwnedSkus();

            // With nothing owned, no purchase is pending, so both cached values are cleared.
            if (purchaseList.size() <= 0) {
                currentPurchase = null;
                currentPurchaseSku = null;
                return;
            }

            String currentSku = purchaseList.get(0);
            currentPurchase = inventory.getPurchase(currentSku);

            // Starts with the first server; failures go through onServerValidationFailed, which
            // may try the second.
            if (serverVerification) {
                executeServerVerification(currentPurchase, serverList.get(0));
                Log.d(LOG_TAG ,"Purchase Retry - With Server Verification, Send Purchase Info to Server.");
            } else {
                Log.d(LOG_TAG ,"Purchase Retry - Without Server Verification. Consume the Item Directly.");
                try {
                    // A consumable is only consumed here, and its grant comes from the caller.
                    // Every other SKU, subscriptions included, goes straight to
                    // onSuccesfulPurchase.
                    if (consumableItems.contains(currentPurchase.getSku())) {
                        iabHelper.consumeAsync(currentPurchase, mConsumeFinishedListener);
                    } else {
                        onSuccesfulPurchase(currentPurchase.getSku());
                    }
                } catch (IabHelper.IabAsyncInProgressException e) {
                    Log.d(LOG_TAG, "Google IAB Async Consuming in Progress.");
                }
            }
        }
    };

    // Callback method when a Purchase Transaction is Finished.
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Handles three outcomes: a failed purchase (with special handling for response 7), a
        // purchase whose developer payload does not match, and a successful purchase.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(LOG_TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            if (iabHelper == null) {
                return;
            }

            if (result.isFailure()) {
                Log.d(LOG_TAG, "Google IAB Error Purchasing: " + result);

                // Branch Code For Re-Syncing Purchase Information using by Error 7.
                if (result.getResponse() == 7) {
                    // Response 7 is the billing API code for an item the user already owns. Under
                    // verification, the owned purchase is re-queried and sent to the servers, with
                    // purchaseRetryStatus set so the grant shows the already-owned alert.
                    if (serverVerification) {
                        try {
                            purchaseRetryStatus = true;
                            iabHelper.queryInventoryAsync(mPurchaseRetryListener);
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            Log.d(LOG_TAG, "Google IAB Async Consuming in Progress.");
                        }
                    } else {
                        // If Item is consumable, retry to consume.
                        if (consumableItems.contains(currentPurchaseSku)) {
                            // The query to consume the owned copy is started, and the item is
                            // granted at once without waiting for the query result.
                            try {
                                iabHelper.queryInventoryAsync(mPurchaseRetryListener);
                                onSuccesfulPurchase(currentPurchaseSku);
                            } catch (IabHelper.IabAsyncInProgressException e) {
                                Log.d(LOG_TAG, "Google IAB Async Consuming in Progress.");
                            }
                        } else {
                            // Any SKU outside consumableItems and entitlementItems reaches
                            // onSuccesfulSubscription here, even one that appears in no list.
                            WJUtils.alert(targetActivity.getString(R.string.purchase_fail_title), targetActivity.getString(R.string.purchase_owned_msg));
                            if (entitlementItems.contains(currentPurchaseSku)) {
                                onSuccesfulPurchase(currentPurchaseSku);
                            } else {
                                onSuccesfulSubscription(currentPurchaseSku);
                            }
                            currentPurchaseSku = null;
                        }
                    }
                } else {
                    // Any other purchase failure.
                    WJUtils.alert(targetActivity.getString(R.string.purchase_fail_title), targetActivity.getString(R.string.purchase_fail_msg));
                }
                return;
            } else if (!verifyDeveloperPayload(purchase)) {
                // A mismatched payload stops the flow with only a log entry; nothing is granted
                // and currentPurchaseSku stays set.
                Log.d(LOG_TAG, "Google IAB Error purchasing. Authenticity verification failed.");
                return;
            }

            Log.d(LOG_TAG, "Google IAB Purchase successful. ");
            // A fresh successful purchase ends any owned-item retry, so later verified grants show
            // no already-owned alert.
            purchaseRetryStatus = false;

            // Check if currently running purchase process uses server validation.
            if(serverVerification) {
                // Cached so that finishTransaction can consume this purchase after the server has
                // answered.
                currentPurchase = purchase;
                executeServerVerification(purchase,serverList.get(0));
                Log.d(LOG_TAG,"Send Purchase Info for Server Verification.");
            }
            // Server Verification is not executed. Consume all consumable Items Directly.
            else {
                Log.d(LOG_TAG,"Without Server Verification. Consume all consumable Items Directly.");

                try {
                    // Consumption is started and the item is granted immediately; the consume
                    // result arrives later and does not affect the grant. A SKU in none of the
                    // lists is granted nothing.
                    if (consumableItems.contains(purchase.getSku())) {
                        iabHelper.consumeAsync(purchase, mConsumeFinishedListener);
                        onSuccesfulPurchase(purchase.getSku());
                    }
                    else if(entitlementItems.contains(purchase.getSku())) {
                        onSuccesfulPurchase(purchase.getSku());
                    }
                    else if(subscriptionItems.contains(purchase.getSku())){
                        onSuccesfulSubscription(purchase.getSku());
                    }
                } catch (IabHelper.IabAsyncInProgressException e) {
                    Log.d(LOG_TAG, "Google IAB Async Consuming in Progress.");
                    // Returning here leaves currentPurchaseSku set, because the helper was busy
                    // and nothing was granted.
                    return;
                }

                currentPurchaseSku = null;
            }
        }
    };

    // Called when consumption is complete
    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Only logs success or failure, so a failed consumption does not undo a grant already
        // made. It also releases currentPurchaseSku when the consumed SKU matches.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(LOG_TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            if (iabHelper == null) {
                return;
            }

            if (result.isSuccess()) {
                Log.d(LOG_TAG, "IAB Consumption Success.");
            } else {
                Log.e(LOG_TAG, "IAB Consumption Failure.");
            }

            Log.d(LOG_TAG, "IAB End consumption flow.");

            // this is the current currentPurchaseSku set to be the current purchase
            if (purchase.getSku().equals(currentPurchaseSku)) {
                // so no need to hold it.
                currentPurchaseSku = null;
            }
        }
    };

    /**
     * Verifies the developer payload of a purchase.
     */
    private boolean verifyDeveloperPayload(Purchase p) {
        // Accepts a purchase only if its payload equals the current value of utils.getGAID, which
        // purchaseItem sent as the payload under server verification.
        String payload = p.getDeveloperPayload();

        // Payload Check.
        Log.d(LOG_TAG, "User Payload : " + payload);
        String gaid = utils.getGAID(targetActivity);
        if(payload.equals(gaid))
            return true;
        else
            return false;
    }

    /**
     * Reports availability only on ConnectionResult.SUCCESS; any other status, such as an update
     * being required, counts as unavailable.
     */
    public boolean isGooglePlayServicesAvailable(Context activity) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(activity);
        return status == ConnectionResult.SUCCESS;
    }

    /**
     * Fails over once: a failure on serverList[0] retries with serverList[1], and a failure on any
     * other address shows the validation-failure alert. This limits each purchase to at most two
     * requests.
     */
    public void onServerValidationFailed(final Purchase purchase,final String serverURL) {
        // If the first server failed, try the second one.
        if (serverURL.equals(serverList.get(0))) {
            executeServerVerification(purchase, serverList.get(1));
        } else {
            // Both servers failed.
            WJUtils.alert(targetActivity.getResources().getString(R.string.receipt_validation_fail_title), targetActivity.getResources().getString(R.string.receipt_validation_fail_msg));
        }
    }


    /**
     * Posts the encrypted receipt asynchronously to serverURL. Network errors and non-200 replies
     * go to onServerValidationFailed; a 200 reply is decrypted and parsed, and return code 0
     * grants the item on the UI thread.
     */
    public void executeServerVerification(final Purchase purchase,final String serverURL){

        if(httpClient == null) {
            httpClient = new OkHttpClient();
        }

        // The body is the Base64 text from generateVerificationRequest, or an empty string if
        // building it failed.
        RequestBody requestBody = RequestBody.create(null, generateVerificationRequest(purchase));

        // Kept as "1.0" if the package lookup throws, so the version header is always present.
        String versionName = "1.0";
        try {
            versionName = targetActivity.getPackageManager().getPackageInfo(targetActivity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Request request = new Request.Builder()
                .url(serverURL)
                .addHeader("AID",targetActivity.getPackageName())
                .addHeader("PF","G")
                .addHeader("AVS",versionName)
                .addHeader("Auth","I")
                .addHeader("Connection","close")
                .post(requestBody)
                .build();

        Call call = httpClient.newCall(request);

        WJLog.LOGD("Server URL : " + serverURL);
        WJLog.LOGD("Header Test : " + request.headers().toString());

        // OkHttp invokes both callbacks on its own background thread, which is why granting and
        // consuming are moved onto the UI thread below.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                WJLog.LOGD("Server Validation Request Failed.");
                onServerValidationFailed(purchase, serverURL);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                WJLog.LOGD("Response Code : " + response.code());

                // Response 200 means server returned data to us.
                if(response.code() == 200) {
                    try {

                        // The body can be read only once, so it is stored before it is logged and
                        // decrypted.
                        String apiResponseBody = response.body().string();
                        WJLog.LOGD("Original Response Body : " + apiResponseBody);
                        String apiResponse = decryptResponse(apiResponseBody);
                        WJLog.LOGD("Plain Response Text : " + apiResponse);

                        // getJSONObject throws JSONException when "data" is missing or not an
                        // object. The catch below only logs, so that case does not try the other
                        // server.
                        JSONObject dataJSON = new JSONObject(apiResponse).getJSONObject("data");
                        if (dataJSON != null) {
                            // A missing "rt" reads as -1 and counts as a failed verification.
                            int returnCode = dataJSON.optInt("rt", -1);
                            WJLog.LOGD("Server Return Code : " + returnCode);

                            // Verification success. Consume the item currently purchased.
                            if (returnCode == 0) {
                                targetActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Uses the same classification as the direct path; for
                                            // entitlements and subscriptions, an owned-item retry
                                            // also shows the already-owned alert before the grant.
                                            if (consumableItems.contains(purchase.getSku())) {
                                                iabHelper.consumeAsync(purchase, mConsumeFinishedListener);
                                                onSuccesfulPurchase(purchase.getSku());
                                            } else if(entitlementItems.contains(purchase.getSku())) {
                                                if (purchaseRetryStatus) {
                                                    WJUtils.alert(targetActivity.getString(R.string.purchase_fail_title), targetActivity.getString(R.string.purchase_owned_msg));
                                                }
                                                onSuccesfulPurchase(purchase.getSku());
                                            }
                                            else if(subscriptionItems.contains(purchase.getSku())) {
                                                if (purchaseRetryStatus) {
                                                    WJUtils.alert(targetActivity.getString(R.string.purchase_fail_title), targetActivity.getString(R.string.purchase_owned_msg));
                                                }
                                                onSuccesfulSubscription(purchase.getSku());
                                            }
                                        } catch (IabHelper.IabAsyncInProgressException e) {
                                            Log.d(LOG_TAG, "Google IAB Async Consuming in Progress.");
                                        }
                                    }
                                });
                            }
                            // Verification failed.
                            else {
                                onServerValidationFailed(purchase, serverURL);
                            }
                        }
                        // HTTP 200, but invalid response. Try the other server.
                        else {
                            onServerValidationFailed(purchase, serverURL);
                        }
                    }catch (JSONException e) {
                        // Invalid Json Returned.
                        Log.d(LOG_TAG, "Malformed Json returned.");
                    }

                    // Cleared after every 200 reply, including ones that lead to a failover
                    // request.
                    currentPurchaseSku = null;
                }
                // HTTP Error, try to second server.
                else {
                    // Any status other than 200, such as 500, moves to the fallback server or to
                    // the alert.
                    onServerValidationFailed(purchase, serverURL);
                }
            }
        });
    }

    /**
     * Builds the "data" object from the SKU, the queried price and currency, the receipt and the
     * signature, then adds fixed fields and a timestamp and encrypts the result. Returns "" if
     * JSON building fails.
     */
    private String generateVerificationRequest(Purchase purchase) {
        String result = "";
        try {
            JSONObject requestJSON = new JSONObject();

            JSONObject dataJSON = new JSONObject();
            dataJSON.put("bid",purchase.getSku());
            // A price of 4990000 micros is sent as 4.99.
            dataJSON.put("price",detailMap.get(purchase.getSku()).getPriceAmountMicros()/1000000.0f);
            dataJSON.put("currency",detailMap.get(purchase.getSku()).getPriceCurrencyCode());
            // NO_WRAP keeps the Base64 receipt on one line, unlike the DEFAULT encoding used for
            // the encrypted body.
            dataJSON.put("receipt", Base64.encodeToString(purchase.getOriginalJson().getBytes(), Base64.NO_WRAP).trim());
            dataJSON.put("signature",purchase.getSignature());

            requestJSON.put("data",dataJSON);
            requestJSON.put("response-auth","I");
            requestJSON.put("lang","100");
            // The client's current time in milliseconds.
            requestJSON.put("tm",System.currentTimeMillis());

            String requestPlainText = requestJSON.toString();
            WJLog.LOGD("Plain Request Body : " + requestPlainText);
            result = encryptRequest(requestPlainText);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Consumes the purchase cached in currentPurchase, whichever product that is; with nothing
     * cached, it only logs.
     */
    public void finishTransaction(String productID) {
        if (currentPurchase == null) {
            Log.e(LOG_TAG, "Empty Cached Purchase when try to consume current purchase.");
        } else {
            try {
                iabHelper.consumeAsync(currentPurchase, mConsumeFinishedListener);
            } catch (IabHelper.IabAsyncInProgressException e) {
                Log.d(LOG_TAG, "Google IaB Async Consuming in Progress");
            }
        }
    }

    // The app's meta-data under this key, when set, replaces the fixed address.
    private static String verifyServerURL(String key, String url) {
        String value = WJUtils.getMetaData(key);
        return value.length() > 0 ? value : url;
    }

    /**
     * Rebuilds serverList on each call. The parity of the current millisecond picks which server
     * is tried first: for example, a time ending in 4 puts url1 first and one ending in 7 puts
     * url2 first.
     */
    public static void setServerVerification(boolean isServerVerification) {
        serverVerification = isServerVerification;
        serverList.clear();
        String url1 = verifyServerURL("GOOGLE_IAB_VERIFY_URL1", serverURL1);
        String url2 = verifyServerURL("GOOGLE_IAB_VERIFY_URL2", serverURL2);
        if(System.currentTimeMillis() % 2 == 0) {
            serverList.add(url1);
            serverList.add(url2);
        } else {
            serverList.add(url2);
            serverList.add(url1);
        }
    }

    /**
     * Appends without checking for duplicates. A SKU added under two types is handled as the first
     * type in the order consumable, entitlement, subscription.
     */
    public static void setIabInfo(LBIabType type, String productID) {
        if(type == LBIabType.IAB_CONSUMABLE) {
            consumableItems.add(productID);
        } else if(type == LBIabType.IAB_ENTITLEMENT) {
            entitlementItems.add(productID);
        } else if(type == LBIabType.IAB_SUBSCRIPTION) {
            subscriptionItems.add(productID);
        } else {
            entitlementItems.add(productID);
        }
    }

    /**
     * The host activity must forward its results here for purchases to finish. Returns true only
     * when the helper recognises and handles the result.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d(LOG_TAG, "IabUtils onActivityResult(" + requestCode + "," + resultCode + "," + intent);
        if (iabHelper == null)
            return false;

        // Pass on the activity result to the helper for handling
        if (!iabHelper.handleActivityResult(requestCode, resultCode, intent)) {
            // not handled
            return false;
        } else {
            Log.d(LOG_TAG, "onActivityResult handled by IABHelper.");
            return true;
        }
    }

    /**
     * Needs utils to have been set by registerIab; it notifies both utils' interface and WJUtils.
     */
    public void onSuccesfulPurchase(String productID) {
        utils.getInterface().iapSuccess(productID);
        WJUtils.iapSuccess(productID);
    }

    /**
     * Notifies through the WJUtils instance's interface instead of utils, then reports "10000" for
     * the subscription callback.
     */
    public void onSuccesfulSubscription(String productID) {
        WJUtils.getInstance().getInterface().iapSuccess(productID);
        WJUtils.iapSuccess(productID);
        WJLog.LOGD("Subscription Purchase Success : " + productID);
        WJUtils.call_cpp_back( 0 , "10000" , WJUtils._ACTION_VOID_CALLBACK_SUBSCRIPTION );
    }

    /**
     * Sends utils.getGAID as the payload only under server verification. currentPurchaseSku is set
     * before the empty-ID check, so an empty or null ID still overwrites it.
     */
    public void purchaseItem(String productID) {
        if (iabHelper != null) {

            String payload = "";

            if (serverVerification) {
                payload = utils.getGAID(targetActivity);
                currentPurchaseSku = productID;
            } else {
                currentPurchaseSku = productID;
            }

            if(productID == null || productID.length() == 0)
                return;

            try {
                Log.d(LOG_TAG, "Purchase Request Parameter - SKU : " + productID);
                iabHelper.launchPurchaseFlow(targetActivity, productID, RC_REQUEST, mPurchaseFinishedListener, payload);
            } catch (IabHelper.IabAsyncInProgressException e) {
                Log.d(LOG_TAG, "Error launching purchase flow. Another async operation in progress.");
            }
        }
    }

    public void refreshIabInfo() {
        if (iabHelper != null) {
            try {
                // Both queried lists are copies, so setIabInfo calls made while the query runs do
                // not change it. Consumables and entitlements are queried together as in-app
                // items.
                ArrayList<String> tempItemList = new ArrayList<>(consumableItems);
                tempItemList.addAll(entitlementItems);

                ArrayList<String> tempSubscriptionList = new ArrayList<>();
                tempSubscriptionList.addAll(subscriptionItems);
                iabHelper.queryInventoryAsync(true, tempItemList, tempSubscriptionList, mInfoSyncListener);

            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }

        }
    }

    public void registerIab(Activity activity, LBMopubUtils lbUtils) {

        // When Play services are unavailable, nothing is stored and iabHelper stays null, so every
        // other entry point does nothing.
        if(isGooglePlayServicesAvailable(activity)) {
            targetActivity = activity;
            utils = lbUtils;

            // Without this meta-data value, the helper is never created.
            String base64EncodedPublicKey = WJUtils.getMetaData("GOOGLE_IAB_SIGNATURE_BASE64");

            if (base64EncodedPublicKey == null || base64EncodedPublicKey.length() == 0) {
                WJUtils.alert("GooglePlay IAB", "Please set GooglePlay IAB Base64 Public Key in AndroidManifext.xml.");
                return;
            }

            iabHelper = new IabHelper(targetActivity, base64EncodedPublicKey);

            // Setup finishes asynchronously; the receiver and the first inventory query begin only
            // after success.
            iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    if (result.isSuccess()) {
                        if (iabHelper != null) {
                            mBroadcastReceiver = new IabBroadcastReceiver(LBGoogleIabUtils.this);
                            IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                            targetActivity.registerReceiver(mBroadcastReceiver, broadcastFilter);

                            Log.d(LOG_TAG, "Google IAB Helper Setup Success.");

                            // Update the status for IAB Info.
                            refreshIabInfo();
                        }
                    } else {
                        Log.d(LOG_TAG, "Google IAB Helper Setup Fails.");
                        // A failed setup disposes the helper and sets it to null, so later calls
                        // do nothing until registerIab is called again.
                        unRegisterIab();
                    }
                }
            });
        }

    }

    public void retryPurchase() {
        if(iabHelper!= null) {
            try {
                // Re-queries owned items through the same listener as the owned-item branch, so
                // the first owned SKU is either verified or consumed and granted.
                iabHelper.queryInventoryAsync(mPurchaseRetryListener);
            } catch (IabHelper.IabAsyncInProgressException e) {
                Log.e(LOG_TAG, "Iab Query Inventory in Progtess.");
            }
        }
    }

    /**
     * Sets the helper to null, so any listener still pending returns early instead of using a
     * disposed helper.
     */
    public void unRegisterIab() {
        if(mBroadcastReceiver != null) {
            targetActivity.unregisterReceiver(mBroadcastReceiver);
        }
        if (iabHelper != null) {
            iabHelper.disposeWhenFinished();
            iabHelper = null;
        }
    }
}
