/*
 * Static pass-throughs that send debug and warning messages unchanged to android.util.Log under
 * the caller's tag; the class cannot be instantiated.
 */
package jp.lorlevik.fluctsdk;

import android.util.Log;

/**
 * The SDK's internal log, written to android.util.Log.
 */
public final class LorlevikInternalLog {
    private LorlevikInternalLog() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }
}
