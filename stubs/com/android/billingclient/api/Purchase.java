// Stand-in for Play Billing's Purchase: one quantity of one product, as the stand-in PlayStore
// sells it, unsigned.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class Purchase {

    public interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final List<String> products;
    private final String purchaseToken;
    private final String orderId;
    private final int purchaseState;
    boolean acknowledged = false;

    Purchase(String productId, String purchaseToken, String orderId, int purchaseState) {
        this.products = Collections.singletonList(productId);
        this.purchaseToken = purchaseToken;
        this.orderId = orderId;
        this.purchaseState = purchaseState;
    }

    public List<String> getProducts() {
        return products;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    /**
     * Fixed at 1; Play Billing's Purchase reports the quantity bought, which may exceed one.
     */
    public int getQuantity() {
        return 1;
    }

    public String getOrderId() {
        return orderId;
    }

    /**
     * Rebuilt from the fields on each call; Play Billing returns the JSON that Play sent.
     */
    public String getOriginalJson() {
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("orderId", orderId);
        json.put("productIds", products);
        json.put("purchaseToken", purchaseToken);
        json.put("purchaseState", purchaseState);
        json.put("acknowledged", acknowledged);
        json.put("quantity", getQuantity());
        return new JSONObject(json).toString();
    }

    /** The stand-in holds no signing key, so its purchases carry an empty signature. */
    public String getSignature() {
        return "";
    }
}
