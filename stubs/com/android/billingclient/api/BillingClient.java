// Stand-in for Play Billing's BillingClient, with the 8.x signatures the plugin calls. The real
// client binds the Play Store's billing service; this one answers from PlayStore, the stand-in of
// that service, and delivers every callback on the main thread, as the real client does.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    /**
     * Only INAPP is declared; Play Billing's ProductType also has SUBS.
     */
    public interface ProductType {
        String INAPP = "inapp";
    }

    public interface BillingResponseCode {
        @Deprecated
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
        int NETWORK_ERROR = 12;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener = null;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        /**
         * Builds with no listener and without pending purchases enabled; Play Billing's build
         * throws an IllegalArgumentException in either case.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private final PurchasesUpdatedListener purchasesListener;
    BillingClientStateListener stateListener = null;
    boolean ready = false;

    private BillingClient(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener listener) {
        stateListener = listener;
        BillingResult result = PlayStore.answer("startConnection");
        PlayStore.post(() -> {
            ready = result.getResponseCode() == BillingResponseCode.OK;
            if (ready) {
                PlayStore.connected.add(this);
            }
            listener.onBillingSetupFinished(result);
        });
    }

    public void endConnection() {
        ready = false;
        PlayStore.connected.remove(this);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        BillingResult result = answer("queryProductDetailsAsync");
        List<ProductDetails> found = new ArrayList<ProductDetails>();
        for (QueryProductDetailsParams.Product product : params.products) {
            ProductDetails details = PlayStore.catalogue.get(product.productId);
            if (details != null && isOk(result) && ProductType.INAPP.equals(product.productType)) {
                found.add(details);
            }
        }
        PlayStore.post(() -> listener.onProductDetailsResponse(result, new QueryProductDetailsResult(found)));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        BillingResult result = answer("queryPurchasesAsync");
        List<Purchase> purchases = isOk(result) && ProductType.INAPP.equals(params.productType)
            ? new ArrayList<Purchase>(PlayStore.owned)
            : Collections.emptyList();
        PlayStore.post(() -> listener.onQueryPurchasesResponse(result, purchases));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        BillingResult result = ownedAnswer("consumeAsync", params.purchaseToken);
        if (isOk(result)) {
            PlayStore.owned.remove(PlayStore.ownedPurchase(params.purchaseToken));
        }
        PlayStore.post(() -> listener.onConsumeResponse(result, params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        BillingResult result = ownedAnswer("acknowledgePurchase", params.purchaseToken);
        if (isOk(result)) {
            PlayStore.ownedPurchase(params.purchaseToken).acknowledged = true;
        }
        PlayStore.post(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    /**
     * Answers at once whether the purchase dialog opens. Its own answer reaches the
     * PurchasesUpdatedListener later: unpaid (USER_CANCELED) unless a test asked PlayStore to pay.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result = answer("launchBillingFlow");
        if (!isOk(result)) {
            return result;
        }
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        for (Purchase purchase : PlayStore.owned) {
            if (purchase.getProducts().contains(productId)) {
                return new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "The item is already owned.");
            }
        }

        BillingResult answer = PlayStore.answer("dialog");
        BillingResult dialog = isOk(answer) && PlayStore.nextDialogState == null
            ? new BillingResult(BillingResponseCode.USER_CANCELED, "")
            : answer;
        List<Purchase> purchases = isOk(dialog) ? Collections.singletonList(PlayStore.newPurchase(productId)) : null;
        PlayStore.post(() -> purchasesListener.onPurchasesUpdated(dialog, purchases));
        return result;
    }

    private BillingResult answer(String name) {
        return ready ? PlayStore.answer(name) : new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected.");
    }

    private BillingResult ownedAnswer(String name, String purchaseToken) {
        BillingResult result = answer(name);
        if (isOk(result) && PlayStore.ownedPurchase(purchaseToken) == null) {
            return new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "No owned purchase has this token.");
        }
        return result;
    }

    private static boolean isOk(BillingResult result) {
        return result.getResponseCode() == BillingResponseCode.OK;
    }
}
