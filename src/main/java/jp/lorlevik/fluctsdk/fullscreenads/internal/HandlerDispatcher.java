/*
 * Thin wrapper that posts delayed runnables to one Handler and removes them again.
 */
package jp.lorlevik.fluctsdk.fullscreenads.internal;

import android.os.Handler;

import androidx.annotation.NonNull;

/**
 * Runs and cancels delayed runnables on the given Handler.
 */
class HandlerDispatcher {
    @NonNull
    private final Handler handler;

    HandlerDispatcher(@NonNull final Handler handler) {
        this.handler = handler;
    }

    void dispatchDelayed(@NonNull final Runnable runnable, final long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    void cancel(@NonNull final Runnable runnable) {
        // This removes every pending post of this same Runnable instance, so callers must cancel
        // with the object they posted.
        handler.removeCallbacks(runnable);
    }
}
