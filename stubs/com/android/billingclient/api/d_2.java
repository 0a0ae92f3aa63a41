// Stand-in for the store's billing client (not served here): the client, answering from the
// stand-in's Store on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class d_2 {
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int SERVICE_DISCONNECTED = -1;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_NOT_OWNED = 8;

    private final p_2 purchasesListener;
    private boolean connected = false;

    private d_2(p_2 purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    /**
     * The context is ignored here, while the library's builder needs one.
     */
    public static Builder f(Context context) {
        return new Builder();
    }

    public static class Builder {
        private p_2 purchasesListener;

        /** Pending purchases are always enabled in the stand-in. */
        public Builder b() {
            return this;
        }

        public Builder c(p_2 purchasesListener) {
            this.purchasesListener = purchasesListener;
            return this;
        }

        /**
         * This stub builds with no purchases listener and without pending purchases being enabled,
         * while the library's build throws in either case.
         */
        public d_2 a() {
            return new d_2(purchasesListener);
        }
    }

    public void i(f_2 listener) {
        Store.post(() -> {
            // The outcome depends only on Store.available, and a later drop of the connection is
            // never reported.
            connected = Store.available;
            listener.a(connected ? new h(OK, "")
                : new h(BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        });
    }

    public boolean d() {
        return connected;
    }

    public void c() {
        connected = false;
    }

    public void g(q_2 params, m_2 listener) {
        if (!connected) {
            Store.post(() -> listener.a(disconnected(), new ArrayList<>()));
            return;
        }
        List<l_2> found = new ArrayList<>();
        for (q_2.b_2 product : params.products) {
            l_2 details = Store.catalog.get(product.productId);
            if (details != null && details.productType.equals(product.productType)) {
                found.add(details);
            }
        }
        Store.post(() -> listener.a(new h(OK, ""), found));
    }

    public void h(r_2 params, o_2 listener) {
        if (!connected) {
            Store.post(() -> listener.a(disconnected(), new ArrayList<>()));
            return;
        }
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : Store.owned) {
            l_2 details = Store.catalog.get(purchase.d().get(0));
            if (details != null && details.productType.equals(params.productType)) {
                found.add(purchase);
            }
        }
        Store.post(() -> listener.a(new h(OK, ""), found));
    }

    /** Opens the purchase flow. Unless the Store was told to pay it, the buyer leaves unpaid. */
    public h e(Activity activity, g_2 params) {
        if (!connected) return disconnected();
        // No purchase screen is shown and the activity is unused. Only the first product in the
        // list is bought, and the outcome reaches the purchases listener on the main looper.
        if (Store.payNextPurchase) {
            Store.payNextPurchase = false;
            Purchase purchase = Store.addPurchase(params.products.get(0).productDetails.c(), false);
            Store.post(() -> purchasesListener.b(new h(OK, ""), Collections.singletonList(purchase)));
        } else {
            Store.post(() -> purchasesListener.b(new h(USER_CANCELED, "User canceled."), null));
        }
        return new h(OK, "");
    }

    /**
     * Unlike the library, this does not check the connection first, so a consume still works after
     * c().
     */
    public void b(i_2 params, j_2 listener) {
        Purchase purchase = Store.findOwned(params.purchaseToken);
        if (purchase != null) Store.owned.remove(purchase);
        Store.post(() -> listener.a(purchase != null ? new h(OK, "") : notOwned(),
            params.purchaseToken));
    }

    /**
     * Unlike the library, this does not check the connection first, so an acknowledge still works
     * after c().
     */
    public void a(a_2 params, b_2 listener) {
        Purchase purchase = Store.findOwned(params.purchaseToken);
        if (purchase != null) purchase.acknowledged = true;
        Store.post(() -> listener.a(purchase != null ? new h(OK, "") : notOwned()));
    }

    private static h disconnected() {
        return new h(SERVICE_DISCONNECTED, "Service disconnected.");
    }

    private static h notOwned() {
        return new h(ITEM_NOT_OWNED, "Item not owned.");
    }
}
