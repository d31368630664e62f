// Stand-in for media3 (not served here); the player stand-in loads nothing.
package androidx.media3.exoplayer.source;

import androidx.media3.datasource.DefaultDataSource;

public final class DefaultMediaSourceFactory {
    public DefaultMediaSourceFactory(DefaultDataSource.Factory dataSourceFactory) { }
}
