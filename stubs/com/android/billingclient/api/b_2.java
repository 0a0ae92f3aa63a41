// Stand-in for the store's billing client (not served here): the listener of an acknowledge.
package com.android.billingclient.api;

public interface b_2 {
    void a(h result);
}
