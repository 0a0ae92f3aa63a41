// Stand-in for the store's billing client (not served here): the listener of a consume.
package com.android.billingclient.api;

public interface j_2 {
    void a(h result, String purchaseToken);
}
