// Stand-in for media3 (not served here): bound to the service, it calls the session's player.
package androidx.media3.session;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

public final class MediaController {
    private final Context context;
    private final ServiceConnection connection;
    private final Player player;

    private MediaController(Context context, ServiceConnection connection, Player player) {
        this.context = context;
        this.connection = connection;
        this.player = player;
    }

    public static final class Builder {
        private final Context context;
        private final SessionToken token;

        public Builder(Context context, SessionToken token) { this.context = context; this.token = token; }

        public ListenableFuture<MediaController> buildAsync() {
            SettableFuture<MediaController> future = SettableFuture.create();
            context.bindService(new Intent(MediaSessionService.SERVICE_INTERFACE).setComponent(token.service), new ServiceConnection() {
                @Override public void onServiceConnected(ComponentName name, IBinder binder) {
                    future.set(new MediaController(context, this, ((MediaSessionService.SessionBinder) binder).session.player));
                }
                @Override public void onServiceDisconnected(ComponentName name) { }
            }, Context.BIND_AUTO_CREATE);
            return future;
        }
    }

    public void addListener(Player.Listener listener) { player.addListener(listener); }
    public void setMediaItem(MediaItem mediaItem, long startPositionMs) { player.setMediaItem(mediaItem, startPositionMs); }
    public void prepare() { player.prepare(); }
    public void play() { player.play(); }
    public void pause() { player.pause(); }
    public boolean getPlayWhenReady() { return player.getPlayWhenReady(); }
    public MediaItem getCurrentMediaItem() { return player.getCurrentMediaItem(); }

    /**
     * Only unbinds; listeners stay on the session's player, while media3's release stops the
     * controller's callbacks.
     */
    public void release() { context.unbindService(connection); }
}
