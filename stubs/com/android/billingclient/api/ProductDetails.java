// Stand-in for Play Billing's ProductDetails of a one-time product, with its offers.
package com.android.billingclient.api;

import java.util.List;

/**
 * Holds no product type, unlike Play Billing's ProductDetails with its getProductType.
 */
public final class ProductDetails {

    private final String productId;
    private final String title;
    private final String name;
    private final String description;
    private final OneTimePurchaseOfferDetails offer;
    private final List<OneTimePurchaseOfferDetails> offers;

    ProductDetails(String productId, String title, String name, String description,
            OneTimePurchaseOfferDetails offer, List<OneTimePurchaseOfferDetails> offers) {
        this.productId = productId;
        this.title = title;
        this.name = name;
        this.description = description;
        this.offer = offer;
        this.offers = offers;
    }

    public String getProductId() {
        return productId;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return offer;
    }

    public List<OneTimePurchaseOfferDetails> getOneTimePurchaseOfferDetailsList() {
        return offers;
    }

    public static final class OneTimePurchaseOfferDetails {
        private final String formattedPrice;
        private final long priceAmountMicros;
        private final String priceCurrencyCode;
        private final String offerToken;

        OneTimePurchaseOfferDetails(String formattedPrice, long priceAmountMicros, String priceCurrencyCode, String offerToken) {
            this.formattedPrice = formattedPrice;
            this.priceAmountMicros = priceAmountMicros;
            this.priceCurrencyCode = priceCurrencyCode;
            this.offerToken = offerToken;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }

        public String getOfferToken() {
            return offerToken;
        }
    }
}
