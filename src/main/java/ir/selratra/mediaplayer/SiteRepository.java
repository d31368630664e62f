/*
 * Static client for the media site. Every request goes through one Jsoup builder that shares a
 * cookie store, user agent, referrer, timeout and body cap. The listing calls turn JSON endpoints
 * or scraped HTML into LibraryItem lists wrapped in Page, and channels scrapes station buttons.
 * resolve turns a LibraryItem into a playable MediaItem plus a start offset. It scrapes the page
 * for site items and queries a live status endpoint for radio and TV. Calls block on the network
 * and throw on HTTP, parse or missing-field errors; PlaybackService calls resolve on a worker
 * thread.
 */
package ir.selratra.mediaplayer;

import android.net.Uri;
import android.os.Bundle;

import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public final class SiteRepository {
    /**
     * Can be overridden through the selratra.base system property; every URL and referrer is built
     * from it.
     */
    public static final String BASE = System.getProperty("selratra.base", "https://media-portal.example");
    /**
     * Accepts cookies only from the server that set them. It is shared by Jsoup requests and by
     * anything that consults the default CookieHandler after initializeNetworking.
     */
    private static final CookieManager COOKIES = new CookieManager(null, CookiePolicy.ACCEPT_ORIGINAL_SERVER);

    /**
     * Process-wide; PlaybackService calls it at the start of onCreate.
     */
    public static void initializeNetworking() { CookieHandler.setDefault(COOKIES); }

    /**
     * Responses over 4 MiB are truncated, and each request has a 30-second timeout.
     */
    private static Connection request(String url) {
        return Jsoup.connect(url)
                .userAgent("SelratraMediaPlayer/1.0 Android")
                .cookieStore(COOKIES.getCookieStore())
                .referrer(BASE + "/")
                .timeout(30000)
                .maxBodySize(4 * 1024 * 1024);
    }

    /**
     * One page of results. categories and channels hold id and name pairs and are filled only by
     * the filtered videos call.
     */
    public static final class Page {
        public final List<LibraryItem> items;
        public final boolean more;
        public final List<String[]> categories = new ArrayList<>();
        public final List<String[]> channels = new ArrayList<>();
        Page(List<LibraryItem> items, boolean more) { this.items = items; this.more = more; }
    }

    /**
     * Unfiltered search, with empty category, channel and type.
     */
    public static Page videos(String query, int page) throws Exception {
        return videos(query, page, "", "", "");
    }

    public static Page videos(String query, int page, String category, String channel, String type) throws Exception {
        // Every text parameter is URL-encoded and the page number is sent as given. For example,
        // page 2 with query "a b" yields ?page=2&q=a+b&category=&channel=&type=.
        String url = BASE + "/native_media?page=" + page + "&q=" + URLEncoder.encode(query, "UTF-8") +
                "&category=" + URLEncoder.encode(category, "UTF-8") +
                "&channel=" + URLEncoder.encode(channel, "UTF-8") +
                "&type=" + URLEncoder.encode(type, "UTF-8");
        // ignoreContentType lets Jsoup accept the JSON body. A missing items, categories or
        // channels array, or a missing row field, throws JSONException.
        JSONObject json = new JSONObject(request(url).ignoreContentType(true).execute().body());
        List<LibraryItem> items = new ArrayList<>();
        JSONArray values = json.getJSONArray("items");
        for (int index = 0; index < values.length(); index++) {
            JSONObject row = values.getJSONObject(index);
            // Kind "site" makes resolve scrape the url later, and the folder stays empty.
            items.add(new LibraryItem(row.getString("title"), row.getString("subtitle"),
                    row.getString("url"), row.getString("artwork"), "site", true,
                    row.getString("type"), ""));
        }
        // An absent has_more counts as false.
        Page result = new Page(items, json.optBoolean("has_more"));
        // One loop serves both lists; the list name selects which Page list receives the pairs.
        for (String listName : new String[] {"categories", "channels"}) {
            JSONArray source = json.getJSONArray(listName);
            for (int index = 0; index < source.length(); index++) {
                JSONObject row = source.getJSONObject(index);
                (listName.equals("categories") ? result.categories : result.channels)
                        .add(new String[] { row.getString("id"), row.getString("name") });
            }
        }
        return result;
    }

    /**
     * This endpoint returns rendered card HTML inside JSON, so its items have no media type or
     * folder.
     */
    public static Page legacyVideos(String query, int page) throws Exception {
        String url = BASE + "/?load_more=1&page=" + page + "&q=" + URLEncoder.encode(query, "UTF-8");
        JSONObject json = new JSONObject(request(url).ignoreContentType(true).execute().body());
        // BASE + "/" is the base URI, so absUrl turns relative href and src values into absolute
        // URLs.
        Document document = Jsoup.parse(json.getString("html"), BASE + "/");
        List<LibraryItem> items = new ArrayList<>();
        for (Element card : document.select(".video-card")) {
            Element link = card.selectFirst("a.thumb");
            // Cards without a thumbnail link are skipped because that link is the only playable
            // source.
            if (link == null) continue;
            // The title falls back to the image alt text and then to the link text; a missing
            // channel shows "Selratra".
            Element title = card.selectFirst(".video-title, h3, h2");
            Element image = card.selectFirst("a.thumb > img");
            Element channel = card.selectFirst(".video-card-channel");
            items.add(new LibraryItem(title != null ? title.text() :
                    (image != null ? image.attr("alt") : link.text()),
                    channel == null ? "Selratra" : channel.text(), link.absUrl("href"),
                    image == null ? "" : image.absUrl("src"), "site", true));
        }
        return new Page(items, json.optBoolean("has_more"));
    }

    /**
     * type names both the page path and the station class: "radio" reads BASE/radio and selects
     * .radio-station[data-channel].
     */
    public static List<LibraryItem> channels(String type) throws Exception {
        Document document = request(BASE + "/" + type).get();
        List<LibraryItem> result = new ArrayList<>();
        for (Element button : document.select("." + type + "-station[data-channel]")) {
            Element name = button.selectFirst("strong");
            Element image = button.selectFirst("img");
            // A disabled button is still listed, but it is marked unavailable and gets the other
            // subtitle. Its data-channel id becomes the uri that resolve sends to the status
            // endpoint.
            boolean open = !button.hasAttr("disabled");
            result.add(new LibraryItem(name == null ? button.attr("aria-label") : name.text(),
                    open ? "پخش زنده" : "فعلاً برنامه‌ای پخش نمی‌شود", button.attr("data-channel"),
                    image == null ? "" : image.absUrl("src"), type, open));
        }
        return result;
    }

    /**
     * A playable item plus its start position in milliseconds, which is zero except for live
     * tracks.
     */
    public static final class Resolved {
        public final MediaItem item;
        public final long position;
        Resolved(MediaItem item, long position) { this.item = item; this.position = position; }
    }

    /**
     * Site pages are scraped for the main player source; radio and TV ask for the current track
     * and its offset. Extras keep the original kind, source, station and artwork so the item can be
     * resolved again later.
     */
    public static Resolved resolve(LibraryItem item, String listener) throws Exception {
        String uri = item.uri;
        String title = item.title;
        String subtitle = item.subtitle;
        // These defaults stand for any kind other than site, radio or tv: such items play their
        // own uri under their own title.
        String id = item.uri;
        long position = 0;
        Bundle extras = new Bundle();
        extras.putString("kind", item.kind);
        extras.putString("source", item.uri);
        extras.putString("station", item.title);
        extras.putString("artwork", item.artwork);
        if (item.kind.equals("site")) {
            Document document = request(item.uri).get();
            Element player = document.selectFirst("video#mainVideo, audio#mainVideo");
            // The page must contain a video or audio element with id mainVideo and a non-empty
            // src; otherwise an IOException is thrown.
            if (player == null || player.attr("src").isEmpty())
                throw new IOException("این ویدیو قابل پخش عمومی نیست یا نیاز به ورود و خرید دارد.");
            uri = player.absUrl("src");
            // A preview query parameter on the source adds a suffix to the title.
            if (Uri.parse(uri).getQueryParameter("preview") != null) title += " (پیش‌نمایش)";
        } else if (item.kind.equals("radio") || item.kind.equals("tv")) {
            String url = BASE + "/" + item.kind + "_status.php?channel=" +
                    URLEncoder.encode(item.uri, "UTF-8") + "&listener=" + listener;
            JSONObject status = new JSONObject(request(url).ignoreContentType(true).execute().body());
            if (!status.optBoolean("is_live"))
                throw new IOException("این کانال فعلاً برنامه‌ای ندارد.");
            JSONObject track = status.getJSONObject("track");
            // The track URL may be relative, so it is resolved against the site root.
            uri = URI.create(BASE + "/").resolve(track.getString("url")).toString();
            // The id includes the track id, so a new track on the same channel gets a new mediaId,
            // which makes PlaybackService reload. Example: radio:news:42.
            id = item.kind + ":" + item.uri + ":" + track.getString("id");
            title = track.optString("title", item.title);
            subtitle = status.optString("station_name", item.title);
            // offset is in seconds: 75 becomes 75000 ms, and a missing offset gives 0.
            position = status.optLong("offset") * 1000L;
        }
        MediaMetadata.Builder metadata = new MediaMetadata.Builder().setTitle(title).setArtist(subtitle).setExtras(extras);
        // Artwork always comes from the input item, never from the track.
        if (!item.artwork.isEmpty()) metadata.setArtworkUri(Uri.parse(item.artwork));
        return new Resolved(new MediaItem.Builder().setUri(uri).setMediaId(id)
                .setMediaMetadata(metadata.build()).build(), position);
    }
}
