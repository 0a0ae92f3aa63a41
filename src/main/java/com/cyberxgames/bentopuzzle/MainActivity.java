/*
 * Sets itself as SmartApplication's activity before calling BillingManager.init, so an activity is
 * in place before billing starts. products.json is read whole as UTF-8 and its text is passed on
 * unparsed as a string.
 */
package com.cyberxgames.bentopuzzle;

import android.app.Activity;
import android.os.Bundle;

import app.billing.BillingManager;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The launcher activity: becomes the application's current activity and starts billing with the
 * product config that ships as an asset.
 */
public class MainActivity extends Activity {
    static final String PRODUCT_CONFIG = "products.json";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SmartApplication.getInstance().setActivity(this);
        try (InputStream in = getAssets().open(PRODUCT_CONFIG)) {
            BillingManager.getInstance().init(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            // A missing or unreadable config stops onCreate with an unchecked exception rather
            // than letting billing run without products.
            throw new IllegalStateException("Missing " + PRODUCT_CONFIG, e);
        }
    }
}
