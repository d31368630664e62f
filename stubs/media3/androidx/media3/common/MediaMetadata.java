// Stand-in for media3 (not served here).
package androidx.media3.common;

import android.net.Uri;
import android.os.Bundle;

public final class MediaMetadata {
    public CharSequence title;
    public Bundle extras;

    public static final class Builder {
        private final MediaMetadata metadata = new MediaMetadata();

        public Builder setTitle(CharSequence title) { metadata.title = title; return this; }
        /**
         * Artist and artwork are dropped here; media3 keeps both.
         */
        public Builder setArtist(CharSequence artist) { return this; }
        public Builder setArtworkUri(Uri artworkUri) { return this; }
        public Builder setExtras(Bundle extras) { metadata.extras = extras; return this; }
        public MediaMetadata build() { return metadata; }
    }
}
