// Stand-in for the store's billing client (not served here): the listener of purchase flows.
package com.android.billingclient.api;

import java.util.List;

public interface p_2 {
    void b(h result, List<Purchase> purchases);
}
