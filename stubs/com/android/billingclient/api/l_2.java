// Stand-in for the store's billing client (not served here): the details of one product, as the
// stand-in's store lists it.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class l_2 {
    private final String productId;
    final String productType;
    private final String title;
    private final String description;
    private final a_2 oneTimePrice;
    private final List<d_2> subscriptionOffers;

    l_2(String productId, String productType, String title, String description, long priceMicros,
        String currencyCode, String billingPeriod, String offerToken) {
        this.productId = productId;
        this.productType = productType;
        this.title = title;
        this.description = description;
        // A subscription always gets exactly one offer with one pricing phase here, while the
        // library can list several offers, each with several phases.
        if ("subs".equals(productType)) {
            oneTimePrice = null;
            subscriptionOffers = Collections.singletonList(new d_2(offerToken,
                new c_2(Collections.singletonList(new b_2(billingPeriod, priceMicros, currencyCode)))));
        } else {
            oneTimePrice = new a_2(priceMicros, currencyCode);
            subscriptionOffers = null;
        }
    }

    public String c() {
        return productId;
    }

    public String f() {
        return title;
    }

    public String a() {
        return description;
    }

    /** The one-time price; null for a subscription. */
    public a_2 b() {
        return oneTimePrice;
    }

    /** The subscription offers; null for an in-app item. */
    public List<d_2> e() {
        return subscriptionOffers;
    }

    /** A one-time price. */
    public static class a_2 {
        private final long priceMicros;
        private final String currencyCode;

        a_2(long priceMicros, String currencyCode) {
            this.priceMicros = priceMicros;
            this.currencyCode = currencyCode;
        }

        public long a() {
            return priceMicros;
        }

        public String b() {
            return currencyCode;
        }
    }

    /** One pricing phase of a subscription offer. */
    public static class b_2 {
        private final String billingPeriod;
        private final long priceMicros;
        private final String currencyCode;

        b_2(String billingPeriod, long priceMicros, String currencyCode) {
            this.billingPeriod = billingPeriod;
            this.priceMicros = priceMicros;
            this.currencyCode = currencyCode;
        }

        /** An ISO 8601 period such as "P1M". */
        public String a() {
            return billingPeriod;
        }

        public long b() {
            return priceMicros;
        }

        public String c() {
            return currencyCode;
        }
    }

    /** The pricing phases of a subscription offer. */
    public static class c_2 {
        private final List<b_2> phases;

        c_2(List<b_2> phases) {
            this.phases = phases;
        }

        public List<b_2> a() {
            return phases;
        }
    }

    /** A subscription offer. */
    public static class d_2 {
        private final String offerToken;
        private final c_2 pricingPhases;

        d_2(String offerToken, c_2 pricingPhases) {
            this.offerToken = offerToken;
            this.pricingPhases = pricingPhases;
        }

        public String a() {
            return offerToken;
        }

        public c_2 b() {
            return pricingPhases;
        }
    }
}
