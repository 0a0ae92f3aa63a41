// Stand-in for the store's billing client (not served here): the parameters of a purchase flow.
package com.android.billingclient.api;

import java.util.List;

public class g_2 {
    final List<b_2> products;

    private g_2(List<b_2> products) {
        this.products = products;
    }

    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        private List<b_2> products;

        public Builder b(List<b_2> products) {
            this.products = products;
            return this;
        }

        public g_2 a() {
            return new g_2(products);
        }
    }

    /** One product to buy. */
    public static class b_2 {
        final l_2 productDetails;

        private b_2(l_2 productDetails) {
            this.productDetails = productDetails;
        }

        public static Builder a() {
            return new Builder();
        }

        public static class Builder {
            private l_2 productDetails;

            public Builder c(l_2 productDetails) {
                this.productDetails = productDetails;
                return this;
            }

            /** The stand-in's store has one offer for each subscription: the token is not checked. */
            public Builder b(String offerToken) {
                return this;
            }

            /**
             * The library's build throws for a subscription when no offer token was given, while
             * this stub never does.
             */
            public b_2 a() {
                return new b_2(productDetails);
            }
        }
    }
}
