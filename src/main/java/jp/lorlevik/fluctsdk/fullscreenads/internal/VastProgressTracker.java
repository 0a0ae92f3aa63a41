/*
 * Turns repeated reads of a player's position into one-time tracking callbacks. start posts poll
 * at once through the HandlerDispatcher. Each poll reports started on its first run, then every
 * custom offset at or below the position, then each quartile and complete once crossed. It then
 * re-posts itself every 100 ms until stop is called or complete fires. The boolean flags survive
 * stop, so a later start resumes without repeating any event.
 */
package jp.lorlevik.fluctsdk.fullscreenads.internal;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Polls the player's position while started and reports each tracking event once: started, the
 * custom offsets, the quartiles and complete.
 */
class VastProgressTracker {
    private static final long POLL_INTERVAL_MILLIS = 100;

    interface Listener {
        void videoViewStarted();

        void videoViewReachedProgressOffset(@NonNull List<String> offsetUris);

        void videoViewReachedFirstQuartile();

        void videoViewReachedMidpoint();

        void videoViewReachedThirdQuartile();

        void videoViewReachedComplete();
    }

    interface VideoPlayer {
        long getCurrentPosition();
    }

    @NonNull
    private final Listener listener;
    @NonNull
    private final VideoPlayer videoPlayer;
    @NonNull
    private final HandlerDispatcher dispatcher;
    /**
     * This is compared in the same unit as getCurrentPosition. A duration of 0 makes the first
     * poll report all three quartiles and complete together, because 0 * 4 >= 0 holds.
     */
    private final long duration;
    /**
     * URIs by offset in milliseconds, each offset removed once it is reported.
     */
    private final TreeMap<Long, List<String>> pendingOffsets = new TreeMap<>();
    /**
     * One Runnable instance is kept so that cancel removes exactly the callback that start and
     * poll posted.
     */
    private final Runnable poll = this::poll;

    private boolean running;
    private boolean started;
    private boolean firstQuartile;
    private boolean midpoint;
    private boolean thirdQuartile;
    private boolean complete;

    VastProgressTracker(@NonNull final Listener listener,
                        @NonNull final VideoPlayer videoPlayer,
                        @NonNull final HandlerDispatcher dispatcher,
                        final long duration) {
        this.listener = listener;
        this.videoPlayer = videoPlayer;
        this.dispatcher = dispatcher;
        this.duration = duration;
    }

    void addCustomProgress(final long offset, @NonNull final String uri) {
        // Several URIs at the same offset share one list and are reported together in a single
        // callback.
        List<String> uris = pendingOffsets.get(offset);
        if (uris == null) {
            uris = new ArrayList<>();
            pendingOffsets.put(offset, uris);
        }
        uris.add(uri);
    }

    void start() {
        // A second start while running returns early, so it never posts a second poll chain.
        if (running) {
            return;
        }
        running = true;
        dispatcher.dispatchDelayed(poll, 0);
    }

    void stop() {
        // Clearing running also stops a poll that is executing right now, for example one that
        // calls stop from a listener, from re-posting itself.
        running = false;
        dispatcher.cancel(poll);
    }

    private void poll() {
        final long position = videoPlayer.getCurrentPosition();
        if (!started) {
            started = true;
            listener.videoViewStarted();
        }

        // headMap with inclusive true is a live view of offsets <= position. With offsets 1000 and
        // 3000 at position 1500, only 1000 is reached, and clear then removes it from
        // pendingOffsets.
        final Map<Long, List<String>> reached = pendingOffsets.headMap(position, true);
        // The values are copied first so that a listener changing pendingOffsets cannot disturb
        // this iteration.
        for (final List<String> uris : new ArrayList<>(reached.values())) {
            listener.videoViewReachedProgressOffset(uris);
        }
        reached.clear();

        // Cross-multiplying avoids division rounding. With duration 4000 the first quartile fires
        // at 1000, the midpoint at 2000, the third quartile at 3000 and complete at 4000.
        if (!firstQuartile && position * 4 >= duration) {
            firstQuartile = true;
            listener.videoViewReachedFirstQuartile();
        }
        if (!midpoint && position * 2 >= duration) {
            midpoint = true;
            listener.videoViewReachedMidpoint();
        }
        if (!thirdQuartile && position * 4 >= duration * 3) {
            thirdQuartile = true;
            listener.videoViewReachedThirdQuartile();
        }
        if (!complete && position >= duration) {
            complete = true;
            listener.videoViewReachedComplete();
        }

        // Once complete has fired, no further poll is posted even though running stays true.
        if (running && !complete) {
            dispatcher.dispatchDelayed(poll, POLL_INTERVAL_MILLIS);
        }
    }
}
