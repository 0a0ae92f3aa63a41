// Stand-in for the game engine's Java face (the game itself, native on an engine, is not rebuilt).
// Each store callback only logs its name and arguments, so a run or a test can read what the game
// was told.
package com.cyberxgames.gameengine;

import android.util.Log;

public class CommonFunction {
    private static final String TAG = "CommonFunction";
    private static final CommonFunction instance = new CommonFunction();

    public static CommonFunction getInstance() {
        return instance;
    }

    /** The game listens to store results. */
    public boolean getStorePurchaseCallback() {
        return true;
    }

    public static void onStoreProductsRefreshed(String productJson) {
        Log.i(TAG, "onStoreProductsRefreshed " + productJson);
    }

    public static void onStoreProductsRefreshFailed(String error) {
        Log.i(TAG, "onStoreProductsRefreshFailed " + error);
    }

    public static void onStorePurchased(String productJson) {
        Log.i(TAG, "onStorePurchased " + productJson);
    }

    public static void onStorePurchaseFailed(String productJson, String error) {
        Log.i(TAG, "onStorePurchaseFailed " + productJson + " " + error);
    }

    public static void onStorePurchaseCanceled(String productJson) {
        Log.i(TAG, "onStorePurchaseCanceled " + productJson);
    }

    public static void onStorePurchaseCompleted() {
        Log.i(TAG, "onStorePurchaseCompleted");
    }

    public static void onStorePurchaseRestored(String productJson) {
        Log.i(TAG, "onStorePurchaseRestored " + productJson);
    }

    public static void onStorePurchaseRestoreCompleted(boolean success, String error) {
        Log.i(TAG, "onStorePurchaseRestoreCompleted " + success + " " + error);
    }
}
