// Stand-in for media3 (not served here): holds the player that its controllers reach.
package androidx.media3.session;

import android.app.PendingIntent;
import android.content.Context;

import androidx.media3.common.Player;

public final class MediaSession {
    final Player player;

    private MediaSession(Player player) { this.player = player; }

    /**
     * Does nothing here; media3 frees the session.
     */
    public void release() { }

    public static final class ControllerInfo { }

    public static final class Builder {
        private final Player player;

        public Builder(Context context, Player player) { this.player = player; }
        public Builder setSessionActivity(PendingIntent activity) { return this; }
        public MediaSession build() { return new MediaSession(player); }
    }
}
