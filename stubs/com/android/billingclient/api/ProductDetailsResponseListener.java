// Stand-in for Play Billing's ProductDetailsResponseListener (8.x signature).
package com.android.billingclient.api;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult result, QueryProductDetailsResult productDetailsResult);
}
