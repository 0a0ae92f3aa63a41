/*
 * Robolectric tests that drive BillingManager against the in-process Store and read its reports
 * back from log entries under the CommonFunction tag. setUp clears the singleton and refills the
 * Store, so each test starts with a fresh manager and two products. Most tests start MainActivity
 * to connect, idle the main looper so queued store answers run, and then compare the logged
 * messages.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.Store;
import com.cyberxgames.bentopuzzle.MainActivity;
import com.cyberxgames.bentopuzzle.SmartApplication;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    private BillingManager billing;

    @Before
    public void setUp() throws Exception {
        // The field is nulled by reflection because getInstance would otherwise hand back the
        // previous test's manager along with its connection state.
        Field instance = BillingManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Store state is static, so reset is needed to drop the products, purchases and flags left
        // by the previous test.
        Store.reset();
        // Prices are in micros: 1990000 is expected back as price 1.99, and 4500000 as 4.5.
        Store.addProduct("coins_100", "inapp", "100 Coins", "A pile of coins", 1990000, "USD", null, null);
        Store.addProduct("vip_monthly", "subs", "VIP", "Monthly VIP", 4500000, "EUR", "P1M", "vip-offer");
        billing = BillingManager.getInstance();
    }

    private MainActivity startApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling lets the connection and the launch-time refresh finish, and clearing the log
        // keeps that refresh out of later assertions.
        idle();
        ShadowLog.clear();
        return activity;
    }

    /** The product config that the app ships. */
    private static String appConfig() throws IOException {
        try (InputStream in = SmartApplication.getInstance().getAssets().open("products.json")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void idle() {
        // Runs the tasks already due on the main looper, where Store posts its answers; delayed
        // tasks stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the game was told, one entry a callback. */
    private static List<String> told() {
        List<String> messages = new ArrayList<>();
        // Only the CommonFunction tag counts, so warnings such as the verifier's are ignored.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CommonFunction")) {
            messages.add(item.msg);
        }
        return messages;
    }

    private static JsonObject product(JsonArray products, String name) {
        for (int i = 0; i < products.size(); i++) {
            JsonObject product = products.get(i).getAsJsonObject();
            if (product.get("name").getAsString().equals(name)) return product;
        }
        return null;
    }

    @Test
    public void launchingTheAppConnectsAndRefreshesTheConfiguredProducts() {
        // The activity is built here rather than through startApp so that the launch-time refresh
        // message stays in the log.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();

        assertSame(activity, SmartApplication.getInstance().getActivity());
        assertTrue(billing.isConnected());
        String refreshed = told().get(0);
        // The message is the callback name, a space and then a JSON array, which is why the next
        // test strips that prefix before parsing.
        assertTrue(refreshed, refreshed.startsWith("onStoreProductsRefreshed ["));
        assertTrue(refreshed, refreshed.contains("\"coins_100\"") && refreshed.contains("\"vip_monthly\""));
    }

    @Test
    public void refreshReportsEachStoreProductWithItsPriceAndLeavesOutWhatTheStoreLacks() {
        startApp();
        billing.queryProductDetails();
        idle();

        String message = told().get(0);
        JsonArray products = JsonParser.parseString(
            message.substring("onStoreProductsRefreshed ".length())).getAsJsonArray();
        // Exactly the two Store products are expected, whatever else the config lists.
        assertEquals(2, products.size());
        JsonObject coins = product(products, "coins_100");
        assertEquals("coins_100", coins.get("id").getAsString());
        // The inapp product is expected back with type consumable, while the subs product keeps
        // subs.
        assertEquals("consumable", coins.get("type").getAsString());
        assertEquals("100 Coins", coins.get("title").getAsString());
        assertEquals("A pile of coins", coins.get("description").getAsString());
        assertEquals("1.99", coins.get("price").getAsString());
        assertEquals("USD", coins.get("currencyCode").getAsString());
        JsonObject vip = product(products, "vip_monthly");
        assertEquals("subs", vip.get("type").getAsString());
        assertEquals("4.5", vip.get("price").getAsString());
        assertEquals("EUR", vip.get("currencyCode").getAsString());
    }

    @Test
    public void refreshBeforeTheConnectionIsUpReportsTheFailure() throws Exception {
        // Without startApp or idling, the query runs before the connection is up and is expected
        // to report -1.
        billing.init(appConfig());
        billing.queryProductDetails();
        idle();

        assertEquals("onStoreProductsRefreshFailed -1 Service disconnected.", told().get(0));
    }

    @Test
    public void buyingEndsAsTheStoreAnswersAndBehindTheVerifier() {
        startApp();

        // The Store leaves this purchase unpaid, which is expected to end as a cancel.
        billing.launchPurchaseFlow("coins_100");
        idle();
        assertEquals(List.of("onStorePurchaseCanceled productJson"), told());

        ShadowLog.clear();
        // An unknown product name is expected to produce no callback at all.
        billing.launchPurchaseFlow("no_such_product");
        idle();
        assertTrue(told().isEmpty());

        // Even a paid purchase is expected to be reported as invalid rather than as a success,
        // because it does not pass verification.
        Store.payNextPurchase();
        billing.launchPurchaseFlow("vip_monthly");
        idle();
        assertEquals(List.of("onStorePurchaseFailed productJson Invalid purchase."), told());
    }

    @Test
    public void restoreCompletesAfterBothQueriesAndRestoresNoUnverifiedPurchase() {
        startApp();
        Store.addPurchase("coins_100", true);
        Store.addPurchase("vip_monthly", true);

        billing.restorePurchases();
        idle();

        // Completion is expected once, after both queries, with nothing after the trailing space
        // because no purchase is restored.
        assertEquals(List.of("onStorePurchaseRestoreCompleted true "), told());
    }

    @Test
    public void restartedPurchaseQueriesHandleEachOwnedPurchase() {
        startApp();
        Store.addPurchase("coins_100", false);
        Store.addPurchase("vip_monthly", false);

        // This is expected to re-query owned purchases and handle each one, so the two
        // unacknowledged purchases give one failure each.
        billing.markRestoreStarted();
        idle();
        billing.markRestoreComplete();

        assertEquals(List.of("onStorePurchaseFailed productJson Invalid purchase.",
            "onStorePurchaseFailed productJson Invalid purchase."), told());
    }

    @Test
    public void expiryIsZeroForAnUnknownNameAndAnUnverifiedSubscription() {
        // The purchase is added before launch, so it is already owned when the app first connects.
        Store.addPurchase("vip_monthly", true);
        startApp();

        // Zero is expected both for a name the config lacks and for a subscription whose purchase
        // does not verify.
        assertEquals(0, billing.getExpiryTimestamp("no_such_product"));
        assertEquals(0, billing.getExpiryTimestamp("vip_monthly"));
    }

    @Test
    public void releasedClientSendsNoMoreQueries() {
        startApp();
        Store.addPurchase("coins_100", false);

        // After release, neither the new query nor idling is expected to produce a callback, even
        // with a purchase owned.
        billing.release();
        billing.markRestoreStarted();
        idle();

        assertTrue(told().isEmpty());
    }

    @Test
    public void unavailableStoreIsTriedAgainAfterOneThenTwoSeconds() throws Exception {
        // With the Store unavailable, the first connection fails at once, and retries are expected
        // 1000 ms and then a further 2000 ms later.
        Store.setAvailable(false);
        billing.init(appConfig());
        idle();
        assertFalse(billing.isConnected());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(billing.isConnected());
        // The store comes back only after the first retry has failed, so success has to wait for
        // the second retry.
        Store.setAvailable(true);
        // At 1999 ms into the second wait nothing has run yet; one more millisecond reaches 3000
        // ms in all and connects.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertFalse(billing.isConnected());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(billing.isConnected());
    }
}
