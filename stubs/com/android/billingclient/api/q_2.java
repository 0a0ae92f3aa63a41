// Stand-in for the store's billing client (not served here): the parameters of a product details
// query.
package com.android.billingclient.api;

import java.util.List;

public class q_2 {
    final List<b_2> products;

    private q_2(List<b_2> products) {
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

        public q_2 a() {
            return new q_2(products);
        }
    }

    /** One requested product: its id and type, "inapp" or "subs". */
    public static class b_2 {
        final String productId;
        final String productType;

        private b_2(String productId, String productType) {
            this.productId = productId;
            this.productType = productType;
        }

        public static Builder a() {
            return new Builder();
        }

        public static class Builder {
            private String productId;
            private String productType;

            public Builder b(String productId) {
                this.productId = productId;
                return this;
            }

            public Builder c(String productType) {
                this.productType = productType;
                return this;
            }

            /**
             * Unlike the library, which throws when the id or the type is missing, this builds
             * with nulls.
             */
            public b_2 a() {
                return new b_2(productId, productType);
            }
        }
    }
}
