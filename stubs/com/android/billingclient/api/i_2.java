// Stand-in for the store's billing client (not served here): the parameters of a consume.
package com.android.billingclient.api;

public class i_2 {
    final String purchaseToken;

    private i_2(String purchaseToken) {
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
        public i_2 a() {
            return new i_2(purchaseToken);
        }
    }
}
