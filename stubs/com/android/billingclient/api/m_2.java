// Stand-in for the store's billing client (not served here): the product details listener.
package com.android.billingclient.api;

import java.util.List;

public interface m_2 {
    void a(h result, List<l_2> detailsList);
}
