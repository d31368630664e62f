package ir.selratra.mediaplayer;

import static android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET;
import static android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkMonitorTest {
    @Test public void onlineNeedsInternetAndValidatedAndChangesReachTheMainLooperTillClosed() {
        AtomicInteger changes = new AtomicInteger();
        NetworkMonitor monitor = new NetworkMonitor(RuntimeEnvironment.getApplication(), changes::incrementAndGet);
        shadowOf(Looper.getMainLooper()).idle();
        changes.set(0);
        Launch.network(NET_CAPABILITY_INTERNET);
        assertFalse(monitor.online());
        Launch.network(NET_CAPABILITY_VALIDATED);
        assertFalse(monitor.online());
        Launch.online();
        assertTrue(monitor.online());
        assertEquals(0, changes.get());
        shadowOf(Looper.getMainLooper()).idle();
        int reached = changes.get();
        assertTrue(reached > 0);
        Launch.online();
        monitor.close();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(reached, changes.get());
    }
}
