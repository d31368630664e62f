/*
 * Watches connectivity and reports each change by running a plain Runnable on the main thread,
 * while online() reads the current state on demand. The constructor registers one callback, and
 * each of its three events posts the runnable through a main-looper Handler. close() sets a flag
 * so runs that are already queued are dropped, unregisters the callback and clears pending posts.
 */
package ir.selratra.mediaplayer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

public final class NetworkMonitor implements AutoCloseable {
    private final ConnectivityManager manager;
    private final Runnable changed;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean closed;
    private final ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
        @Override public void onAvailable(Network network) { notifyChange(); }
        @Override public void onLost(Network network) { notifyChange(); }
        @Override public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) { notifyChange(); }
    };

    public NetworkMonitor(Context context, Runnable changed) {
        manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.changed = changed;
        // API 24 and later follow the system default network; older versions watch any network
        // with the internet capability.
        if (Build.VERSION.SDK_INT >= 24) manager.registerDefaultNetworkCallback(callback);
        else manager.registerNetworkCallback(new NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(), callback);
    }

    private void notifyChange() {
        handler.post(() -> {
            // Checked when the post runs, because a change posted before close() may still be
            // waiting in the queue.
            if (!closed) changed.run();
        });
    }

    public boolean online() {
        Network active = manager.getActiveNetwork();
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(active);
        // Online means the active network both offers internet and has been validated by the
        // system; missing capabilities give false.
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    }

    @Override public void close() {
        closed = true;
        manager.unregisterNetworkCallback(callback);
        handler.removeCallbacksAndMessages(null);
    }
}
