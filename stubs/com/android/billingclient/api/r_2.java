// Stand-in for the store's billing client (not served here): the parameters of a purchases query.
package com.android.billingclient.api;

public class r_2 {
    final String productType;

    private r_2(String productType) {
        this.productType = productType;
    }

    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        private String productType;

        /** "inapp" or "subs". */
        public Builder b(String productType) {
            this.productType = productType;
            return this;
        }

        /**
         * The library's build throws when no type is set. Here a null type leaves the purchases
         * query with nothing to return.
         */
        public r_2 a() {
            return new r_2(productType);
        }
    }
}
