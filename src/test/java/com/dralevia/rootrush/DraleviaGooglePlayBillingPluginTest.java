package com.dralevia.rootrush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.PlayStore;
import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DraleviaGooglePlayBillingPluginTest {

    /**
     * Every purchasesUpdated event in arrival order; JUnit builds a new instance per test, so each
     * test starts with it empty.
     */
    private final List<JSObject> events = new ArrayList<JSObject>();
    private DraleviaGooglePlayBillingPlugin plugin;

    @Before
    public void setUp() {
        // startPlugin clears PlayStore's static catalogue, owned purchases and queued failures
        // first, so nothing carries over between tests.
        plugin = BillingExample.startPlugin(events::add);
    }

    private PluginCall call(String methodName, String options) throws Exception {
        return BillingExample.call(plugin, methodName, options);
    }

    /** Starts a purchase and lets it run until the dialog is open. */
    private PluginCall startPurchase(String productId) throws Exception {
        // The options use single quotes and bare keys, which org.json's parser accepts.
        PluginCall call = new PluginCall(new JSObject("{productId: '" + productId + "'}"));
        plugin.purchaseProduct(call);
        // Runs only one queued task, unlike idle, so later callbacks such as the dialog's answer
        // stay queued and the purchase stays open.
        shadowOf(Looper.getMainLooper()).runOneTask();
        return call;
    }

    private JSONObject buy(String productId) throws Exception {
        PlayStore.payNextDialog(false);
        return call("purchaseProduct", "{productId: '" + productId + "'}").getResolved().getJSONObject("purchase");
    }

    private JSONArray purchases() throws Exception {
        return call("queryPurchases", "{}").getResolved().getJSONArray("purchases");
    }

    @Test
    public void getProductsTrimsIdsAndLeavesUnknownOnesOut() throws Exception {
        // ' seeds_10 ' is trimmed, '' is dropped and 'rake' is missing from the catalogue, leaving
        // two products in request order.
        JSONArray products = call("getProducts", "{productIds: [' seeds_10 ', '', 'fertilizer', 'rake']}")
            .getResolved().getJSONArray("products");
        assertEquals(2, products.length());
        JSONObject seeds = products.getJSONObject(0);
        assertEquals("seeds_10", seeds.getString("productId"));
        assertEquals("10 Seeds (Root Rush)", seeds.getString("title"));
        assertEquals("10 Seeds", seeds.getString("name"));
        assertEquals("A bag of ten seeds.", seeds.getString("description"));
        assertEquals("€0.99", seeds.getString("priceFormatted"));
        assertEquals(990000L, seeds.getLong("priceAmountMicros"));
        assertEquals("EUR", seeds.getString("currencyCode"));
        assertEquals("seeds-10-offer", seeds.getString("offerToken"));
        // fertilizer has no single offer, only a list of two, and the plugin reports the first,
        // fertilizer-launch.
        assertEquals("fertilizer-launch", products.getJSONObject(1).getString("offerToken"));
    }

    @Test
    public void purchaseProductResolvesWithThePaidPurchase() throws Exception {
        JSONObject purchase = buy("fertilizer");
        assertEquals("fertilizer", purchase.getString("productId"));
        assertEquals("[\"fertilizer\"]", purchase.getJSONArray("productIds").toString());
        // Tokens are random UUIDs, so only non-emptiness is checked, as for the order id.
        assertFalse(purchase.getString("purchaseToken").isEmpty());
        assertEquals("purchased", purchase.getString("purchaseState"));
        assertFalse(purchase.getBoolean("acknowledged"));
        assertEquals(1, purchase.getInt("quantity"));
        assertFalse(purchase.getString("orderId").isEmpty());
    }

    @Test
    public void queryPurchasesListsOwnedPurchases() throws Exception {
        String token = buy("seeds_10").getString("purchaseToken");
        assertEquals(1, purchases().length());
        assertEquals(token, purchases().getJSONObject(0).getString("purchaseToken"));
    }

    @Test
    public void consumePurchaseRemovesTheOwnedPurchase() throws Exception {
        String token = buy("seeds_10").getString("purchaseToken");
        // The token is padded with spaces to show that the plugin trims it before consuming.
        JSObject consumed = call("consumePurchase", "{purchaseToken: ' " + token + " '}").getResolved();
        assertEquals(token, consumed.getString("purchaseToken"));
        // false because the token was owned; a token not owned gives true, as
        // finishingATokenThatIsNotOwnedResolvesAsAlreadyFinished shows.
        assertFalse(consumed.getBoolean("alreadyFinished"));
        assertEquals(0, purchases().length());
    }

    @Test
    public void acknowledgePurchaseMarksItAcknowledged() throws Exception {
        String token = buy("seeds_10").getString("purchaseToken");
        assertFalse(call("acknowledgePurchase", "{purchaseToken: '" + token + "'}").getResolved().getBoolean("alreadyFinished"));
        assertTrue(purchases().getJSONObject(0).getBoolean("acknowledged"));
    }

    @Test
    public void purchasesUpdatedReachesTheListenerAlsoWithNoWaitingCall() throws Exception {
        buy("seeds_10");
        JSObject event = events.get(0);
        assertEquals(0, event.getInt("responseCode"));
        assertEquals("OK", event.getString("code"));
        assertEquals("", event.getString("debugMessage"));
        assertEquals("seeds_10", event.getJSONArray("purchases").getJSONObject(0).getString("productId"));

        // The activity goes while the dialog is open: its answer is still sent, and settles no call.
        PluginCall forgotten = startPurchase("fertilizer");
        plugin.handleOnDestroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("USER_CANCELED", events.get(1).getString("code"));
        assertNull(forgotten.getErrorCode());
    }

    @Test
    public void blankProductIdsAndTokensAreRejected() throws Exception {
        // A missing key and an empty array give the same message; an array of only blanks gives
        // its own.
        assertEquals("productIds is required.", call("getProducts", "{}").getErrorMessage());
        assertEquals("productIds is required.", call("getProducts", "{productIds: []}").getErrorMessage());
        assertEquals("productIds must contain at least one product id.",
            call("getProducts", "{productIds: ['', ' ']}").getErrorMessage());
        assertEquals("productId is required.", call("purchaseProduct", "{productId: ' '}").getErrorMessage());
        assertEquals("purchaseToken is required.", call("consumePurchase", "{}").getErrorMessage());
        assertEquals("purchaseToken is required.", call("acknowledgePurchase", "{purchaseToken: ''}").getErrorMessage());
    }

    @Test
    public void purchaseFailuresRejectWhileOwnedAndPendingPurchasesResolve() throws Exception {
        // No payNextDialog, so the dialog answers USER_CANCELED.
        PluginCall cancelled = call("purchaseProduct", "{productId: 'seeds_10'}");
        assertEquals("Google Play purchase was cancelled.", cancelled.getErrorMessage());
        assertEquals("USER_CANCELED", cancelled.getErrorCode());

        PlayStore.failNext("dialog", BillingResponseCode.ERROR, "");
        PluginCall failed = call("purchaseProduct", "{productId: 'seeds_10'}");
        assertEquals("Google Play purchase failed.", failed.getErrorMessage());
        assertEquals("ERROR", failed.getErrorCode());

        PlayStore.failNext("launchBillingFlow", BillingResponseCode.DEVELOPER_ERROR, "");
        assertEquals("DEVELOPER_ERROR", call("purchaseProduct", "{productId: 'seeds_10'}").getErrorCode());
        assertEquals("PRODUCT_NOT_FOUND", call("purchaseProduct", "{productId: 'rake'}").getErrorCode());

        // This purchase is left open, so the next purchase is turned away; that call's idle then
        // delivers the open one's cancel.
        startPurchase("seeds_10");
        assertEquals("PURCHASE_IN_PROGRESS", call("purchaseProduct", "{productId: 'fertilizer'}").getErrorCode());

        String token = buy("seeds_10").getString("purchaseToken");
        // The second buy meets ITEM_ALREADY_OWNED and still resolves with the owned purchase; its
        // payNextDialog stays unused because no dialog opened.
        assertEquals(token, buy("seeds_10").getString("purchaseToken"));

        // Overwrites the PURCHASED state left by the second buy, so this dialog pays as pending.
        PlayStore.payNextDialog(true);
        assertEquals("pending", call("purchaseProduct", "{productId: 'fertilizer'}")
            .getResolved().getJSONObject("purchase").getString("purchaseState"));
    }

    @Test
    public void finishingATokenThatIsNotOwnedResolvesAsAlreadyFinished() throws Exception {
        assertTrue(call("consumePurchase", "{purchaseToken: 'gone'}").getResolved().getBoolean("alreadyFinished"));
        assertTrue(call("acknowledgePurchase", "{purchaseToken: 'gone'}").getResolved().getBoolean("alreadyFinished"));
    }

    @Test
    public void callsWaitingOnTheSharedConnectionAreAllRejectedWhenItsSetupFails() throws Exception {
        PluginCall first = new PluginCall(new JSObject("{}"));
        plugin.queryPurchases(first);
        // The second call joins the connection that is starting, so this failure waits for the next one.
        PlayStore.failNext("startConnection", BillingResponseCode.BILLING_UNAVAILABLE, "");
        assertNotNull(call("getProducts", "{productIds: ['seeds_10']}").getResolved());
        assertNotNull(first.getResolved());

        // After the destroy the third call starts a new connection, which takes the queued
        // BILLING_UNAVAILABLE; the fourth joins it and fails alike.
        plugin.handleOnDestroy();
        PluginCall third = new PluginCall(new JSObject("{}"));
        plugin.queryPurchases(third);
        PluginCall fourth = call("getProducts", "{productIds: ['seeds_10']}");
        for (PluginCall waiting : Arrays.asList(third, fourth)) {
            assertEquals("Google Play Billing is not available.", waiting.getErrorMessage());
            assertEquals("BILLING_UNAVAILABLE", waiting.getErrorCode());
        }
        assertNotNull(call("queryPurchases", "{}").getResolved());
    }

    @Test
    public void failedQueryRejectsWithTheDebugMessageOrTheFallbackAndTheCodeName() throws Exception {
        PlayStore.failNext("queryPurchasesAsync", BillingResponseCode.SERVICE_UNAVAILABLE, "Play Store is updating");
        PluginCall failed = call("queryPurchases", "{}");
        assertEquals("Play Store is updating", failed.getErrorMessage());
        assertEquals("SERVICE_UNAVAILABLE", failed.getErrorCode());
        // The error data carries the numeric code, the debug message and the code's name.
        assertEquals("{\"responseCode\":2,\"debugMessage\":\"Play Store is updating\",\"code\":\"SERVICE_UNAVAILABLE\"}",
            failed.getErrorData().toString());

        // 99 has no named response code and the message is blank, so the plugin falls back to its
        // own message and a BILLING_ prefixed code.
        PlayStore.failNext("queryProductDetailsAsync", 99, " ");
        PluginCall unlisted = call("getProducts", "{productIds: ['seeds_10']}");
        assertEquals("Failed to fetch Google Play products.", unlisted.getErrorMessage());
        assertEquals("BILLING_99", unlisted.getErrorCode());
    }

    @Test
    public void nextCallConnectsAgainAfterDestroyOrDisconnect() throws Exception {
        PluginCall forgotten = new PluginCall(new JSObject("{}"));
        // Left waiting on a connection still being set up.
        plugin.queryPurchases(forgotten);
        plugin.handleOnDestroy();
        assertNotNull(call("queryPurchases", "{}").getResolved());
        assertNull(forgotten.getResolved());

        // Marks the client not ready and posts onBillingServiceDisconnected; idle delivers it
        // before the next call reconnects.
        PlayStore.disconnect();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(call("queryPurchases", "{}").getResolved());
    }
}
