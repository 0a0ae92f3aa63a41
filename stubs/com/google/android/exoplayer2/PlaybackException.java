// Stand-in for the media player library (not served here): a playback error.
package com.google.android.exoplayer2;

public class PlaybackException extends Exception {
    /**
     * Only a message is kept, while the library's playback errors also carry an error code.
     */
    public PlaybackException(String message) {
        super(message);
    }
}
