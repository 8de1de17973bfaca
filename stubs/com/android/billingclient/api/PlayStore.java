// Stand-in for the Play Store's billing service, which is not rebuilt: one catalogue of one-time
// products and one set of owned purchases, shared by every BillingClient on the device. Its
// purchase dialog answers unpaid; only a test's own call to payNextDialog makes it pay.
package com.android.billingclient.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class PlayStore {

    static final Map<String, ProductDetails> catalogue = new LinkedHashMap<String, ProductDetails>();
    static final List<Purchase> owned = new ArrayList<Purchase>();
    static final List<BillingClient> connected = new ArrayList<BillingClient>();
    private static final Map<String, BillingResult> failures = new HashMap<String, BillingResult>();
    /** The purchase state the next dialog pays with, or null while it answers unpaid. */
    static Integer nextDialogState = null;
    private static int orders = 0;

    private PlayStore() {
    }

    /** Adds a one-time product with a single offer, an offer list, or both (either may be null). */
    public static void addProduct(String productId, String title, String name, String description,
            ProductDetails.OneTimePurchaseOfferDetails offer, List<ProductDetails.OneTimePurchaseOfferDetails> offers) {
        catalogue.put(productId, new ProductDetails(productId, title, name, description, offer, offers));
    }

    public static ProductDetails.OneTimePurchaseOfferDetails offer(String formattedPrice, long priceAmountMicros,
            String currencyCode, String offerToken) {
        return new ProductDetails.OneTimePurchaseOfferDetails(formattedPrice, priceAmountMicros, currencyCode, offerToken);
    }

    /** The next purchase dialog pays: the purchase is pending when asked, else purchased. */
    public static void payNextDialog(boolean pending) {
        nextDialogState = pending ? Purchase.PurchaseState.PENDING : Purchase.PurchaseState.PURCHASED;
    }

    /**
     * The next answer of that name fails with the code and message. The names are the client's
     * methods (startConnection, queryProductDetailsAsync, queryPurchasesAsync, launchBillingFlow,
     * consumeAsync, acknowledgePurchase) and "dialog" for the purchase dialog.
     */
    public static void failNext(String name, int responseCode, String debugMessage) {
        failures.put(name, new BillingResult(responseCode, debugMessage));
    }

    /** Reports the service disconnected to every connected client. */
    public static void disconnect() {
        for (BillingClient client : connected) {
            client.ready = false;
            post(client.stateListener::onBillingServiceDisconnected);
        }
        connected.clear();
    }

    public static void reset() {
        catalogue.clear();
        owned.clear();
        connected.clear();
        failures.clear();
        nextDialogState = null;
    }

    static BillingResult answer(String name) {
        BillingResult failure = failures.remove(name);
        return failure != null ? failure : new BillingResult(BillingClient.BillingResponseCode.OK, "");
    }

    static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    static Purchase ownedPurchase(String purchaseToken) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }

    static Purchase newPurchase(String productId) {
        Purchase purchase = new Purchase(productId, UUID.randomUUID().toString(), "GPA.STANDIN-" + (++orders), nextDialogState);
        nextDialogState = null;
        owned.add(purchase);
        return purchase;
    }
}
