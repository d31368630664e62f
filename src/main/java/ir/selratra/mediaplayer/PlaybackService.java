/*
 * Background media service that owns one ExoPlayer and one MediaSession and keeps live radio or TV
 * items in step with the site's schedule. Each media item carries extras written by
 * SiteRepository.resolve. refreshLive reads those extras, re-resolves on a worker thread and
 * applies the answer on the main thread. Three things trigger it: a 15-second heartbeat, player
 * events, and connectivity coming back. Its fields are written on the main thread, and the
 * resolving flag keeps at most one request in flight.
 */
package ir.selratra.mediaplayer;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.session.MediaSession;
import androidx.media3.session.MediaSessionService;

import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PlaybackService extends MediaSessionService {
    private ExoPlayer player;
    private MediaSession session;
    private NetworkMonitor network;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Runs the blocking SiteRepository.resolve away from the main thread; it is shut down in
     * onDestroy.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Random for each service instance and sent as the listener parameter of every live status
     * request.
     */
    private final String listener = UUID.randomUUID().toString();
    private boolean destroyed;
    /**
     * True while a resolve is in flight, so repeated triggers do not queue duplicate requests.
     */
    private boolean resolving;
    /**
     * Last known connectivity, so the monitor callback reacts only to a change from offline to
     * online.
     */
    private boolean wasOnline;

    private final Runnable heartbeat = new Runnable() {
        @Override public void run() {
            // Only live items actually resolve. refreshLive(false) keeps the same track unless its
            // id changed, the player has an error, or playback drifted by more than 6 seconds. The
            // task reposts itself whatever the outcome.
            if (player.getPlayWhenReady() && network.online()) refreshLive(false);
            handler.postDelayed(this, 15000L);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Installs the shared cookie manager as the process default before the player is built.
        SiteRepository.initializeNetworking();
        DefaultHttpDataSource.Factory http = new DefaultHttpDataSource.Factory()
                .setUserAgent("SelratraMediaPlayer/1.0")
                .setDefaultRequestProperties(Collections.singletonMap("Referer", SiteRepository.BASE + "/"));
        player = new ExoPlayer.Builder(this)
                .setMediaSourceFactory(new DefaultMediaSourceFactory(new DefaultDataSource.Factory(this, http)))
                .build();
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(C.USAGE_MEDIA).setContentType(C.AUDIO_CONTENT_TYPE_MUSIC).build(), true);
        player.setHandleAudioBecomingNoisy(true);
        player.setWakeMode(C.WAKE_MODE_NETWORK);
        Intent intent = new Intent(this, MainActivity.class);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        session = new MediaSession.Builder(this, player)
                .setSessionActivity(PendingIntent.getActivity(this, 0, intent, flags)).build();
        player.addListener(new Player.Listener() {
            @Override public void onPlaybackStateChanged(int state) {
                // A live track that ended while playback is still wanted forces a reload of
                // whatever is on air now.
                if (state == Player.STATE_ENDED && player.getPlayWhenReady()) refreshLive(true);
            }
            @Override public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                // Null-guarded because this listener is registered before network is assigned.
                if (playWhenReady && network != null && network.online()) refreshLive(false);
            }
        });
        network = new NetworkMonitor(this, () -> {
            boolean online = network.online();
            // Acts only when connectivity returns while playback is wanted. A live item is
            // force-reloaded; for any other item, a player stopped by an error is prepared again.
            if (online && !wasOnline && player.getPlayWhenReady()) {
                boolean refreshing = refreshLive(true);
                if (!refreshing && player.getPlayerError() != null) player.prepare();
            }
            wasOnline = online;
        });
        // Seeds the baseline so the first callback is not mistaken for a reconnect.
        wasOnline = network.online();
        handler.postDelayed(heartbeat, 15000L);
    }

    // Re-resolves the current live radio or TV item; returns false when the current item is not live.
    private boolean refreshLive(boolean replaceIfResolved) {
        MediaItem current = player.getCurrentMediaItem();
        Bundle extras = current == null ? null : current.mediaMetadata.extras;
        if (extras == null) return false;
        String kind = extras.getString("kind", "");
        if (!kind.equals("radio") && !kind.equals("tv")) return false;
        // Returns true so callers treat the live item as handled without starting a second
        // request.
        if (resolving) return true;
        resolving = true;
        // Rebuilds the request from the stored extras: the station becomes the title and the
        // source becomes the channel id.
        LibraryItem request = new LibraryItem(extras.getString("station", "Selratra"), "",
                extras.getString("source", ""), extras.getString("artwork", ""), kind, true);
        worker.execute(() -> {
            // Failures are swallowed; the flag is cleared on the main thread so the next trigger
            // can retry.
            try {
                SiteRepository.Resolved resolved = SiteRepository.resolve(request, listener);
                handler.post(() -> {
                    resolving = false;
                    // Discards the answer if the service ended, the player moved to another item
                    // (reference comparison), or playback was paused in the meantime.
                    if (destroyed || player.getCurrentMediaItem() != current || !player.getPlayWhenReady()) return;
                    // A new track id, a forced replace or a player error reloads the resolved item
                    // at its offset.
                    if (!current.mediaId.equals(resolved.item.mediaId) || replaceIfResolved || player.getPlayerError() != null) {
                        player.setMediaItem(resolved.item, resolved.position);
                        player.prepare();
                    } else if (Math.abs(player.getCurrentPosition() - resolved.position) > 6000L) {
                        player.seekTo(resolved.position);
                    }
                });
            } catch (Exception ignored) { handler.post(() -> resolving = false); }
        });
        // Returned before the worker finishes; callers learn only that a refresh was started.
        return true;
    }

    @Override public MediaSession onGetSession(MediaSession.ControllerInfo controllerInfo) { return session; }

    @Override
    public void onDestroy() {
        // Set first so that queued resolve results are ignored. Then every source of new work is
        // stopped before the session and player are released.
        destroyed = true;
        network.close();
        handler.removeCallbacksAndMessages(null);
        worker.shutdownNow();
        session.release();
        player.release();
        super.onDestroy();
    }
}
