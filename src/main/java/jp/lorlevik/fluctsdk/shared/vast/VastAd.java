/*
 * Holds a VAST ad's error URIs and its offset tracking entries keyed by event name, and answers a
 * lookup for one event without ever returning null.
 */
package jp.lorlevik.fluctsdk.shared.vast;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import jp.lorlevik.fluctsdk.shared.vast.models.VastHasOffsetTracking;

/**
 * A VAST ad: its error URIs and its offset tracking entries by event ("progress",
 * "timeSpentViewing").
 */
public class VastAd {
    @NonNull
    public final List<String> errors;
    @NonNull
    private final Map<String, List<VastHasOffsetTracking>> offsetTrackingEvents;

    public VastAd(@NonNull final List<String> errors,
                  @NonNull final Map<String, List<VastHasOffsetTracking>> offsetTrackingEvents) {
        this.errors = errors;
        // Both collections are stored as given, not copied, so later changes made by the caller
        // show through.
        this.offsetTrackingEvents = offsetTrackingEvents;
    }

    /**
     * The tracking entries of that event, empty when the ad has none.
     */
    @NonNull
    public List<VastHasOffsetTracking> getOffsetTrackingEventUris(@NonNull final String event) {
        final List<VastHasOffsetTracking> entries = offsetTrackingEvents.get(event);
        // A missing key gives the shared immutable empty list, so callers must not add to the
        // result.
        return (entries == null) ? Collections.<VastHasOffsetTracking>emptyList() : entries;
    }
}
