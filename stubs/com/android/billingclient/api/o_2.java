// Stand-in for the store's billing client (not served here): the listener of a purchases query.
package com.android.billingclient.api;

import java.util.List;

public interface o_2 {
    void a(h result, List<Purchase> purchases);
}
