// Stand-in for Play Billing's BillingFlowParams and its ProductDetailsParams.
package com.android.billingclient.api;

import java.util.List;

public final class BillingFlowParams {

    List<ProductDetailsParams> productDetailsParamsList = null;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList) {
            params.productDetailsParamsList = productDetailsParamsList;
            return this;
        }

        /**
         * A null or empty list passes here; Play Billing's build throws.
         */
        public BillingFlowParams build() {
            return params;
        }
    }

    public static final class ProductDetailsParams {
        ProductDetails productDetails = null;

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private final ProductDetailsParams params = new ProductDetailsParams();

            public Builder setProductDetails(ProductDetails productDetails) {
                params.productDetails = productDetails;
                return this;
            }

            /** The stand-in's dialog sells every offer alike, so the token changes nothing. */
            public Builder setOfferToken(String offerToken) {
                return this;
            }

            /**
             * Accepts null product details, which Play Billing's build rejects.
             */
            public ProductDetailsParams build() {
                return params;
            }
        }
    }
}
