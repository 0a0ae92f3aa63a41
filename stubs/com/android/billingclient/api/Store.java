// Stand-in for the store behind the billing client (not served here, and a billing service is not
// rebuilt). Its state is process-wide, like a store outside the app. Nothing is in it until a
// caller puts it there: the catalog, owned purchases, a paid next purchase, an unavailable store.
package com.android.billingclient.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Store {
    static final Map<String, l_2> catalog = new LinkedHashMap<>();
    static final List<Purchase> owned = new ArrayList<>();
    static boolean available = true;
    static boolean payNextPurchase = false;
    private static int orderCount = 0;

    private Store() {
    }

    public static void reset() {
        catalog.clear();
        owned.clear();
        available = true;
        payNextPurchase = false;
    }

    /** A product of type "inapp" or "subs"; billingPeriod and offerToken only for "subs". */
    public static void addProduct(String productId, String productType, String title,
                                  String description, long priceMicros, String currencyCode,
                                  String billingPeriod, String offerToken) {
        catalog.put(productId, new l_2(productId, productType, title, description, priceMicros,
            currencyCode, billingPeriod, offerToken));
    }

    public static void setAvailable(boolean isAvailable) {
        available = isAvailable;
    }

    /** The next purchase flow is paid instead of left unpaid. */
    public static void payNextPurchase() {
        payNextPurchase = true;
    }

    /** Makes the product owned, as if bought now. */
    public static Purchase addPurchase(String productId, boolean acknowledged) {
        Purchase purchase = new Purchase("GPA.STAND-IN-" + (++orderCount), productId,
            System.currentTimeMillis(), UUID.randomUUID().toString(), acknowledged);
        owned.add(purchase);
        return purchase;
    }

    static Purchase findOwned(String purchaseToken) {
        for (Purchase purchase : owned) {
            if (purchase.g().equals(purchaseToken)) return purchase;
        }
        return null;
    }

    /** Store answers reach the app on its main looper. */
    static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
