// Stand-in for Play Billing's ConsumeResponseListener (8.x signature).
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult result, String purchaseToken);
}
