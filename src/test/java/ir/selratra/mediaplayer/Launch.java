package ir.selratra.mediaplayer;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import portal.PortalServer;

// The start, as Android does it (see README); its helpers do the host's part for the tests too.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    /**
     * Static, so every caller shares one server; portal() starts it at most once.
     */
    private static PortalServer portal;

    @Test public void start() throws Exception {
        service();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(activity);
        System.out.println(screen(activity));
        View screen = activity.getWindow().getDecorView();
        // Native graphics mode lets draw produce real pixels at the decor view's laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    // The count line, the titles listed and the message, a line each.
    static String screen(MainActivity activity) {
        GridView items = activity.findViewById(R.id.items);
        String text = ((TextView) activity.findViewById(R.id.count)).getText() + "\n";
        // For example: "3 مورد", then one title per line, then the message.
        for (int index = 0; index < items.getCount(); index++) text += ((LibraryItem) items.getItemAtPosition(index)).title + "\n";
        return text + ((TextView) activity.findViewById(R.id.message)).getText();
    }

    // Starts the portal stand-in once; call it before SiteRepository loads and reads the property.
    static PortalServer portal() throws Exception {
        if (portal == null) {
            // Port 0 lets the system pick a free port, and port() reads it back for the base URL.
            portal = new PortalServer(0);
            System.setProperty("selratra.base", "http://127.0.0.1:" + portal.port());
        }
        return portal;
    }

    /**
     * Replaces the active network's capabilities with exactly those given;
     * network(NET_CAPABILITY_INTERNET) alone gives a network that isn't validated.
     */
    static void network(int... capabilities) {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities given = ShadowNetworkCapabilities.newInstance();
        for (int capability : capabilities) shadowOf(given).addCapability(capability);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), given);
    }

    static void online() { network(NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED); }

    // Registers the binder for bindService.
    static PlaybackService service() {
        online();
        PlaybackService service = Robolectric.buildService(PlaybackService.class).create().get();
        // Lets the MediaController stub's bindService receive this service's SessionBinder, so the
        // controller future can complete.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(service, PlaybackService.class), service.onBind(new Intent()));
        return service;
    }

    static Object field(Object owner, String name) throws Exception {
        // Looks only at fields declared on the owner's own class, not its superclasses; "worker"
        // and "player" are found this way.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    // Runs what the main looper and the owners' workers have queued, till all are quiet.
    static void settle(Object... owners) throws Exception {
        // A looper task can queue worker work that posts back to the looper, as in load, then
        // fetch, then showPage; three rounds cover chains that deep. An empty task's get() returns
        // only after everything queued before it on the single-thread worker has run.
        for (int round = 0; round < 3; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Object owner : owners) ((ExecutorService) field(owner, "worker")).submit(() -> { }).get();
        }
        // Runs whatever the last worker round posted.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
