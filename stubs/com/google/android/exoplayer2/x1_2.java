// Stand-in for the media player library (not served here): the player type, its listener and the
// types the listener's methods take.
package com.google.android.exoplayer2;

public interface x1_2 {
    /**
     * Every method here is abstract, so an implementer must override them all. In the library
     * these listener methods have empty default bodies.
     */
    interface d_2 {
        void onEvents(x1_2 player, c_2 events);

        void onIsLoadingChanged(boolean isLoading);

        void onAvailableCommandsChanged(b_2 availableCommands);

        /** playbackState: 1 idle, 2 buffering, 3 ready, 4 ended. */
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason);

        void onIsPlayingChanged(boolean isPlaying);

        void onRepeatModeChanged(int repeatMode);

        void onShuffleModeEnabledChanged(boolean shuffleModeEnabled);

        void onPlayerErrorChanged(PlaybackException error);

        void onPlayerError(PlaybackException error);

        void onPositionDiscontinuity(e_2 oldPosition, e_2 newPosition, int reason);

        void onTimelineChanged(i2_2 timeline, int reason);
    }

    /** The commands a player offers. */
    final class b_2 {
    }

    /** A set of player events. */
    final class c_2 {
    }

    /** A playback position. */
    final class e_2 {
    }
}
