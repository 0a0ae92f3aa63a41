// Stand-in for the store's billing client (not served here): the connection listener.
package com.android.billingclient.api;

public interface f_2 {
    void a(h result);

    /**
     * This stub never calls this, while the library calls it when the connection to the billing
     * service drops.
     */
    void onBillingServiceDisconnected();
}
