// Stand-in for media3 (not served here): the player decodes and fetches nothing; it keeps the
// item, position (running while it plays and is ready), playWhenReady and state, and tells its listeners.
package androidx.media3.exoplayer;

import android.content.Context;
import android.os.SystemClock;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ExoPlayer implements Player {
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private MediaItem mediaItem;
    private boolean playWhenReady;
    private int state = STATE_IDLE;
    private long position, since; // the position at SystemClock time `since`

    public static final class Builder {
        public Builder(Context context) { }
        public Builder setMediaSourceFactory(DefaultMediaSourceFactory factory) { return this; }
        public ExoPlayer build() { return new ExoPlayer(); }
    }

    /**
     * Attributes, focus, noisy handling and wake mode are all ignored here.
     */
    public void setAudioAttributes(AudioAttributes audioAttributes, boolean handleAudioFocus) { }
    public void setHandleAudioBecomingNoisy(boolean handleAudioBecomingNoisy) { }
    public void setWakeMode(int wakeMode) { }
    /**
     * Always null here; media3 returns the last playback error.
     */
    public Exception getPlayerError() { return null; }
    public void release() { listeners.clear(); }
    @Override public void addListener(Listener listener) { listeners.add(listener); }
    @Override public boolean getPlayWhenReady() { return playWhenReady; }
    @Override public MediaItem getCurrentMediaItem() { return mediaItem; }
    /**
     * Goes straight to ready; media3 buffers the media first.
     */
    @Override public void prepare() { setState(STATE_READY); }
    @Override public void play() { setPlayWhenReady(true); }
    @Override public void pause() { setPlayWhenReady(false); }

    @Override public void setMediaItem(MediaItem mediaItem, long startPositionMs) {
        this.mediaItem = mediaItem;
        seekTo(startPositionMs);
        setState(STATE_IDLE);
    }

    public void seekTo(long positionMs) {
        position = positionMs;
        since = SystemClock.elapsedRealtime();
    }

    public long getCurrentPosition() {
        return playWhenReady && state == STATE_READY ? position + SystemClock.elapsedRealtime() - since : position;
    }

    private void setPlayWhenReady(boolean playWhenReady) {
        if (playWhenReady == this.playWhenReady) return;
        seekTo(getCurrentPosition());
        this.playWhenReady = playWhenReady;
        for (Listener listener : listeners) listener.onPlayWhenReadyChanged(playWhenReady, 1);
    }

    private void setState(int state) {
        if (state == this.state) return;
        seekTo(getCurrentPosition());
        this.state = state;
        for (Listener listener : listeners) listener.onPlaybackStateChanged(state);
    }
}
