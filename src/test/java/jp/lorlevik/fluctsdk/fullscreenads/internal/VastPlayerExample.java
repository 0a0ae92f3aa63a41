/*
 * Runs VastPlayer twice with one listener, passing 15000 and then 0 to d2_2, and prints every
 * listener callback and the player's final state. The listener starts playback itself once the
 * player reports ready, so show only prepares and then advances the main looper's clock past the
 * end. player is reassigned on each run so that the listener's play call reaches the current
 * player, and each run ends with release.
 */
package jp.lorlevik.fluctsdk.fullscreenads.internal;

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
import java.util.List;
import java.util.Map;

import jp.lorlevik.fluctsdk.shared.vast.ErrorContainer;
import jp.lorlevik.fluctsdk.shared.vast.VastAd;
import jp.lorlevik.fluctsdk.shared.vast.models.VastHasOffsetTracking;

/**
 * Does the fullscreen video screen's part for two ads, one played to its end and one whose media
 * can't play, printing each callback: mvn -q test -Dtest=VastPlayerExample
 */
@RunWith(RobolectricTestRunner.class)
public class VastPlayerExample {
    /**
     * This is set in show before prepare, because vastPlayerBecameReady calls play on it.
     */
    private VastPlayer player;

    private final VastPlayer.Listener listener = new VastPlayer.Listener() {
        public void vastPlayerBecameReady() {
            System.out.println("vastPlayerBecameReady");
            // The example relies on this call to begin playback once the player is ready.
            player.play();
        }
        public void vastPlayerFailedReady(Exception exception) { System.out.println("vastPlayerFailedReady " + exception); }
        public void vastPlayerErrorOccurred(ErrorContainer error, List<String> errorUris) {
            System.out.println("vastPlayerErrorOccurred " + error.code + " " + error.message + " " + errorUris);
        }
        public void vastPlayerReachedProgressOffset(List<String> uris) { System.out.println("vastPlayerReachedProgressOffset " + uris); }
        public void vastPlayerReachedFirstQuartile() { System.out.println("vastPlayerReachedFirstQuartile"); }
        public void vastPlayerReachedMidpoint() { System.out.println("vastPlayerReachedMidpoint"); }
        public void vastPlayerReachedThirdQuartile() { System.out.println("vastPlayerReachedThirdQuartile"); }
        public void vastPlayerReachedComplete() { System.out.println("vastPlayerReachedComplete"); }
        public void vastPlayerStarted() { System.out.println("vastPlayerStarted"); }
        public void vastPlayerEnded() { System.out.println("vastPlayerEnded"); }
    };

    private void show(long durationMs) {
        System.out.println("-- ad of " + durationMs + " ms");
        // One progress offset at 5000 and two timeSpentViewing offsets at 2000 and 10000, so both
        // event names are exercised.
        VastAd ad = new VastAd(List.of("https://ads.example/error?code=[ERRORCODE]"), Map.of(
            "progress", List.of(new VastHasOffsetTracking(5000, "https://ads.example/progress-5s")),
            "timeSpentViewing", List.of(new VastHasOffsetTracking(2000, "https://ads.example/viewed-2s"),
                new VastHasOffsetTracking(10000, "https://ads.example/viewed-10s"))));
        d2_2 exoPlayer = new d2_2(durationMs);
        shadowOf(Looper.getMainLooper()).idle();
        player = new VastPlayer(new PlayerView(RuntimeEnvironment.getApplication()), exoPlayer,
            new Handler(Looper.getMainLooper()), listener, ad);
        player.prepare();
        // The clock is advanced 1000 ms past the value given to d2_2 so that, in the 15000 run,
        // the callbacks at the end are delivered before the state is printed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(durationMs + 1000));
        System.out.println("isEnded() = " + player.isEnded() + ", isReleased() = " + player.isReleased()
            + ", getCurrentTime() = " + player.getCurrentTime());
        // Release comes after printing, so isReleased shows the run's own outcome rather than the
        // effect of this call.
        player.release();
    }

    @Test
    public void run() {
        show(15000);
        show(0);
    }
}
