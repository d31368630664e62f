/*
 * Immutable record for one browsable or playable entry: display text, a source string, artwork
 * location, a kind tag and availability, plus an optional media type and folder. The six-argument
 * constructor passes empty strings for media type and folder.
 */
package ir.selratra.mediaplayer;

public final class LibraryItem {
    public final String title;
    public final String subtitle;
    public final String uri;
    public final String artwork;
    /**
     * SiteRepository.resolve compares this tag with "site", "radio" and "tv" to choose how the
     * item becomes playable.
     */
    public final String kind;
    public final boolean available;
    public final String mediaType;
    public final String folder;

    public LibraryItem(String title, String subtitle, String uri, String artwork, String kind, boolean available) {
        this(title, subtitle, uri, artwork, kind, available, "", "");
    }

    public LibraryItem(String title, String subtitle, String uri, String artwork, String kind, boolean available,
                String mediaType, String folder) {
        this.title = title;
        this.subtitle = subtitle;
        this.uri = uri;
        this.artwork = artwork;
        this.kind = kind;
        this.available = available;
        this.mediaType = mediaType;
        this.folder = folder;
    }
}
