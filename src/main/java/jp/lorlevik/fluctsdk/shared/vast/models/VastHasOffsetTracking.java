/*
 * Immutable value pairing a tracking URI with the playback offset at which it becomes due.
 */
package jp.lorlevik.fluctsdk.shared.vast.models;

import androidx.annotation.NonNull;

/**
 * A tracking URI to call once playback reaches the offset, in milliseconds.
 */
public class VastHasOffsetTracking {
    public final long offset;
    @NonNull
    public final String uri;

    public VastHasOffsetTracking(final long offset, @NonNull final String uri) {
        this.offset = offset;
        this.uri = uri;
    }
}
