/*
 * Bridges an in-app store billing client to the game engine's `CommonFunction` callbacks. `init`
 * reads a JSON product map keyed by game-side names and builds the client. Once connected, the
 * client loads product details, caches verified subscription purchases and sends every owned
 * purchase through `handlePurchase`, which consumes or acknowledges it. Results go back to the
 * engine as JSON arrays of `ProductDetails`. Shared state includes the product maps, sets of
 * in-flight consume and acknowledge requests, and counters that delay the final callback until
 * every parallel query has answered.
 */
package app.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.a_2;
import com.android.billingclient.api.d_2;
import com.android.billingclient.api.f_2;
import com.android.billingclient.api.g_2;
import com.android.billingclient.api.h;
import com.android.billingclient.api.i_2;
import com.android.billingclient.api.l_2;
import com.android.billingclient.api.m_2;
import com.android.billingclient.api.p_2;
import com.android.billingclient.api.q_2;
import com.android.billingclient.api.r_2;
import com.cyberxgames.bentopuzzle.SmartApplication;
import com.cyberxgames.gameengine.CommonFunction;
import com.google.common.collect.ImmutableList;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * A single instance is shared through `getInstance`. It is handed to the client builder and to the
 * product-details request, so the overridden `a` and `b` methods below receive their responses.
 */
public class BillingManager implements m_2, p_2 {
    private static BillingManager instance = null;

    /**
     * Creates the instance lazily on first call. The method is synchronized, so concurrent first
     * calls still produce one instance.
     */
    public static synchronized BillingManager getInstance() {
        if (instance == null) {
            instance = new BillingManager();
        }
        return instance;
    }

    private boolean initialized = false;
    /**
     * Stays true except between `markRestoreStarted` and `markRestoreComplete`. While it is false,
     * draining the consume or acknowledge set fires `onStorePurchaseCompleted`.
     */
    private boolean restoreComplete = true;

    /**
     * Each constant's name equals its serialized name. This lets the `valueOf` call in the custom
     * deserializer accept the same strings Gson would.
     */
    private enum ProductType {
        @SerializedName("consumable") consumable,
        @SerializedName("non_consumable") non_consumable,
        @SerializedName("subs") subs
    }

    private static class ProductEntry {
        @SerializedName("id")    public String      productId;
        @SerializedName("type")  public ProductType productType;
    }

    /**
     * Keyed by the game-side product name from the config, not by the store id. Store ids live in
     * `ProductEntry.productId`.
     */
    private Map<String, ProductEntry> productEntries = new HashMap<>();
    /**
     * Keyed by store id as returned by `details.c()`. It is filled by the details responses and
     * emptied at the start of each `queryProductDetails`.
     */
    private Map<String, l_2> productDetailsById = new HashMap<>();
    /**
     * Holds only verified purchases from the latest "subs" query. `cacheSubscriptions` replaces
     * the whole list each time.
     */
    private List<Purchase> ownedPurchases = new ArrayList<>();
    /**
     * Purchases with a consume request in flight. A purchase already in this set is not sent
     * again.
     */
    private Set<Purchase> consumingPurchases = new HashSet<>();
    private Set<Purchase> acknowledgingPurchases = new HashSet<>();
    private d_2 billingClient = null;
    /**
     * Number of details responses still expected. The product list is only reported once this
     * returns to zero.
     */
    private int pendingProductQueries = 0;
    private int pendingRestoreQueries = 0;
    private boolean connected = false;
    /**
     * Wait before the next reconnect attempt. It starts at one second and doubles after each
     * scheduled attempt.
     */
    private long reconnectDelayMs = 1000;

    /**
     * Runs only once, even if called again. It must come before any query or purchase call,
     * because those use `billingClient` and `productEntries` without their own setup. Expected
     * config shape: a "products" object whose keys are product names, each mapping to an object
     * with "id" and an optional "type".
     */
    public synchronized void init(String configJson) {
        if (initialized) return;
        initialized = true;

        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(ProductEntry.class,
            (JsonDeserializer<ProductEntry>) (json, typeOfT, context) -> {
                JsonObject obj = json.getAsJsonObject();
                ProductEntry entry = new ProductEntry();
                // "id" is required; an entry without it makes parsing throw.
                entry.productId = obj.get("id").getAsString();
                JsonElement typeElem = obj.get("type");
                // A missing "type" means consumable. An unknown type string makes `valueOf` throw
                // `IllegalArgumentException`, which aborts `init` after `initialized` is already
                // set.
                entry.productType = (typeElem == null) ? ProductType.consumable
                                                        : ProductType.valueOf(typeElem.getAsString());
                return entry;
            });

        Gson gson = builder.create();
        // First pass: read the config as a JSON object
        JsonObject rootObj = gson.fromJson(configJson, JsonObject.class);
        // Second pass: parse Map<String, ProductEntry> using registered adapter
        Type mapType = new TypeToken<Map<String, ProductEntry>>() {}.getType();
        // Replaces the empty default map. Later lookups by name in `findProductEntry` use these
        // keys.
        productEntries = gson.fromJson(rootObj.get("products"), mapType);

        billingClient = d_2.f(SmartApplication.getInstance())
            .b()
            .c(this)
            .a();

        // Connecting is asynchronous. Product details and purchases arrive later through the
        // listener, not before `init` returns.
        connectBillingClient();
    }

    /**
     * Returns the expiry as a 14-digit number in yyyyMMddHHmmss form, or 0 if the name is unknown,
     * no cached purchase matches, or the details for that id are not loaded. Only purchases in
     * `ownedPurchases` with `p.i()` true are considered. A later matching purchase overwrites the
     * value from an earlier one.
     */
    public long getExpiryTimestamp(String productName) {
        ProductEntry entry = findProductEntry(productName);
        if (entry == null) return 0;

        long expiryTimestamp = 0;
        for (Purchase p : ownedPurchases) {
            if (!p.i()) continue;
            for (String productId : p.d()) {
                if (!Objects.equals(entry.productId, productId)) continue;

                l_2 details = productDetailsById.get(productId);
                if (details == null) continue;

                Date purchaseDate = new Date(p.f());
                Calendar cal = Calendar.getInstance();
                cal.setTime(purchaseDate);

                // Step forward by the billing period until the date lies in the future
                Date currentDate = new Date();
                // Example with period P1W and a purchase time ten days ago: the first pass moves
                // to three days ago, still before now, so the loop repeats. The second pass lands
                // four days ahead, and that time becomes the result. If the purchase time is not
                // before now, the loop never runs and the result stays 0.
                while (cal.getTime().before(currentDate)) {
                    List<l_2.d_2> subOffers = details.e();
                    if (subOffers != null) {
                        String period = subOffers.get(0).b().a().get(0).a();
                        switch (period) {
                            case "P1W": cal.add(Calendar.HOUR, 7 * 24); break;
                            case "P1M": cal.add(Calendar.MONTH, 1); break;
                            case "P3M": cal.add(Calendar.MONTH, 3); break;
                            case "P6M": cal.add(Calendar.MONTH, 6); break;
                            case "P1Y": cal.add(Calendar.YEAR, 1); break;
                        }
                        // `DateFormat.format` renders the calendar time in the device's default
                        // time zone. The digits are then read as a long, so larger values mean
                        // later times.
                        expiryTimestamp = Long.parseLong(
                            DateFormat.format("yyyyMMddHHmmss", cal.getTime()).toString());
                    }
                }
            }
        }
        return expiryTimestamp;
    }

    /**
     * Drops the client after calling `c()` on it. `initialized` stays true, so a later `init`
     * returns at once and does not build a new client.
     */
    public void release() {
        if (!initialized) {
            return;
        }

        if (billingClient != null) {
            billingClient.c();
            billingClient = null;
        }
    }

    public void markRestoreComplete() {
        if (!initialized) {
            return;
        }

        restoreComplete = true;
    }

    /**
     * Marks a restore as running and re-sends every owned purchase through `handlePurchase`.
     * Completion is then signalled when the consume or acknowledge sets empty.
     */
    public void markRestoreStarted() {
        if (!initialized) {
            return;
        }

        restoreComplete = false;
        queryAllPurchases();
    }

    /**
     * Does nothing and reports nothing if the name is not configured, its details have not loaded
     * yet, or no activity is available.
     */
    public void launchPurchaseFlow(String productName) {
        ProductEntry entry = findProductEntry(productName);
        if (entry == null) return;

        l_2 productDetails = productDetailsById.get(entry.productId);
        if (productDetails == null) return;

        g_2.b_2 productParams;
        if (entry.productType == ProductType.subs) {
            List<l_2.d_2> subOffers = productDetails.e();
            // Subscriptions use the first entry of `details.e()` as the offer. An empty string is
            // passed when that list is null.
            String offerToken = (subOffers != null) ? subOffers.get(0).a() : "";
            productParams = g_2.b_2.a()
                .c(productDetails)
                .b(offerToken)
                .a();
        } else {
            productParams = g_2.b_2.a()
                .c(productDetails)
                .a();
        }

        g_2 flowParams = g_2.a()
            .b(ImmutableList.of(productParams))
            .a();

        Activity activity = SmartApplication.getInstance().getActivity();
        if (activity != null) {
            // The flow starts on the activity's UI thread. Any failure from it is reported from
            // `launchBillingFlow`, not here.
            activity.runOnUiThread(() -> launchBillingFlow(activity, flowParams));
        }
    }

    /**
     * Splits the configured products into two requests: consumables and non-consumables under
     * "inapp", subscriptions under "subs".
     */
    public void queryProductDetails() {
        List<q_2.b_2> inAppList = new ArrayList<>();
        List<q_2.b_2> subsList = new ArrayList<>();

        for (Map.Entry<String, ProductEntry> entry : productEntries.entrySet()) {
            String productId = entry.getValue().productId;
            switch (entry.getValue().productType) {
                case consumable:
                case non_consumable:
                    inAppList.add(q_2.b_2.a().b(productId).c("inapp").a());
                    break;
                case subs:
                    subsList.add(q_2.b_2.a().b(productId).c("subs").a());
                    break;
            }
        }

        // The counter is set to the number of requests before either one is sent. This stops the
        // first response from reaching zero and reporting a partial list. With both lists
        // non-empty it is 2; with only subscriptions configured it is 1.
        productDetailsById.clear();
        pendingProductQueries = 0;
        if (inAppList.size() > 0) {
            pendingProductQueries++;
        }
        if (subsList.size() > 0) {
            pendingProductQueries++;
        }

        if (inAppList.size() > 0) {
            q_2 request = q_2.a().b(inAppList).a();
            billingClient.g(request, this);
        }
        if (subsList.size() > 0) {
            q_2 request = q_2.a().b(subsList).a();
            billingClient.g(request, this);
        }
    }

    /**
     * Sends two parallel queries, "inapp" and "subs", and expects exactly two callbacks.
     * `finishRestoreQuery` reports completion only after both have run.
     */
    public void restorePurchases() {
        pendingRestoreQueries = 2;
        billingClient.h(r_2.a().b("inapp").a(),
            (result, purchases) -> onRestoreInAppResult(result, purchases));
        billingClient.h(r_2.a().b("subs").a(),
            (result, purchases) -> onRestoreSubsResult(result, purchases));
    }

    /**
     * Receives the responses to the requests from `queryProductDetails`. Details from each
     * successful response are merged into `productDetailsById`. The full list is reported only
     * after the last expected response.
     */
    @Override
    public void a(h result, List<l_2> detailsList) {
        int responseCode = result.b();
        String responseMessage = result.a();
        // A non-zero code reports the failure as "code message" and returns without decrementing
        // the counter.
        if (responseCode != 0) {
            if (CommonFunction.getInstance().getStorePurchaseCallback()) {
                CommonFunction.onStoreProductsRefreshFailed(responseCode + " " + responseMessage);
            }
            return;
        }

        pendingProductQueries--;
        for (l_2 details : detailsList) {
            productDetailsById.put(details.c(), details);
        }
        if (pendingProductQueries != 0) {
            return;
        }

        List<ProductDetails> productArray = new ArrayList<>();
        for (l_2 details : productDetailsById.values()) {
            ProductType productType = ProductType.consumable;
            String productName = "";
            for (Map.Entry<String, ProductEntry> entry : productEntries.entrySet()) {
                if (details.c().equals(entry.getValue().productId)) {
                    productName = entry.getKey();
                    productType = entry.getValue().productType;
                    break;
                }
            }
            // Details whose id matches no configured entry are left out of the report.
            if (productName.isEmpty()) {
                continue;
            }

            ProductDetails item = new ProductDetails();
            item.name = productName;
            item.id = details.c();
            item.type = productType.name();
            item.title = details.f();
            item.description = details.a();

            if (productType == ProductType.subs) {
                double price = 0.00;
                List<l_2.d_2> subOffers = details.e();
                if (subOffers != null) {
                    // Example: a raw value of 1990000 divided by 1000000 gives 1.99. With no
                    // subscription offers the price stays 0.
                    price = (double) subOffers.get(0).b().a().get(0).b() / 1000000;
                }
                // The pattern "0" with up to 340 fraction digits and English symbols prints plain
                // decimals. There is no grouping and no exponent, and the decimal point is always
                // ".": 1.99 becomes "1.99" and 3.0 becomes "3".
                DecimalFormat precision = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
                precision.setMaximumFractionDigits(340);

                item.price = precision.format(price);
                item.currencyCode = (subOffers != null) ? subOffers.get(0).b().a().get(0).c()
                    : "";
            } else {
                double price = 0.00;
                l_2.a_2 priceData = details.b();
                if (priceData != null) {
                    price = (double) priceData.a() / 1000000;
                }
                DecimalFormat precision = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
                precision.setMaximumFractionDigits(340);

                item.price = precision.format(price);
                item.currencyCode = (priceData != null) ? priceData.b() : "";
            }

            item.expiryTimestamp = 0L;
            item.transactionId = "";
            item.receipt = "";

            productArray.add(item);
        }

        String productJson = "";
        try {
            Gson gson = new Gson();
            productJson = gson.toJson(productArray);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Engine callbacks are sent only when `getStorePurchaseCallback()` returns true.
        if (CommonFunction.getInstance().getStorePurchaseCallback()) {
            CommonFunction.onStoreProductsRefreshed(productJson);
        }
    }

    /**
     * Handles purchase updates pushed to this listener. Code 0 sends each purchase through
     * `handlePurchase`, code 1 is reported as cancelled, and any other code as failed with "code
     * message".
     */
    @Override
    public void b(h result, List<Purchase> purchases) {
        int responseCode = result.b();
        String responseMessage = result.a();
        switch (responseCode) {
            case 0:
                if (purchases != null) {
                    for (Purchase purchase : purchases) {
                        handlePurchase(purchase);
                    }
                }
                break;
            case 1:
                if (CommonFunction.getInstance().getStorePurchaseCallback()) {
                    CommonFunction.onStorePurchaseCanceled("productJson");
                }
                break;
            default:
                if (CommonFunction.getInstance().getStorePurchaseCallback()) {
                    CommonFunction.onStorePurchaseFailed(
                        "productJson",
                        responseCode + " " + responseMessage
                    );
                }
                break;
        }
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Looks up by game-side name, not store id. It returns null for unknown names, and each caller
     * then returns early.
     */
    private ProductEntry findProductEntry(String productName) {
        return productEntries.get(productName);
    }

    /**
     * Each attempt registers a new listener. On code 0 it marks the client connected and starts
     * the details, subscription-cache and purchase queries. Any other code goes down the same path
     * as a disconnect.
     */
    private void connectBillingClient() {
        billingClient.i(new f_2() {
            @Override
            public void a(h result) {
                if (result.b() == 0) {
                    connected = true;
                    queryProductDetails();
                    refreshSubscriptionCache();
                    queryAllPurchases();
                } else {
                    onBillingServiceDisconnected();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                connected = false;
                // The delay is posted before it is doubled. Attempts therefore wait 1 s, 2 s, 4 s
                // and so on. The doubling stops at 900000 ms, which is 15 minutes.
                mainHandler.postDelayed(this::scheduleReconnect, reconnectDelayMs);
                reconnectDelayMs = Math.min(reconnectDelayMs * 2, 15 * 60 * 1000);
            }

            private void scheduleReconnect() {
                connectBillingClient();
            }
        });
    }

    /**
     * Skipped when there is no client or `billingClient.d()` is false. The results of both the
     * "inapp" and "subs" queries go through `handlePurchase`.
     */
    private void queryAllPurchases() {
        if (billingClient == null || !billingClient.d()) return;

        billingClient.h(r_2.a().b("inapp").a(),
            (result, purchases) -> onInAppQueryResult(result, purchases));

        billingClient.h(r_2.a().b("subs").a(),
            (result, purchases) -> onSubsQueryResult(result, purchases));
    }

    /**
     * Rebuilds `ownedPurchases` from a fresh "subs" query. `getExpiryTimestamp` reads only this
     * cache.
     */
    private void refreshSubscriptionCache() {
        billingClient.h(r_2.a().b("subs").a(),
            (result, purchases) -> cacheSubscriptions(result, purchases));
    }

    /**
     * Only purchases that pass `PurchaseVerifier.verify` go on; the rest are reported as failed.
     * Then only purchases whose `e()` is 1 are consumed or acknowledged.
     */
    private void handlePurchase(Purchase purchase) {
        if (!PurchaseVerifier.verify(purchase.b(), purchase.h())) {
            if (CommonFunction.getInstance().getStorePurchaseCallback()) {
                CommonFunction.onStorePurchaseFailed("productJson", "Invalid purchase.");
            }
            return;
        }

        // 1 = purchased
        if (purchase.e() == 1) {
            // A purchase counts as consumable unless one of its ids matches a configured
            // non-consumable or subscription. Ids with no configured entry leave it consumable. A
            // consumable is always consumed; any other purchase is acknowledged only while
            // `purchase.i()` is false.
            boolean isConsumable = true;
            for (String productId : purchase.d()) {
                for (ProductEntry entry : productEntries.values()) {
                    if (productId.equals(entry.productId)) {
                        if (entry.productType != ProductType.consumable) {
                            isConsumable = false;
                        }
                        break;
                    }
                }
            }
            if (isConsumable) {
                consumePurchase(purchase);
            } else if (!purchase.i()) {
                acknowledgePurchase(purchase);
            }
        }
    }

    /**
     * The set check lets only one consume request for a purchase be in flight at a time. A
     * repeated `handlePurchase` call during that time is a no-op.
     */
    private void consumePurchase(Purchase purchase) {
        if (consumingPurchases.contains(purchase)) return;
        consumingPurchases.add(purchase);

        billingClient.b(
            i_2.b().b(purchase.g()).a(),
            (result, purchaseToken) -> onConsumeResult(purchase, result, purchaseToken)
        );
    }

    private void retryConsume(Purchase purchase) {
        consumePurchase(purchase);
    }

    /**
     * On code 0, removes the purchase from the in-flight set and reports it as purchased with its
     * JSON. On any other code, schedules a new consume attempt in 3 seconds on the main thread.
     */
    private void onConsumeResult(Purchase purchase, h result, String purchaseToken) {
        if (result.b() == 0) {
            consumingPurchases.remove(purchase);
            String receiptJson = buildPurchaseJson(purchase);
            if (CommonFunction.getInstance().getStorePurchaseCallback()) {
                CommonFunction.onStorePurchased(receiptJson);
            }
        } else {
            mainHandler.postDelayed(() -> retryConsume(purchase), 3000);
        }

        // Fires only during a restore. It can fire once per successful consume that leaves the set
        // empty.
        if (consumingPurchases.isEmpty() && !restoreComplete) {
            CommonFunction.onStorePurchaseCompleted();
        }
    }

    /**
     * Guards repeat calls through `acknowledgingPurchases` in the same way `consumePurchase` uses
     * `consumingPurchases`.
     */
    private void acknowledgePurchase(Purchase purchase) {
        if (acknowledgingPurchases.contains(purchase)) return;
        acknowledgingPurchases.add(purchase);

        billingClient.a(
            a_2.b().b(purchase.g()).a(),
            result -> onAcknowledgeResult(purchase, result)
        );
    }

    /**
     * The response object is not examined; every returned purchase is handled.
     */
    private void onInAppQueryResult(h result, List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            handlePurchase(purchase);
        }
    }

    private void onSubsQueryResult(h result, List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            handlePurchase(purchase);
        }
    }

    private void retryAcknowledge(Purchase purchase) {
        acknowledgePurchase(purchase);
    }

    /**
     * A successful acknowledge also refreshes the subscription cache, so `getExpiryTimestamp` can
     * see the newly handled purchase. That purchase is then reported as bought.
     */
    private void onAcknowledgeResult(Purchase purchase, h result) {
        if (result.b() == 0) {
            acknowledgingPurchases.remove(purchase);
            refreshSubscriptionCache();
            String receiptJson = buildPurchaseJson(purchase);
            if (CommonFunction.getInstance().getStorePurchaseCallback()) {
                CommonFunction.onStorePurchased(receiptJson);
            }
        } else {
            mainHandler.postDelayed(() -> retryAcknowledge(purchase), 3000);
        }

        if (acknowledgingPurchases.isEmpty() && !restoreComplete) {
            CommonFunction.onStorePurchaseCompleted();
        }
    }

    /**
     * Reports as restored only purchases where `purchase.i()` is true and verification passes. The
     * rest are skipped silently.
     */
    private void onRestoreInAppResult(h result, List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            if (purchase.i() && PurchaseVerifier.verify(purchase.b(), purchase.h())) {
                String receiptJson = buildPurchaseJson(purchase);
                if (CommonFunction.getInstance().getStorePurchaseCallback()) {
                    CommonFunction.onStorePurchaseRestored(receiptJson);
                }
            }
        }
        finishRestoreQuery();
    }

    private void onRestoreSubsResult(h result, List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            if (purchase.i() && PurchaseVerifier.verify(purchase.b(), purchase.h())) {
                String receiptJson = buildPurchaseJson(purchase);
                if (CommonFunction.getInstance().getStorePurchaseCallback()) {
                    CommonFunction.onStorePurchaseRestored(receiptJson);
                }
            }
        }
        finishRestoreQuery();
    }

    /**
     * Each restore query callback calls this once. The completion callback fires when the count
     * reaches zero, always with `true` and an empty message.
     */
    private void finishRestoreQuery() {
        --pendingRestoreQueries;
        if (pendingRestoreQueries > 0) {
            return;
        }

        CommonFunction.onStorePurchaseRestoreCompleted(true, "");
    }

    /**
     * A non-zero result from starting the flow is reported as a failure with empty strings.
     */
    private void launchBillingFlow(Activity activity, g_2 flowParams) {
        h result = billingClient.e(activity, flowParams);
        if (result.b() != 0) {
            if (CommonFunction.getInstance().getStorePurchaseCallback()) {
                CommonFunction.onStorePurchaseFailed("", "");
            }
        }
    }

    /**
     * Clears the cache first, so an empty response leaves no cached subscriptions.
     */
    private void cacheSubscriptions(h result, List<Purchase> purchases) {
        ownedPurchases.clear();
        for (Purchase purchase : purchases) {
            if (PurchaseVerifier.verify(purchase.b(), purchase.h())) {
                ownedPurchases.add(purchase);
            }
        }
    }

    /**
     * Builds one `ProductDetails` entry per id in the purchase. Ids without loaded details or
     * without a configured entry are skipped, so the result can be an empty JSON array. Gson
     * failures are printed and return an empty string.
     */
    private String buildPurchaseJson(Purchase purchase) {
        List<ProductDetails> productArray = new ArrayList<>();
        for (String productId : purchase.d()) {
            l_2 details = productDetailsById.get(productId);
            if (details == null) {
                continue;
            }

            ProductType productType = ProductType.consumable;
            String productName = "";
            for (Map.Entry<String, ProductEntry> entry : productEntries.entrySet()) {
                if (productId.equals(entry.getValue().productId)) {
                    productName = entry.getKey();
                    productType = entry.getValue().productType;
                    break;
                }
            }
            if (productName.isEmpty()) {
                continue;
            }

            ProductDetails item = new ProductDetails();
            item.name = productName;
            item.id = details.c();
            item.type = productType.name();
            item.title = details.f();
            item.description = details.a();

            if (productType == ProductType.subs) {
                double price = 0.00;
                List<l_2.d_2> subOffers = details.e();
                if (subOffers != null) {
                    price = (double) subOffers.get(0).b().a().get(0).b() / 1000000;
                }
                DecimalFormat precision = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
                precision.setMaximumFractionDigits(340);

                item.price = precision.format(price);
                item.currencyCode = (subOffers != null) ? subOffers.get(0).b().a().get(0).c()
                    : "";
            } else {
                double price = 0.00;
                l_2.a_2 priceData = details.b();
                if (priceData != null) {
                    price = (double) priceData.a() / 1000000;
                }
                DecimalFormat precision = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
                precision.setMaximumFractionDigits(340);

                item.price = precision.format(price);
                item.currencyCode = (priceData != null) ? priceData.b() : "";
            }

            // Expiry by type: subscriptions step forward from the purchase time as in
            // `getExpiryTimestamp`, non-consumables get a fixed far-future value, and consumables
            // keep 0.
            long expiryTimestamp = 0;
            if (productType == ProductType.subs) {
                Date purchaseDate = new Date(purchase.f());
                Calendar cal = Calendar.getInstance();
                cal.setTime(purchaseDate);

                // Step forward by the billing period until the date lies in the future
                Date currentDate = new Date();
                while (cal.getTime().before(currentDate)) {
                    List<l_2.d_2> subOffers = details.e();
                    if (subOffers != null) {
                        String period = subOffers.get(0).b().a().get(0).a();
                        switch (period) {
                            case "P1W": cal.add(Calendar.HOUR, 7 * 24); break;
                            case "P1M": cal.add(Calendar.MONTH, 1); break;
                            case "P3M": cal.add(Calendar.MONTH, 3); break;
                            case "P6M": cal.add(Calendar.MONTH, 6); break;
                            case "P1Y": cal.add(Calendar.YEAR, 1); break;
                        }
                        expiryTimestamp = Long.parseLong(
                            DateFormat.format("yyyyMMddHHmmss", cal.getTime()).toString());
                    }
                }
            } else if (productType == ProductType.non_consumable) {
                expiryTimestamp = Long.parseLong("20991231235959");
            }
            item.expiryTimestamp = expiryTimestamp;
            item.transactionId = purchase.a();
            // `purchase.h()` is the same value passed as the second argument to
            // `PurchaseVerifier.verify`; `purchase.b()` is the first.
            item.cipheredReceipt = purchase.h();
            item.receipt = purchase.b();

            productArray.add(item);
        }

        String productJson = "";
        try {
            Gson gson = new Gson();
            productJson = gson.toJson(productArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return productJson;
    }

    /**
     * Bound to the main looper, so delayed retries and reconnects run on the main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The JSON element type sent to the engine. Gson leaves out null fields by default, so
     * product-refresh entries, which never set `cipheredReceipt`, omit that key.
     */
    private static class ProductDetails {
        @SerializedName("name")       public String name;
        @SerializedName("id")         public String id;
        @SerializedName("type")       public String type;
        @SerializedName("title")      public String title;
        @SerializedName("description") public String description;
        @SerializedName("price")      public String price;
        @SerializedName("currencyCode") public String currencyCode;
        /**
         * The same yyyyMMddHHmmss digit format as `getExpiryTimestamp`; 0 means no expiry was
         * computed.
         */
        @SerializedName("expiryTimestamp") public Long expiryTimestamp;
        @SerializedName("transactionId") public String transactionId;
        @SerializedName("cipheredReceipt") public String cipheredReceipt;
        @SerializedName("receipt")    public String receipt;
    }
}
