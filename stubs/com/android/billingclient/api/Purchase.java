// Stand-in for the store's billing client (not served here): a purchase the stand-in's store made.
// The stand-in store holds no signing key, so its purchases carry no signature.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

public class Purchase {
    private final String orderId;
    private final String productId;
    private final long purchaseTime;
    private final String purchaseToken;
    boolean acknowledged;

    Purchase(String orderId, String productId, long purchaseTime, String purchaseToken,
             boolean acknowledged) {
        this.orderId = orderId;
        this.productId = productId;
        this.purchaseTime = purchaseTime;
        this.purchaseToken = purchaseToken;
        this.acknowledged = acknowledged;
    }

    public String a() {
        return orderId;
    }

    /** The purchase data as the store signs it. */
    public String b() {
        try {
            return new JSONObject().put("orderId", orderId).put("productId", productId)
                .put("purchaseTime", purchaseTime).put("purchaseState", 0)
                .put("purchaseToken", purchaseToken).put("acknowledged", acknowledged).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public List<String> d() {
        return Collections.singletonList(productId);
    }

    /** 1 = purchased. */
    public int e() {
        return 1;
    }

    public long f() {
        return purchaseTime;
    }

    public String g() {
        return purchaseToken;
    }

    public String h() {
        return "";
    }

    public boolean i() {
        return acknowledged;
    }
}
