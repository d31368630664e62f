// Stand-in for media3 (not served here).
package androidx.media3.datasource;

import android.content.Context;

public final class DefaultDataSource {
    public static final class Factory {
        public Factory(Context context, DefaultHttpDataSource.Factory upstream) { }
    }
}
