// Stand-in for media3 (not served here).
package androidx.media3.datasource;

import java.util.Map;

public final class DefaultHttpDataSource {
    public static final class Factory {
        /**
         * Both settings are ignored here, unlike media3.
         */
        public Factory setUserAgent(String userAgent) { return this; }
        public Factory setDefaultRequestProperties(Map<String, String> properties) { return this; }
    }
}
