// Stand-in for the media player library (not served here): the media timeline.
package com.google.android.exoplayer2;

/**
 * This class holds nothing, unlike the library's timeline.
 */
public final class i2_2 {
}
