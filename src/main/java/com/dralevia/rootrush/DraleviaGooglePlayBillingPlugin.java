/*
 * Connects a Capacitor web layer to the Play Billing library for one-time in-app products: listing
 * products, buying, listing owned purchases, consuming and acknowledging. Every plugin method
 * checks its input, then goes through withReadyBillingClient, which creates one shared
 * BillingClient when first needed, queues requests while a connection starts, and then either runs
 * them all or rejects them all. A purchase is settled in two steps: launchPurchaseFlow stores the
 * call and product id in pendingPurchaseCall and pendingPurchaseProductId, and onPurchasesUpdated
 * later resolves or rejects that stored call. Every purchase update is also broadcast to JS
 * listeners as "purchasesUpdated". Billing failures become rejections that carry the numeric
 * response code and a symbolic name.
 */
package com.dralevia.rootrush;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

@CapacitorPlugin(name = "DraleviaGooglePlayBilling")
public class DraleviaGooglePlayBillingPlugin extends Plugin implements PurchasesUpdatedListener {

    /**
     * Every product query, purchase lookup and details request uses this one-time type, so
     * subscriptions never appear in any result.
     */
    private static final String PRODUCT_TYPE = BillingClient.ProductType.INAPP;

    /**
     * Requests that arrived while the client was not ready. It is only added to and drained inside
     * runOnUiThread blocks, and it is cleared on destroy.
     */
    private final List<ReadyRequest> readyRequests = new ArrayList<ReadyRequest>();

    /**
     * Created on first use by getOrCreateBillingClient and reused for every call until
     * handleOnDestroy ends the connection and sets it back to null.
     */
    private BillingClient billingClient = null;
    /**
     * True from startConnection until setup finishes or the service disconnects. While it is true,
     * later requests only join readyRequests and do not start a second connection.
     */
    private boolean connecting = false;

    /**
     * The one purchase call being tracked. It is set just before launchBillingFlow and cleared by
     * onPurchasesUpdated, by a failed launch, or by destroy.
     */
    private PluginCall pendingPurchaseCall = null;
    /**
     * Product id used by onPurchasesUpdated to pick the matching purchase out of the returned
     * list.
     */
    private String pendingPurchaseProductId = null;

    @PluginMethod
    public void getProducts(PluginCall call) {
        List<String> productIds = readRequiredProductIds(call, "productIds");
        // readRequiredProductIds has already rejected the call when it returns null, so there is
        // nothing left to do here.
        if (productIds == null) {
            return;
        }

        // Resolves {products: [...]} in the order the library returns them; an id the store does
        // not know is simply left out rather than causing a rejection.
        withReadyBillingClient(call, billingClient -> queryProductDetails(
            billingClient,
            productIds,
            (result, productDetailsList) -> {
                if (!isOk(result)) {
                    rejectBillingCall(call, result, "Failed to fetch Google Play products.");
                    return;
                }

                JSArray products = new JSArray();
                for (ProductDetails productDetails : productDetailsList) {
                    products.put(createProductJson(productDetails));
                }

                JSObject response = new JSObject();
                response.put("products", products);
                call.resolve(response);
            }
        ));
    }

    @PluginMethod
    public void purchaseProduct(PluginCall call) {
        // A missing or whitespace-only id trims to empty and is rejected before any billing work
        // starts.
        String productId = call.getString("productId", "").trim();
        if (productId.isEmpty()) {
            call.reject("productId is required.");
            return;
        }

        // Only one purchase can be outstanding, because onPurchasesUpdated settles a single stored
        // call.
        if (pendingPurchaseCall != null) {
            call.reject("A Google Play purchase is already in progress.", "PURCHASE_IN_PROGRESS");
            return;
        }

        // Details are fetched again because the billing flow needs a ProductDetails object, not
        // just the id.
        withReadyBillingClient(call, billingClient -> queryProductDetails(
            billingClient,
            Collections.singletonList(productId),
            (result, productDetailsList) -> {
                if (!isOk(result)) {
                    rejectBillingCall(call, result, "Failed to fetch Google Play product before purchase.");
                    return;
                }

                // The returned list is searched by id rather than trusting its first entry, since
                // an unknown id yields an empty list.
                ProductDetails productDetails = findProduct(productDetailsList, productId);
                if (productDetails == null) {
                    call.reject("Google Play product was not found: " + productId, "PRODUCT_NOT_FOUND");
                    return;
                }

                launchPurchaseFlow(call, billingClient, productDetails);
            }
        ));
    }

    @PluginMethod
    public void queryPurchases(PluginCall call) {
        // Resolves {purchases: [...]}; a null purchase list gives an empty array through
        // createPurchasesArray.
        withReadyBillingClient(call, billingClient -> billingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder()
                .setProductType(PRODUCT_TYPE)
                .build(),
            (result, purchases) -> {
                if (!isOk(result)) {
                    rejectBillingCall(call, result, "Failed to query Google Play purchases.");
                    return;
                }

                JSObject response = new JSObject();
                response.put("purchases", createPurchasesArray(purchases));
                call.resolve(response);
            }
        ));
    }

    @PluginMethod
    public void consumePurchase(PluginCall call) {
        String purchaseToken = call.getString("purchaseToken", "").trim();
        if (purchaseToken.isEmpty()) {
            call.reject("purchaseToken is required.");
            return;
        }

        withReadyBillingClient(call, billingClient -> billingClient.consumeAsync(
            ConsumeParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build(),
            (result, token) -> {
                // ITEM_NOT_OWNED counts as success. The resolve then sets alreadyFinished to true,
                // so a caller that consumes a token which is no longer owned can treat it as done.
                if (!isFinishSuccess(result)) {
                    rejectBillingCall(call, result, "Failed to consume Google Play purchase.");
                    return;
                }

                JSObject response = new JSObject();
                // Echoes the token passed to the callback, which becomes the purchaseToken field
                // of the resolved object.
                response.put("purchaseToken", token);
                response.put("alreadyFinished", result.getResponseCode() == BillingClient.BillingResponseCode.ITEM_NOT_OWNED);
                call.resolve(response);
            }
        ));
    }

    @PluginMethod
    public void acknowledgePurchase(PluginCall call) {
        String purchaseToken = call.getString("purchaseToken", "").trim();
        if (purchaseToken.isEmpty()) {
            call.reject("purchaseToken is required.");
            return;
        }

        withReadyBillingClient(call, billingClient -> billingClient.acknowledgePurchase(
            AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build(),
            result -> {
                // Same rule as consume: ITEM_NOT_OWNED resolves with alreadyFinished true instead
                // of rejecting.
                if (!isFinishSuccess(result)) {
                    rejectBillingCall(call, result, "Failed to acknowledge Google Play purchase.");
                    return;
                }

                JSObject response = new JSObject();
                // The acknowledge callback gives only a result, so the token from the input is
                // echoed back.
                response.put("purchaseToken", purchaseToken);
                response.put("alreadyFinished", result.getResponseCode() == BillingClient.BillingResponseCode.ITEM_NOT_OWNED);
                call.resolve(response);
            }
        ));
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // Broadcasting comes first and happens even when no call is pending, so purchases finished
        // outside purchaseProduct still reach the web layer.
        notifyPurchaseUpdate(result, purchases);

        PluginCall call = pendingPurchaseCall;
        if (call == null) {
            return;
        }

        // The pending fields are cleared before settling. That way the stored call is settled
        // once, and a new purchaseProduct can start straight away.
        String productId = pendingPurchaseProductId;
        pendingPurchaseCall = null;
        pendingPurchaseProductId = null;

        // Cancellation is split out only to give a clearer fallback message; the rejection data
        // still carries code USER_CANCELED.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            rejectBillingCall(call, result, "Google Play purchase was cancelled.");
            return;
        }

        if (!isOk(result)) {
            rejectBillingCall(call, result, "Google Play purchase failed.");
            return;
        }

        // The list may hold purchases for other products, so the one for the pending id is chosen;
        // if none matches, the call rejects with PURCHASE_NOT_FOUND.
        Purchase purchase = findPurchase(purchases, productId);
        if (purchase == null) {
            call.reject("Google Play did not return a purchase for " + productId + ".", "PURCHASE_NOT_FOUND");
            return;
        }

        JSObject response = new JSObject();
        response.put("purchase", createPurchaseJson(purchase));
        call.resolve(response);
    }

    @Override
    protected void handleOnDestroy() {
        // Queued requests and any pending purchase call are dropped here without being resolved or
        // rejected.
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
        readyRequests.clear();
        pendingPurchaseCall = null;
        pendingPurchaseProductId = null;
        connecting = false;
    }

    private void launchPurchaseFlow(PluginCall call, BillingClient billingClient, ProductDetails productDetails) {
        Activity activity = getActivity();
        // Runs on the UI thread, the same thread that reads and writes the pending fields and the
        // ready queue elsewhere in this class.
        activity.runOnUiThread(() -> {
            ProductDetails.OneTimePurchaseOfferDetails offerDetails = selectPurchaseOffer(productDetails);
            BillingFlowParams.ProductDetailsParams.Builder productParams =
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails);
            // An offer token is set only when it is non-blank; otherwise the product details are
            // passed with no token.
            if (offerDetails != null && offerDetails.getOfferToken() != null && !offerDetails.getOfferToken().trim().isEmpty()) {
                productParams.setOfferToken(offerDetails.getOfferToken());
            }

            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(productParams.build()))
                .build();

            // Pending state is stored before launching, so a result that reaches
            // onPurchasesUpdated finds this call.
            pendingPurchaseCall = call;
            pendingPurchaseProductId = productDetails.getProductId();

            BillingResult launchResult = billingClient.launchBillingFlow(activity, flowParams);
            // When the launch fails, the pending fields are cleared right away so this branch
            // alone settles the call and later purchases are not blocked.
            if (!isOk(launchResult)) {
                pendingPurchaseCall = null;
                pendingPurchaseProductId = null;

                // An already-owned product is treated as success by looking up the existing
                // purchase. Buying an unconsumed item therefore resolves with that purchase
                // instead of failing.
                if (launchResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    resolveOwnedPurchase(call, billingClient, productDetails.getProductId());
                    return;
                }

                rejectBillingCall(call, launchResult, "Failed to launch Google Play purchase.");
            }
        });
    }

    private void resolveOwnedPurchase(PluginCall call, BillingClient billingClient, String productId) {
        // Queries the owned in-app purchases and resolves {purchase} for the product. If the query
        // fails it rejects with the billing code; if no purchase matches, it rejects with
        // ITEM_ALREADY_OWNED.
        billingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder()
                .setProductType(PRODUCT_TYPE)
                .build(),
            (result, purchases) -> {
                if (!isOk(result)) {
                    rejectBillingCall(call, result, "Google Play product is already owned, but owned purchases could not be queried.");
                    return;
                }

                Purchase purchase = findPurchase(purchases, productId);
                if (purchase == null) {
                    call.reject("Google Play product is already owned, but no matching purchase was returned.", "ITEM_ALREADY_OWNED");
                    return;
                }

                JSObject response = new JSObject();
                response.put("purchase", createPurchaseJson(purchase));
                call.resolve(response);
            }
        );
    }

    /**
     * Runs the callback once the client is ready, always on the UI thread. For example, if three
     * calls arrive before setup, the first queues itself and starts the connection and the next
     * two only queue. An OK setup then runs all three callbacks in arrival order, while a failed
     * setup rejects all three with the setup code.
     */
    private void withReadyBillingClient(PluginCall call, ReadyCallback callback) {
        Activity activity = getActivity();
        activity.runOnUiThread(() -> {
            BillingClient billingClient = getOrCreateBillingClient(activity);
            if (billingClient.isReady()) {
                callback.onReady(billingClient);
                return;
            }

            readyRequests.add(new ReadyRequest(call, callback));
            if (connecting) {
                return;
            }

            connecting = true;
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult setupResult) {
                    activity.runOnUiThread(() -> {
                        connecting = false;
                        // The queue is copied and cleared before the callbacks run, so requests
                        // added during them are not run twice or iterated while the list changes.
                        List<ReadyRequest> requests = new ArrayList<ReadyRequest>(readyRequests);
                        readyRequests.clear();

                        // Any non-OK setup result rejects every waiting call with "Google Play
                        // Billing is not available." unless the library supplied a debug message.
                        if (!isOk(setupResult)) {
                            for (ReadyRequest request : requests) {
                                rejectBillingCall(request.call, setupResult, "Google Play Billing is not available.");
                            }
                            return;
                        }

                        for (ReadyRequest request : requests) {
                            request.callback.onReady(billingClient);
                        }
                    });
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // Only the flag is reset. The next request finds the client not ready, queues
                    // itself and starts a new connection on the same client.
                    activity.runOnUiThread(() -> connecting = false);
                }
            });
        });
    }

    /**
     * Returns the shared client, building it once with this class as the purchase listener so that
     * purchase results flow into onPurchasesUpdated.
     */
    private BillingClient getOrCreateBillingClient(Activity activity) {
        if (billingClient != null) {
            return billingClient;
        }

        // Pending one-time purchases are enabled, and purchases in that state are reported as
        // "pending" by purchaseStateName.
        PendingPurchasesParams pendingPurchasesParams = PendingPurchasesParams.newBuilder()
            .enableOneTimeProducts()
            .build();

        billingClient = BillingClient.newBuilder(activity)
            .setListener(this)
            .enablePendingPurchases(pendingPurchasesParams)
            .build();

        return billingClient;
    }

    /**
     * Builds one in-app Product entry for each id and passes the result to the callback. A null
     * details result becomes an empty list, so callers can iterate without checking.
     */
    private void queryProductDetails(BillingClient billingClient, List<String> productIds, ProductDetailsCallback callback) {
        List<QueryProductDetailsParams.Product> products = new ArrayList<QueryProductDetailsParams.Product>();
        for (String productId : productIds) {
            products.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(PRODUCT_TYPE)
                .build());
        }

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
            .setProductList(products)
            .build();

        billingClient.queryProductDetailsAsync(params, (result, productDetailsResult) ->
            callback.onResult(
                result,
                productDetailsResult == null ? Collections.emptyList() : productDetailsResult.getProductDetailsList()
            )
        );
    }

    private JSObject createProductJson(ProductDetails productDetails) {
        // The price fields are written only when an offer exists; priceAmountMicros is the price
        // times one million, so 1.99 becomes 1990000.
        ProductDetails.OneTimePurchaseOfferDetails offerDetails = selectDisplayOffer(productDetails);

        JSObject product = new JSObject();
        product.put("productId", productDetails.getProductId());
        product.put("title", productDetails.getTitle());
        product.put("name", productDetails.getName());
        product.put("description", productDetails.getDescription());
        if (offerDetails != null) {
            product.put("priceFormatted", offerDetails.getFormattedPrice());
            product.put("priceAmountMicros", offerDetails.getPriceAmountMicros());
            product.put("currencyCode", offerDetails.getPriceCurrencyCode());
            product.put("offerToken", offerDetails.getOfferToken());
        }
        return product;
    }

    private JSObject createPurchaseJson(Purchase purchase) {
        JSObject purchaseJson = new JSObject();
        // The whole product list goes into productIds, and its first entry is copied into
        // productId, which is "" when the list is empty.
        List<String> products = purchase.getProducts();
        JSArray productIds = new JSArray();
        for (String productId : products) {
            productIds.put(productId);
        }

        purchaseJson.put("productIds", productIds);
        purchaseJson.put("productId", products.isEmpty() ? "" : products.get(0));
        purchaseJson.put("purchaseToken", purchase.getPurchaseToken());
        purchaseJson.put("purchaseState", purchaseStateName(purchase.getPurchaseState()));
        purchaseJson.put("acknowledged", purchase.isAcknowledged());
        purchaseJson.put("quantity", purchase.getQuantity());
        purchaseJson.put("orderId", purchase.getOrderId());
        // The original JSON and the signature are passed through unchanged for use by the caller.
        purchaseJson.put("originalJson", purchase.getOriginalJson());
        purchaseJson.put("signature", purchase.getSignature());
        return purchaseJson;
    }

    private JSArray createPurchasesArray(List<Purchase> purchases) {
        JSArray result = new JSArray();
        if (purchases == null) {
            return result;
        }

        for (Purchase purchase : purchases) {
            result.put(createPurchaseJson(purchase));
        }
        return result;
    }

    /**
     * Prefers the single-offer getter and falls back to the first entry of the offer list; this is
     * used only for displayed prices.
     */
    private ProductDetails.OneTimePurchaseOfferDetails selectDisplayOffer(ProductDetails productDetails) {
        ProductDetails.OneTimePurchaseOfferDetails singleOffer = productDetails.getOneTimePurchaseOfferDetails();
        if (singleOffer != null) {
            return singleOffer;
        }

        List<ProductDetails.OneTimePurchaseOfferDetails> offers = productDetails.getOneTimePurchaseOfferDetailsList();
        if (offers == null || offers.isEmpty()) {
            return null;
        }
        return offers.get(0);
    }

    /**
     * Uses the opposite order to selectDisplayOffer: the first entry of the list, then the single
     * offer. If both exist and differ, the displayed price and the purchased offer can differ.
     */
    private ProductDetails.OneTimePurchaseOfferDetails selectPurchaseOffer(ProductDetails productDetails) {
        List<ProductDetails.OneTimePurchaseOfferDetails> offers = productDetails.getOneTimePurchaseOfferDetailsList();
        if (offers != null && !offers.isEmpty()) {
            return offers.get(0);
        }
        return productDetails.getOneTimePurchaseOfferDetails();
    }

    private ProductDetails findProduct(List<ProductDetails> productDetailsList, String productId) {
        // Exact, case-sensitive match; the first match wins.
        for (ProductDetails productDetails : productDetailsList) {
            if (productDetails.getProductId().equals(productId)) {
                return productDetails;
            }
        }
        return null;
    }

    /**
     * Returns the first purchase whose product list contains the id, or null for a null list or
     * when nothing matches.
     */
    private Purchase findPurchase(List<Purchase> purchases, String productId) {
        if (purchases == null) {
            return null;
        }

        for (Purchase purchase : purchases) {
            if (purchase.getProducts().contains(productId)) {
                return purchase;
            }
        }
        return null;
    }

    /**
     * Trims each entry and drops blank ones. For example, [" gems ", ""] gives ["gems"], while
     * ["", "  "] is rejected with "must contain at least one product id".
     */
    private List<String> readRequiredProductIds(PluginCall call, String key) {
        JSArray array = call.getArray(key);
        // A missing or empty array is rejected at once with "<key> is required.".
        if (array == null || array.length() <= 0) {
            call.reject(key + " is required.");
            return null;
        }

        List<String> result = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            try {
                String value = array.getString(i).trim();
                if (!value.isEmpty()) {
                    result.add(value);
                }
            } catch (JSONException e) {
                // Any entry that cannot be read as a string rejects the whole call, and the
                // exception is attached.
                call.reject(key + " must contain only product id strings.", e);
                return null;
            }
        }

        if (result.isEmpty()) {
            call.reject(key + " must contain at least one product id.");
            return null;
        }
        return result;
    }

    private void notifyPurchaseUpdate(BillingResult result, List<Purchase> purchases) {
        // The payload carries the raw code, its symbolic name, the debug message and every
        // purchase, including purchases for products that no call is waiting on.
        JSObject payload = new JSObject();
        payload.put("responseCode", result.getResponseCode());
        payload.put("code", responseCodeName(result.getResponseCode()));
        payload.put("debugMessage", result.getDebugMessage());
        payload.put("purchases", createPurchasesArray(purchases));
        notifyListeners("purchasesUpdated", payload);
    }

    /**
     * A non-blank debug message from the library is used as the message, with the fallback text
     * used otherwise. The symbolic code is both the rejection code and a data field next to the
     * raw number.
     */
    private void rejectBillingCall(PluginCall call, BillingResult result, String fallbackMessage) {
        int responseCode = result.getResponseCode();
        String code = responseCodeName(responseCode);
        String debugMessage = result.getDebugMessage();
        String message = debugMessage == null || debugMessage.trim().isEmpty()
            ? fallbackMessage
            : debugMessage;

        JSObject data = new JSObject();
        data.put("responseCode", responseCode);
        data.put("debugMessage", debugMessage);
        data.put("code", code);
        call.reject(message, code, data);
    }

    private boolean isOk(BillingResult result) {
        return result.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Used for consume and acknowledge, where ITEM_NOT_OWNED means the token needs no further
     * action.
     */
    private boolean isFinishSuccess(BillingResult result) {
        int responseCode = result.getResponseCode();
        return responseCode == BillingClient.BillingResponseCode.OK
            || responseCode == BillingClient.BillingResponseCode.ITEM_NOT_OWNED;
    }

    /**
     * Any state other than purchased or pending, including the library's unspecified state, maps
     * to "unspecified".
     */
    private String purchaseStateName(int purchaseState) {
        if (purchaseState == Purchase.PurchaseState.PURCHASED) {
            return "purchased";
        }
        if (purchaseState == Purchase.PurchaseState.PENDING) {
            return "pending";
        }
        return "unspecified";
    }

    /**
     * Unlisted codes are formatted as "BILLING_" plus the number, for example 99 gives
     * "BILLING_99"; Locale.ROOT keeps the digits ASCII on every device locale.
     */
    private String responseCodeName(int responseCode) {
        switch (responseCode) {
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                return "SERVICE_TIMEOUT";
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                return "FEATURE_NOT_SUPPORTED";
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                return "SERVICE_DISCONNECTED";
            case BillingClient.BillingResponseCode.OK:
                return "OK";
            case BillingClient.BillingResponseCode.USER_CANCELED:
                return "USER_CANCELED";
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                return "SERVICE_UNAVAILABLE";
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                return "BILLING_UNAVAILABLE";
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                return "ITEM_UNAVAILABLE";
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                return "DEVELOPER_ERROR";
            case BillingClient.BillingResponseCode.ERROR:
                return "ERROR";
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                return "ITEM_ALREADY_OWNED";
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                return "ITEM_NOT_OWNED";
            case BillingClient.BillingResponseCode.NETWORK_ERROR:
                return "NETWORK_ERROR";
            default:
                return String.format(Locale.ROOT, "BILLING_%d", responseCode);
        }
    }

    /**
     * Called only with a client that reports ready, and always from code already running on the UI
     * thread.
     */
    private interface ReadyCallback {
        void onReady(BillingClient billingClient);
    }

    /**
     * Receives the billing result and a list that is never null, because queryProductDetails
     * replaces a null result with an empty list.
     */
    private interface ProductDetailsCallback {
        void onResult(BillingResult result, List<ProductDetails> productDetailsList);
    }

    /**
     * Pairs a call, which is used when setup fails, with the callback that runs once the client is
     * ready.
     */
    private static final class ReadyRequest {
        final PluginCall call;
        final ReadyCallback callback;

        ReadyRequest(PluginCall call, ReadyCallback callback) {
            this.call = call;
            this.callback = callback;
        }
    }
}
