// Stand-in for the store's billing client (not served here): the parameters of an acknowledge.
package com.android.billingclient.api;

public class a_2 {
    final String purchaseToken;

    private a_2(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static Builder b() {
        return new Builder();
    }

    public static class Builder {
        private String purchaseToken;

        public Builder b(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        /**
         * A missing token is accepted here, while the library's builder throws when no purchase
         * token was set.
         */
        public a_2 a() {
            return new a_2(purchaseToken);
        }
    }
}
