// Stand-in for media3 (not served here): its binder hands its session to a MediaController.
package androidx.media3.session;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public abstract class MediaSessionService extends Service {
    public static final String SERVICE_INTERFACE = "androidx.media3.session.MediaSessionService";

    public abstract MediaSession onGetSession(MediaSession.ControllerInfo controllerInfo);

    /**
     * Gets the session at bind with a blank ControllerInfo; media3 asks per connecting controller.
     */
    @Override public IBinder onBind(Intent intent) { return new SessionBinder(onGetSession(new MediaSession.ControllerInfo())); }

    static final class SessionBinder extends Binder {
        final MediaSession session;

        SessionBinder(MediaSession session) { this.session = session; }
    }
}
