/*
 * Drives the game's billing through its purchase action 11 against the test's IabHelper store,
 * with Google Play Services mocked as available and two local verification servers. Each test
 * starts with static state reset by reflection and three products declared: coins as consumable,
 * noads as entitlement and vip as subscription. A signature key and both verify URLs are put into
 * the manifest meta-data. Results are read from the recorded callback lines, the latest alert
 * dialog and the store's owned SKUs. restart acts as the game launching again in a new process.
 */
package com.fenvabex.utils;

import static org.junit.Assert.*;
import static org.mockito.ArgumentMatchers.*;
import static org.mockito.Mockito.mockStatic;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Base64;

import com.android.iab.IabHelper;
import com.android.iab.SkuDetails;
import com.fenvabex.utils.LBGoogleIabUtils.LBIabType;
import com.google.android.gms.common.GooglePlayServicesUtilLight;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.*;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.mockito.MockedStatic;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import wj.utils.AppTestBase;
import wj.utils.WJUtils;
import wj.utils.base.R;

public class LBGoogleIabTest extends AppTestBase {
    /**
     * One test closes this mock itself, so tearDown closes it only if it is still open.
     */
    private MockedStatic<GooglePlayServicesUtilLight> play;
    /**
     * Their URLs go into the meta-data keys GOOGLE_IAB_VERIFY_URL1 and GOOGLE_IAB_VERIFY_URL2.
     */
    private final LBIabVerificationServer[] servers = new LBIabVerificationServer[2];

    @Override
    protected void beforeStart() throws Exception {
        newProcess();
        products();
        IabHelper.clearStore();
        playServices();
        meta().putString("GOOGLE_IAB_SIGNATURE_BASE64", "test-key");
        for (int i = 0; i < 2; i++) {
            servers[i] = new LBIabVerificationServer(0);
            meta().putString("GOOGLE_IAB_VERIFY_URL" + (i + 1), servers[i].getURL());
        }
        // Each product gets store details in USD, which the registration test later finds in
        // productInfo.plist.
        for (String sku : new String[] {"coins", "noads", "vip"})
            IabHelper.addSkuDetails(new SkuDetails(sku, sku + " title", sku + " text", 990000, "$0.99", "USD"));
    }

    @After
    public void tearDown() throws Exception {
        if (!play.isClosed())
            play.close();
        for (LBIabVerificationServer server : servers)
            if (server != null)
                server.stop();
        newProcess();
    }

    /** Billing statics start as in a new process. */
    private static void newProcess() throws Exception {
        for (Field f : LBGoogleIabUtils.class.getDeclaredFields()) {
            int m = f.getModifiers();
            // Only non-final, non-String statics are reset: collections and maps are emptied in
            // place, booleans become false and other references become null.
            if (!Modifier.isStatic(m) || Modifier.isFinal(m) || f.getType() == String.class)
                continue;
            f.setAccessible(true);
            Object v = f.get(null);
            if (v instanceof Collection)
                ((Collection<?>) v).clear();
            else if (v instanceof Map)
                ((Map<?, ?>) v).clear();
            else
                f.set(null, f.getType() == boolean.class ? (Object) false : null);
        }
        // The static iabUtils reference on LBMopubUtils is cleared as well.
        Field f = LBMopubUtils.class.getDeclaredField("iabUtils");
        f.setAccessible(true);
        f.set(null, null);
    }

    private static void products() {
        LBGoogleIabUtils.setIabInfo(LBIabType.IAB_CONSUMABLE, "coins");
        LBGoogleIabUtils.setIabInfo(LBIabType.IAB_ENTITLEMENT, "noads");
        LBGoogleIabUtils.setIabInfo(LBIabType.IAB_SUBSCRIPTION, "vip");
    }

    /** The game started again in a new process: products set, billing registered. */
    private static void restart() throws Exception {
        // The products are declared again after the reset, before billing is registered.
        newProcess();
        products();
        utils().registerIap();
        idle(100);
    }

    private void playServices() {
        play = mockStatic(GooglePlayServicesUtilLight.class);
        // Returns 0, the success result, for any context and version.
        play.when(() -> GooglePlayServicesUtilLight.isGooglePlayServicesAvailable(any(Context.class), anyInt())).thenReturn(0);
    }

    private static Bundle meta() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
    }

    private static LBMopubUtils utils() {
        return (LBMopubUtils) WJUtils.getInstance();
    }

    private static void game(String sku) {
        WJUtils.cpp_actionvoid(11, sku);
        idle(100);
    }

    private long called(String callback) {
        // Counts the recorded callback lines that end with the given text, so each action and
        // param pair can be asserted.
        return callbacks().stream().filter(l -> l.endsWith(callback)).count();
    }

    private static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert has been shown since the last reset.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    private List<String> owned() throws Exception {
        List<String> skus = new ArrayList<>();
        // Asks a new IabHelper for every owned SKU; a consumed purchase is no longer listed.
        new IabHelper(activity, "").queryInventoryAsync((r, inventory) -> skus.addAll(inventory.getAllOwnedSkus()));
        idle(10);
        return skus;
    }

    private static void await(BooleanSupplier done) throws Exception {
        // Polls up to 500 times with a 20 ms sleep each time; on timeout it just returns, and the
        // assertions that follow fail.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(10);
        }
    }

    @Test
    public void registersAndBuysFromTheGame() throws Exception {
        idle(100);
        String plist = new String(Files.readAllBytes(new File(activity.getFilesDir(), "store/productInfo.plist").toPath()));
        for (String field : new String[] {"coins title", "coins", "coins text", "0.99", "$0.99", "USD"})
            assertTrue(plist.contains("<string>" + field + "</string>"));
        // Registration alone yields one action=127 param=0 callback.
        assertEquals(1, called("action=127 param=0"));

        IabHelper.makePayable("coins");
        game("coins");

        assertEquals(1, called("action=11 param=coins"));
        assertTrue(WJUtils.isPurchasedAnything());
        // Coins were bought yet are not owned afterwards, so the consumable was consumed.
        assertFalse(owned().contains("coins"));
    }

    @Test
    public void registerNeedsPlayServicesThenTheKey() throws Exception {
        meta().remove("GOOGLE_IAB_SIGNATURE_BASE64");
        play.close();
        newProcess();
        utils().registerIap();
        idle(100);
        // Without Play Services, registration shows no alert although the key is missing; with
        // them, the missing key is reported, so the services check comes first.
        assertNull(alert());

        playServices();
        newProcess();
        utils().registerIap();
        idle(100);
        assertEquals("Please set GooglePlay IAB Base64 Public Key in AndroidManifext.xml.", alert());
    }

    @Test
    public void subscriptionReachesTheGameAndTheNextRegistration() throws Exception {
        idle(100);
        IabHelper.makePayable("vip");
        IabHelper.makePayable("noads");
        game("vip");
        assertEquals(1, called("action=11 param=vip"));
        // Buying vip also yields action=127 param=10000, which restart below produces a second
        // time.
        assertEquals(1, called("action=127 param=10000"));

        utils().unRegisterIap();
        game("noads");
        // After unRegisterIap, a purchase request reaches no callback.
        assertEquals(0, called("action=11 param=noads"));

        restart();
        assertEquals(2, called("action=127 param=10000"));
    }

    @Test
    public void failedAndOwnedPurchases() throws Exception {
        idle(100);
        game("noads");
        // noads is not yet payable, so the purchase fails with an alert.
        assertEquals(activity.getString(R.string.purchase_fail_msg), alert());

        IabHelper.makePayable("noads");
        game("noads");
        game("noads");
        // Buying noads when it is already owned shows the owned alert, yet still gives the game
        // its action 11 callback.
        assertEquals(activity.getString(R.string.purchase_owned_msg), alert());
        assertEquals(2, called("action=11 param=noads"));

        utils().retryIapPurchase();
        idle(100);
        // retryIapPurchase delivers the noads purchase a third time.
        assertEquals(3, called("action=11 param=noads"));
    }

    @Test
    public void serverVerifiedPurchase() throws Exception {
        idle(100);
        utils().setIabServerVerification();
        servers[0].approve();
        servers[1].approve();
        IabHelper.makePayable("coins");
        game("coins");
        await(() -> called("action=11 param=coins") > 0);

        assertEquals(1, called("action=11 param=coins"));
        idle(100);
        assertFalse(owned().contains("coins"));
        List<String> requests = new ArrayList<>(servers[0].getRequests());
        requests.addAll(servers[1].getRequests());
        // Both servers approve, yet only one request was made in total.
        assertEquals(1, requests.size());
        JSONObject data = new JSONObject(requests.get(0)).getJSONObject("data");
        assertEquals("coins", data.getString("bid"));
        assertEquals("USD", data.getString("currency"));
        assertEquals(0.99, data.getDouble("price"), 0.001);
        // The receipt is Base64 of the purchase JSON, whose productId is coins.
        assertEquals("coins", new JSONObject(new String(Base64.decode(data.getString("receipt"), 0))).getString("productId"));
    }

    @Test
    public void serverRefusalsAndRetries() throws Exception {
        idle(100);
        utils().setIabServerVerification();
        IabHelper.makePayable("noads");
        game("noads");
        await(() -> alert() != null);
        assertEquals(activity.getString(R.string.receipt_validation_fail_msg), alert());
        assertEquals(1, servers[0].getRequests().size());
        // Neither server approves, and each gets one request before the validation alert.
        assertEquals(1, servers[1].getRequests().size());

        // A new process: the game buys it again, it is owned (7) and verified again.
        restart();
        utils().setIabServerVerification();
        servers[1].approve();
        game("noads");
        await(() -> called("action=11 param=noads") > 0);
        // Only the second server approves this time, and the owned noads still reaches the game.
        assertEquals(activity.getString(R.string.purchase_owned_msg), alert());
        utils().finishIapTransaction("");
        idle(100);
        // After finishIapTransaction, noads is no longer owned.
        assertFalse(owned().contains("noads"));

        servers[0].stop();
        servers[1].stop();
        IabHelper.makePayable("coins");
        // Clears earlier alerts, so alert() only sees a dialog from this purchase.
        ShadowAlertDialog.reset();
        game("coins");
        await(() -> alert() != null);
        // With both servers stopped, verification fails the same way as a refusal.
        assertEquals(activity.getString(R.string.receipt_validation_fail_msg), alert());
    }
}
