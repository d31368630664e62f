/*
 * Checks that PlaybackService keeps a live radio item in step with the portal's looping schedule.
 * after() moves the schedule's origin, advances the looper clock, and reports the player's item
 * and position. The stub player's position runs with that clock while it plays. The tests step
 * through in-sync, drifting, paused, unvalidated and back-online cases, then check that onDestroy
 * unregisters the network callback.
 */
package ir.selratra.mediaplayer;

import static android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.media3.exoplayer.ExoPlayer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaybackServiceTest {
    private PlaybackService service;
    private ExoPlayer player;

    // Moves the portal's schedule to `aired` seconds in, lets `seconds` pass and tells what plays.
    private String after(long aired, long seconds) throws Exception {
        Launch.portal().start = System.currentTimeMillis() - aired * 1000;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        Launch.settle(service);
        return player.getCurrentMediaItem().mediaId + " at " + player.getCurrentPosition();
    }

    // Radio One loops tracks of 30, 40 and 50 s. The network is online only once validated.
    @Test public void liveRadioFollowsTheSchedule() throws Exception {
        // Ten seconds into the schedule, which the portal reports as track 1 at 10 s.
        Launch.portal().start = System.currentTimeMillis() - 10_000;
        service = Launch.service();
        player = (ExoPlayer) Launch.field(service, "player");
        SiteRepository.Resolved live = SiteRepository.resolve(SiteRepository.channels("radio").get(0), "test");
        player.setMediaItem(live.item, live.position);
        player.prepare();
        player.play();
        // At 35 s the portal is 5 s into track 2 (35 − 30).
        assertEquals("radio:1:2 at 5000", after(35, 15));
        // The portal reports 24 s (54 − 30) while the player is at 20 s.
        assertEquals("radio:1:2 at 20000", after(54, 15)); // 4 s apart: it plays on
        assertEquals("radio:1:2 at 28000", after(58, 15)); // 7 s apart: it seeks
        player.pause();
        // A paused stub player's clock stops, so it holds 28 s.
        assertEquals("radio:1:2 at 28000", after(75, 15));
        // Internet without validation counts as offline.
        Launch.network(NET_CAPABILITY_INTERNET);
        player.play();
        // The player runs on from 28 s to 28 + 15 = 43 s, with no resync to the portal.
        assertEquals("radio:1:2 at 43000", after(90, 15)); // offline
        Launch.online();
        // At 70 s, 70 − 30 − 40 = 0, so the portal reports track 3 from its start.
        assertEquals("radio:1:3 at 0", after(70, 0));
        service.onDestroy();
        assertTrue(shadowOf(service.getSystemService(ConnectivityManager.class)).getNetworkCallbacks().isEmpty());
    }
}
