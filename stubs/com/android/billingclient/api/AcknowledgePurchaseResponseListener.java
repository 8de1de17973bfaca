// Stand-in for Play Billing's AcknowledgePurchaseResponseListener (8.x signature).
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult result);
}
