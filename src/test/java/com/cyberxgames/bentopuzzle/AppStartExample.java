/*
 * Runs the app's billing calls in order under Robolectric and prints each result. ShadowLog is
 * sent to standard output, so the CommonFunction messages appear between the printed lines. Every
 * call is followed by idling the main looper so that the Store's posted answers arrive before the
 * next step.
 */
package com.cyberxgames.bentopuzzle;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import app.billing.BillingManager;

/**
 * Starts the app under Robolectric and does what the game does, printing what the game is told:
 * mvn -q test -Dtest=AppStartExample
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartExample {
    @Test
    public void run() {
        ShadowLog.stream = System.out;
        // Prices are in micros, so 990000 stands for 0.99 USD.
        Store.addProduct("coins_100", "inapp", "100 Coins", "A pile of coins", 990000, "USD", null, null);
        Store.addProduct("remove_ads", "inapp", "No Ads", "Removes the ads", 2990000, "USD", null, null);
        Store.addProduct("vip_monthly", "subs", "VIP", "Monthly VIP", 4990000, "USD", "P1M", "vip-offer");

        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        BillingManager billing = BillingManager.getInstance();
        System.out.println("isConnected() = " + billing.isConnected());

        billing.queryProductDetails();
        shadowOf(Looper.getMainLooper()).idle();
        billing.launchPurchaseFlow("coins_100");
        shadowOf(Looper.getMainLooper()).idle();
        billing.restorePurchases();
        shadowOf(Looper.getMainLooper()).idle();
        // This is read after the restore, so it reflects only the purchases the Store owns at that
        // point, and none were added in this run.
        System.out.println("getExpiryTimestamp(vip_monthly) = " + billing.getExpiryTimestamp("vip_monthly"));
        billing.release();
        System.out.println("released");
    }
}
