// Stand-in for media3 (not served here).
package androidx.media3.common;

public final class C {
    public static final int USAGE_MEDIA = 1, AUDIO_CONTENT_TYPE_MUSIC = 2, WAKE_MODE_NETWORK = 2;
}
