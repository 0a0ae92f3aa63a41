// Stand-in for the media player library (not served here, and a renderer is not rebuilt): a
// player of one media of a given duration, whose position follows the main looper's clock while it
// plays. Its media loads on the next turn of the main looper; a media whose duration is not
// positive can't be played.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class d2_2 implements x1_2 {
    private static final int STATE_ENDED = 4;

    private final long durationMs;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<x1_2.d_2> listeners = new CopyOnWriteArrayList<>();
    private boolean loading = true;
    private boolean playWhenReady = false;
    /** The position when playback last paused, or the start of the current run of play. */
    private long pausedPositionMs = 0;
    private long playingSinceMs;
    private float volume = 1f;
    /** Playback reaching the end is told to the listeners on the main looper, like any event. */
    private final Runnable reachEnd = () -> handler.post(() -> {
        for (x1_2.d_2 listener : listeners) listener.onPlayerStateChanged(true, STATE_ENDED);
    });

    /**
     * Loading starts as soon as the player is built, while the library's player loads only after
     * prepare is called.
     */
    public d2_2(long durationMs) {
        this.durationMs = durationMs;
        handler.post(() -> loading = false);
    }

    public void f(x1_2.d_2 listener) {
        listeners.add(listener);
    }

    public void c(x1_2.d_2 listener) {
        listeners.remove(listener);
    }

    /** Whether the media is still loading. */
    public boolean t() {
        return loading;
    }

    public long getDuration() {
        return durationMs;
    }

    public long getCurrentPosition() {
        if (!playWhenReady || durationMs <= 0) return pausedPositionMs;
        return Math.min(durationMs, pausedPositionMs + SystemClock.uptimeMillis() - playingSinceMs);
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean play) {
        if (play == playWhenReady) return;
        if (!play) {
            pausedPositionMs = getCurrentPosition();
            playWhenReady = false;
            handler.removeCallbacks(reachEnd);
            return;
        }
        playWhenReady = true;
        if (durationMs <= 0) {
            handler.post(() -> {
                PlaybackException error = new PlaybackException("Media of duration " + durationMs
                    + " ms can't be played");
                for (x1_2.d_2 listener : listeners) listener.onPlayerError(error);
            });
            return;
        }
        playingSinceMs = SystemClock.uptimeMillis();
        handler.postDelayed(reachEnd, durationMs - pausedPositionMs);
    }

    /**
     * The volume is stored as given, while the library clamps it to the range 0 to 1.
     */
    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
    }
}
