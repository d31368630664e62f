// Stand-in for media3 (not served here).
package androidx.media3.common;

/**
 * Declares only a few of media3's Player methods.
 */
public interface Player {
    int STATE_IDLE = 1, STATE_READY = 3, STATE_ENDED = 4;

    interface Listener {
        default void onPlaybackStateChanged(int playbackState) { }
        default void onPlayWhenReadyChanged(boolean playWhenReady, int reason) { }
    }

    void addListener(Listener listener);
    void setMediaItem(MediaItem mediaItem, long startPositionMs);
    void prepare();
    void play();
    void pause();
    boolean getPlayWhenReady();
    MediaItem getCurrentMediaItem();
}
