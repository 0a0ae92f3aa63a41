// Stand-in for the store's billing client (not served here): the result of a store call.
package com.android.billingclient.api;

public class h {
    private final int responseCode;
    private final String debugMessage;

    public h(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    /** The response code: 0 OK, 1 user canceled, any other value an error. */
    public int b() {
        return responseCode;
    }

    public String a() {
        return debugMessage;
    }
}
