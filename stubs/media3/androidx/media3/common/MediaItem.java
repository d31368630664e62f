// Stand-in for media3 (not served here).
package androidx.media3.common;

import android.net.Uri;

public final class MediaItem {
    public String mediaId = "";
    public LocalConfiguration localConfiguration;
    public MediaMetadata mediaMetadata = new MediaMetadata.Builder().build();

    public static final class LocalConfiguration {
        public Uri uri;
    }

    public static final class Builder {
        private final MediaItem item = new MediaItem();

        public Builder setUri(String uri) {
            item.localConfiguration = new LocalConfiguration();
            item.localConfiguration.uri = Uri.parse(uri);
            return this;
        }

        public Builder setMediaId(String mediaId) { item.mediaId = mediaId; return this; }
        public Builder setMediaMetadata(MediaMetadata mediaMetadata) { item.mediaMetadata = mediaMetadata; return this; }
        /**
         * Returns the builder's one item, which later setters still change; media3 builds a new
         * item.
         */
        public MediaItem build() { return item; }
    }
}
