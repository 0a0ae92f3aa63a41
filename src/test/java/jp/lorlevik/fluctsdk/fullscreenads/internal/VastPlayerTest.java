/*
 * Robolectric tests of VastPlayer that advance the main looper's clock by hand. Each test builds
 * players over a d2_2 and one shared PlayerView, records each listener callback as a short string
 * in events, and compares the whole sequence. bind attaches an ad with a timeSpentViewing offset
 * at 1000 and a progress offset at 3000, so with 4000 passed to d2_2 the expected callbacks
 * interleave offsets with quartiles.
 */
package jp.lorlevik.fluctsdk.fullscreenads.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.d2_2;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.lorlevik.fluctsdk.shared.vast.ErrorContainer;
import jp.lorlevik.fluctsdk.shared.vast.VastAd;
import jp.lorlevik.fluctsdk.shared.vast.models.VastHasOffsetTracking;

@RunWith(RobolectricTestRunner.class)
public class VastPlayerTest {
    private static final List<String> ERROR_URIS = List.of("https://ads.example/error");
    private final List<String> events = new ArrayList<>();
    /**
     * This view is shared by every player a test builds, so the view checks see whichever player
     * was bound last.
     */
    private final PlayerView playerView = new PlayerView(RuntimeEnvironment.getApplication());

    private final VastPlayer.Listener listener = new VastPlayer.Listener() {
        public void vastPlayerBecameReady() { events.add("ready"); }
        public void vastPlayerFailedReady(Exception exception) { events.add("failedReady " + exception.getMessage()); }
        public void vastPlayerErrorOccurred(ErrorContainer error, List<String> errorUris) {
            events.add("error " + error.code + " " + errorUris);
        }
        public void vastPlayerReachedProgressOffset(List<String> uris) { events.add("offset " + uris); }
        public void vastPlayerReachedFirstQuartile() { events.add("firstQuartile"); }
        public void vastPlayerReachedMidpoint() { events.add("midpoint"); }
        public void vastPlayerReachedThirdQuartile() { events.add("thirdQuartile"); }
        public void vastPlayerReachedComplete() { events.add("complete"); }
        public void vastPlayerStarted() { events.add("started"); }
        public void vastPlayerEnded() { events.add("ended"); }
    };

    /** A player of a media of that duration, loaded, bound to an ad with offsets at 1 s and 3 s. */
    private VastPlayer bind(d2_2 exoPlayer) {
        idleFor(0);
        VastAd ad = new VastAd(ERROR_URIS, Map.of(
            "progress", List.of(new VastHasOffsetTracking(3000, "https://ads.example/3s")),
            "timeSpentViewing", List.of(new VastHasOffsetTracking(1000, "https://ads.example/1s"))));
        return new VastPlayer(playerView, exoPlayer, new Handler(Looper.getMainLooper()), listener, ad);
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void adPlayedToTheEndReportsEachEventInOrderAndEndsOnce() {
        VastPlayer player = bind(new d2_2(4000));
        player.prepare();
        player.play();
        // 10000 ms is well past the end, which shows that ended is reported once and that nothing
        // repeats after completion.
        idleFor(10000);

        // Each offset is expected just ahead of the quartile at the same moment: 1000 before
        // firstQuartile and 3000 before thirdQuartile.
        assertEquals(List.of("ready", "started", "offset [https://ads.example/1s]", "firstQuartile",
            "midpoint", "offset [https://ads.example/3s]", "thirdQuartile", "complete", "ended"), events);
        assertTrue(player.isEnded());
        assertEquals(4000, player.getCurrentTime());
    }

    @Test
    public void pauseFreezesTrackingAndPlayGoesOnWithoutRepeats() {
        VastPlayer player = bind(new d2_2(4000));
        player.prepare();
        player.play();
        // 1500 ms falls between the 1000 offset and the 2000 midpoint, so the pause splits the
        // event list.
        idleFor(1500);
        player.pause();
        long pausedAt = player.getCurrentTime();
        int reported = events.size();
        idleFor(5000);

        // Both the position and the event count must stay unchanged over 5000 ms of looper time
        // while paused.
        assertEquals(pausedAt, player.getCurrentTime());
        assertEquals(reported, events.size());
        player.play();
        idleFor(5000);
        // After resuming, the list matches the uninterrupted run, so nothing from before the pause
        // is reported again.
        assertEquals(List.of("ready", "started", "offset [https://ads.example/1s]", "firstQuartile",
            "midpoint", "offset [https://ads.example/3s]", "thirdQuartile", "complete", "ended"), events);
    }

    @Test
    public void playerErrorReleasesThePlayerAndReportsTheAdsErrorUris() {
        // The error callback is expected to carry the ad's error URIs, with no started or quartile
        // event before it.
        VastPlayer player = bind(new d2_2(0));
        player.prepare();
        player.play();
        idleFor(1000);
        // Neither a sound change nor a second prepare after the error is expected to add a
        // callback.
        player.setSoundState(VastPlayer.SoundState.OFF);
        player.prepare();

        assertTrue(player.isReleased());
        // Release is expected to detach the player from the shared view.
        assertNull(playerView.getPlayer());
        assertEquals(List.of("ready", "error VAST_ERROR_GENERAL_LINEAR_ERROR " + ERROR_URIS), events);
    }

    @Test
    public void prepareIsRefusedForAStartedLoadingOrAdvancedPlayerAndNotifiesReadyOnce() {
        d2_2 started = new d2_2(4000);
        VastPlayer player = bind(started);
        // Setting play-when-ready before prepare makes prepare refuse this player as started.
        started.setPlayWhenReady(true);
        player.prepare();

        // This player is built without bind, so the looper is not idled first, and prepare is
        // expected to be refused as uncompleted.
        VastPlayer loading = new VastPlayer(playerView, new d2_2(4000),
            new Handler(Looper.getMainLooper()), listener, new VastAd(ERROR_URIS, Map.of()));
        loading.prepare();

        d2_2 advanced = new d2_2(4000);
        player = bind(advanced);
        advanced.setPlayWhenReady(true);
        // Playing for 500 ms and then pausing still counts as started, so prepare is refused the
        // same way.
        idleFor(500);
        advanced.setPlayWhenReady(false);
        player.prepare();

        player = bind(new d2_2(4000));
        player.prepare();
        // A repeated prepare is expected to add no second ready event.
        player.prepare();

        assertEquals(List.of("failedReady Started player instance not allowed",
            "failedReady Uncompleted player instance not allowed",
            "failedReady Started player instance not allowed", "ready"), events);
    }

    @Test
    public void newPlayerIsShownAtFullVolumeAndEachSoundStateSetsItsVolume() {
        d2_2 exoPlayer = new d2_2(4000);
        // 0.5 is set before bind to show that binding resets the volume to 1.
        exoPlayer.setVolume(0.5f);
        VastPlayer player = bind(exoPlayer);
        assertSame(exoPlayer, playerView.getPlayer());
        assertEquals(1f, exoPlayer.getVolume(), 0f);

        player.setSoundState(VastPlayer.SoundState.OFF);
        assertEquals(0f, exoPlayer.getVolume(), 0f);
        player.setSoundState(VastPlayer.SoundState.ON_DUCK);
        // ON_DUCK is expected to give exactly 0.3, since the comparison allows zero tolerance.
        assertEquals(0.3f, exoPlayer.getVolume(), 0f);
        player.setSoundState(VastPlayer.SoundState.ON_FULL);
        assertEquals(1f, exoPlayer.getVolume(), 0f);
    }

    @Test
    public void releasedPlayerIgnoresPlayAndPauseAndIsAtZero() {
        d2_2 exoPlayer = new d2_2(4000);
        VastPlayer player = bind(exoPlayer);
        player.prepare();
        player.release();
        player.play();
        idleFor(1000);
        // Play and pause after release are expected to do nothing: the d2_2 never gets
        // play-when-ready, and no started event follows.
        player.pause();

        assertTrue(player.isReleased());
        assertFalse(exoPlayer.getPlayWhenReady());
        assertEquals(0, player.getCurrentTime());
        assertEquals(List.of("ready"), events);
    }
}
