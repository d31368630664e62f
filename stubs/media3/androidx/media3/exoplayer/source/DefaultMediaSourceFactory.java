// Stand-in for media3 (not served here).
package androidx.media3.exoplayer.source;

import androidx.media3.datasource.DefaultDataSource;

public final class DefaultMediaSourceFactory {
    public DefaultMediaSourceFactory(DefaultDataSource.Factory dataSourceFactory) { }
}
