/*
 * Wraps one video player for a single VAST ad, runs a small state machine and forwards playback
 * and progress events to one Listener. The constructor attaches the player to the PlayerView at
 * full volume. prepare() checks that the player has not started, then moves from INITIALIZED to
 * LOADED, builds a VastProgressTracker from the player's duration and the ad's offset tracking
 * events, and reports readiness. play() and pause() work only in LOADED and start or stop the
 * tracker along with playback. The end playback state moves LOADED to ENDED, while release() sets
 * RELEASED from any state and drops the player, after which getCurrentTime returns 0.
 */
package jp.lorlevik.fluctsdk.fullscreenads.internal;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.d2_2;
import com.google.android.exoplayer2.i2_2;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.x1_2;

import java.util.List;
import java.util.Locale;

import jp.lorlevik.fluctsdk.LorlevikInternalLog;
import jp.lorlevik.fluctsdk.LorlevikUtils;
import jp.lorlevik.fluctsdk.shared.vast.ErrorContainer;
import jp.lorlevik.fluctsdk.shared.vast.VastAd;
import jp.lorlevik.fluctsdk.shared.vast.models.VastHasOffsetTracking;

class VastPlayer {
    private static final String TAG = "VastPlayer";

    /**
     * Only onReady leaves INITIALIZED, and only onEnded moves LOADED to ENDED. release() sets
     * RELEASED from any state, and nothing moves out of RELEASED.
     */
    private enum State {
        INITIALIZED,
        LOADED,
        ENDED,
        RELEASED
    }

    /**
     * Each constant carries the volume that setSoundState passes to the player: OFF mutes with 0,
     * ON_DUCK lowers to 0.3 of full, and ON_FULL plays at 1.
     */
    public enum SoundState {
        OFF(0),
        ON_DUCK(0.3f),
        ON_FULL(1f);

        private final float volume;

        SoundState(final float volume) {
            this.volume = volume;
        }

        float getVolume() {
            return volume;
        }
    }

    /**
     * Receives every outward event. Start, offset, quartile and complete calls come from the
     * progress tracker, ended and error calls from player callbacks, and ready or failed-ready
     * calls from prepare().
     */
    public interface Listener {
        void vastPlayerBecameReady();

        void vastPlayerFailedReady(Exception exception);

        void vastPlayerErrorOccurred(@NonNull ErrorContainer errorContainer, @NonNull List<String> errorUris);

        void vastPlayerReachedProgressOffset(List<String> uris);

        void vastPlayerReachedFirstQuartile();

        void vastPlayerReachedMidpoint();

        void vastPlayerReachedThirdQuartile();

        void vastPlayerReachedComplete();

        void vastPlayerStarted();

        void vastPlayerEnded();
    }

    @Nullable
    private VastProgressTracker progressTracker;
    @NonNull
    private final VastProgressTracker.Listener progressListener = new VastProgressTracker.Listener() {
        @Override
        public void videoViewStarted() {
            LorlevikInternalLog.d(TAG, "videoViewStarted");
            listener.vastPlayerStarted();
        }

        @Override
        public void videoViewReachedProgressOffset(@NonNull List<String> offsetUris) {
            LorlevikInternalLog.d(TAG, "videoViewReachedProgressOffset");
            listener.vastPlayerReachedProgressOffset(offsetUris);
        }

        @Override
        public void videoViewReachedFirstQuartile() {
            LorlevikInternalLog.d(TAG, "videoViewReachedFirstQuartile");
            listener.vastPlayerReachedFirstQuartile();
        }

        @Override
        public void videoViewReachedMidpoint() {
            LorlevikInternalLog.d(TAG, "videoViewReachedMidpoint");
            listener.vastPlayerReachedMidpoint();
        }

        @Override
        public void videoViewReachedThirdQuartile() {
            LorlevikInternalLog.d(TAG, "videoViewReachedThirdQuartile");
            listener.vastPlayerReachedThirdQuartile();
        }

        @Override
        public void videoViewReachedComplete() {
            LorlevikInternalLog.d(TAG, "videoViewReachedComplete");
            listener.vastPlayerReachedComplete();
        }
    };

    @NonNull
    private final VastProgressTracker.VideoPlayer progressVideoPlayerDelegate = new VastProgressTracker.VideoPlayer() {
        @Override
        public long getCurrentPosition() {
            if (exoPlayer == null) {
                throw new IllegalStateException("Player already released");
            }

            return exoPlayer.getCurrentPosition();
        }
    };

    @NonNull
    private State state = State.INITIALIZED;

    @NonNull
    private final Handler handler;
    @NonNull
    private final PlayerView playerView;
    @NonNull
    private final VastAd vastAd;
    private final x1_2.d_2 eventListener = new x1_2.d_2() {
        @Override
        public void onEvents(x1_2 player, x1_2.c_2 events) {
            // Do nothing.
        }

        @Override
        public void onIsLoadingChanged(boolean isLoading) {
            // Do nothing.
        }

        @Override
        public void onAvailableCommandsChanged(final x1_2.b_2 availableCommands) {
            // Do nothing.
        }

        // Only playback state 4 changes anything, and it goes to onEnded. States 1 to 3 are only
        // logged, and any other value throws IllegalStateException out of the callback.
        @Override
        public void onPlayerStateChanged(final boolean playWhenReady, final int playbackState) {
            String playbackStateString;
            switch (playbackState) {
                case 1:
                    playbackStateString = "Video Idle";
                    break;
                case 2:
                    playbackStateString = "Video Buffering";
                    break;
                case 3:
                    playbackStateString = "Video Ready";
                    break;
                case 4:
                    onEnded();
                    return;
                default:
                    throw new IllegalStateException("Anomaly pattern detected!");
            }
            LorlevikInternalLog.d(TAG, playbackStateString);
        }

        @Override
        public void onPlaybackSuppressionReasonChanged(final int playbackSuppressionReason) {
            // Do nothing.
        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            // Do nothing.
        }

        @Override
        public void onRepeatModeChanged(final int repeatMode) {
            // Do nothing.
        }

        @Override
        public void onShuffleModeEnabledChanged(final boolean shuffleModeEnabled) {
            // Do nothing.
        }

        @Override
        public void onPlayerErrorChanged(@Nullable PlaybackException error) {
            // Do nothing.
        }

        // release() runs before the listener hears of the error. As a result, isReleased() is
        // already true inside vastPlayerErrorOccurred, and later play, pause or prepare calls do
        // nothing. The ad's error URIs are passed along with a general linear error code.
        @Override
        public void onPlayerError(PlaybackException error) {
            release();
            listener.vastPlayerErrorOccurred(new ErrorContainer(ErrorContainer.Code.VAST_ERROR_GENERAL_LINEAR_ERROR,
                    error.getMessage()), vastAd.errors);
        }

        @Override
        public void onPositionDiscontinuity(@NonNull final x1_2.e_2 oldPosition,
                                            @NonNull final x1_2.e_2 newPosition,
                                            final int reason) {
            // Do nothing.
        }

        @Override
        public void onTimelineChanged(final i2_2 timeline, int reason) {
            LorlevikInternalLog.d(TAG, String.format(Locale.ROOT, "Timeline and/or manifest changed by reason of %d", reason));
        }
    };

    @Nullable
    private d2_2 exoPlayer;

    @NonNull
    private final Listener listener;

    public VastPlayer(@NonNull final PlayerView playerView,
                      @NonNull final d2_2 exoPlayer,
                      @NonNull final Handler handler,
                      @NonNull final Listener listener,
                      @NonNull final VastAd vastAd) {
        this.playerView = playerView;
        this.exoPlayer = exoPlayer;
        this.handler = handler;
        this.listener = listener;
        this.vastAd = vastAd;

        exoPlayer.f(eventListener);

        // Every new player starts at volume 1 until setSoundState is called with another level.
        setSoundState(SoundState.ON_FULL);
        playerView.setPlayer(this.exoPlayer);
    }

    private void configureProgressTracker() {
        // The duration is read once, during the first successful prepare(). The tracker works from
        // whatever length the player reports at that moment.
        progressTracker = new VastProgressTracker(
                progressListener,
                progressVideoPlayerDelegate,
                new HandlerDispatcher(handler),
                exoPlayer.getDuration());

        // Custom offsets come from both the progress and the timeSpentViewing tracking events, and
        // each is added with its own offset and URI. If the ad has neither, no custom offset is
        // added.
        final List<VastHasOffsetTracking> trackingData = LorlevikUtils.createList(
                vastAd.getOffsetTrackingEventUris("progress"),
                vastAd.getOffsetTrackingEventUris("timeSpentViewing"));
        for (final VastHasOffsetTracking datum : trackingData) {
            progressTracker.addCustomProgress(datum.offset, datum.uri);
        }
    }

    /**
     * Reached through the end playback state. An end seen before prepare(), after an earlier end,
     * or after release() is logged as a warning and dropped, so vastPlayerEnded fires at most
     * once.
     */
    private void onEnded() {
        if (state != State.LOADED) {
            LorlevikInternalLog.w(TAG, String.format(Locale.ROOT, "end is not permitted, current state is %s", state));
            return;
        }
        state = State.ENDED;
        listener.vastPlayerEnded();
    }

    /**
     * Only the first successful prepare() gets past this check. A repeat call returns without
     * rebuilding the tracker or notifying the listener again. The state is set and the tracker is
     * built before vastPlayerBecameReady, so a listener that calls play() from there finds both in
     * place.
     */
    private void onReady() {
        if (state != State.INITIALIZED) {
            return;
        }
        state = State.LOADED;
        configureProgressTracker();
        listener.vastPlayerBecameReady();
    }

    /**
     * Reads the position straight from the player, and returns 0 once release() has nulled it.
     */
    public long getCurrentTime() {
        return (exoPlayer == null) ? 0 : exoPlayer.getCurrentPosition();
    }

    public boolean isEnded() {
        return state == State.ENDED;
    }

    public boolean isReleased() {
        return state == State.RELEASED;
    }

    /**
     * In LOADED the tracker always exists, because onReady creates it right after setting that
     * state. Pausing stops the tracker together with playback.
     */
    public void pause() {
        if (state != State.LOADED) {
            LorlevikInternalLog.w(TAG, String.format(Locale.ROOT, "pause is not permitted, current state is %s", state));
            return;
        }

        if (exoPlayer == null) {
            throw new IllegalStateException("Player already released");
        }

        exoPlayer.setPlayWhenReady(false);
        progressTracker.stop();
    }

    /**
     * Allowed only after prepare() and before the end or release. Calling play after the video has
     * ended logs a warning and does nothing.
     */
    public void play() {
        if (state != State.LOADED) {
            LorlevikInternalLog.w(TAG, String.format(Locale.ROOT, "play is not permitted, current state is %s", state));
            return;
        }

        if (exoPlayer == null) {
            throw new IllegalStateException("Player already released");
        }

        exoPlayer.setPlayWhenReady(true);
        progressTracker.start();
    }

    public void prepare() {
        // A player that is already set to play, or one whose position is past 0, is refused. The
        // refusal goes to the listener as vastPlayerFailedReady and is not thrown. A player that
        // is already released, e.g. by a playback error, is skipped.
        if (exoPlayer == null) {
            return;
        }

        if (exoPlayer.getPlayWhenReady()) {
            listener.vastPlayerFailedReady(new IllegalArgumentException("Started player instance not allowed"));
            return;
        }

        if (exoPlayer.t()) {
            listener.vastPlayerFailedReady(new IllegalArgumentException("Uncompleted player instance not allowed"));
            return;
        }

        if (exoPlayer.getCurrentPosition() > 0) {
            listener.vastPlayerFailedReady(new IllegalArgumentException("Started player instance not allowed"));
            return;
        }

        onReady();
    }

    /**
     * Can be called more than once. The state and the view are reset each time, but the calls on
     * the player run only the first time, because the field is nulled afterwards. The tracker is
     * stopped before the player is dropped.
     */
    public void release() {
        state = State.RELEASED;
        if (progressTracker != null) {
            progressTracker.stop();
        }
        playerView.setPlayer(null);
        if (exoPlayer != null) {
            exoPlayer.c(eventListener);
            exoPlayer.release();
            exoPlayer = null;
        }
    }

    /**
     * Takes effect on the player at once; for example, ON_DUCK sets the volume to 0.3.
     */
    public void setSoundState(SoundState soundState) {
        // A released player has no volume to set.
        if (exoPlayer != null) {
            exoPlayer.setVolume(soundState.getVolume());
        }
    }
}
