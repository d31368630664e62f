// Stand-in for the media portal's server, which can't be had here: it computes every answer from
// catalogue.tsv beside it and the request. From the project's root: java stubs/portal/PortalServer.java PORT
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class PortalServer {
    static final int PAGE_SIZE = 3;
    private final List<String[]> rows;
    private final HttpServer server;
    // When the stations' looping schedules began (currentTimeMillis); tests move it.
    public volatile long start = System.currentTimeMillis();

    public PortalServer(int port) throws IOException {
        rows = Files.readAllLines(Path.of("stubs/portal/catalogue.tsv")).stream()
                .filter(line -> !line.startsWith("#")).map(line -> line.split("\t")).collect(Collectors.toList());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() { return server.getAddress().getPort(); }

    public static void main(String[] args) throws IOException {
        System.out.println("Portal stand-in at http://127.0.0.1:" + new PortalServer(Integer.parseInt(args[0])).port());
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(parts[0], URLDecoder.decode(parts.length > 1 ? parts[1] : "", StandardCharsets.UTF_8));
        }
        String path = exchange.getRequestURI().getPath();
        String body = null;
        if (path.equals("/native_media")) body = nativeMedia(query, "http://" + exchange.getRequestHeaders().getFirst("Host"));
        else if (path.equals("/") && "1".equals(query.get("load_more"))) body = loadMore(query);
        else if (path.equals("/radio") || path.equals("/tv")) body = stations(path.substring(1));
        else if (path.matches("/(radio|tv)_status\\.php")) body = status(path.substring(1, path.indexOf('_')), query.get("channel"));
        else if (path.startsWith("/video/")) body = videoPage(path.substring(7));
        byte[] bytes = String.valueOf(body).getBytes(StandardCharsets.UTF_8);
        String type = body != null && body.startsWith("{") ? "application/json" : "text/html";
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private Stream<String[]> rows(String kind) { return rows.stream().filter(row -> row[0].equals(kind)); }

    private String[] find(String kind, String id) { return rows(kind).filter(row -> row[1].equals(id)).findFirst().orElse(null); }

    // The asked page of the videos whose title holds q and that match each filter given, each written
    // by `format` with its id, title, channel name and type; then whether more follow.
    private String[] page(Map<String, String> query, String format, String separator) {
        int page = Integer.parseInt(query.get("page"));
        List<String[]> found = rows("video").filter(row -> row[2].toLowerCase().contains(query.get("q").toLowerCase())
                && matches(row[3], query.get("category")) && matches(row[4], query.get("channel"))
                && matches(row[5], query.get("type"))).collect(Collectors.toList());
        return new String[] {found.stream().skip((page - 1L) * PAGE_SIZE).limit(PAGE_SIZE)
                .map(row -> String.format(format, row[1], row[2], find("channel", row[4])[2], row[5]))
                .collect(Collectors.joining(separator)), String.valueOf(found.size() > page * PAGE_SIZE)};
    }

    private static boolean matches(String value, String wanted) { return wanted == null || wanted.isEmpty() || wanted.equals(value); }

    private String nativeMedia(Map<String, String> query, String host) {
        String[] page = page(query, "{\"title\":\"%2$s\",\"subtitle\":\"%3$s\",\"url\":\"" + host + "/video/%1$s\",\"artwork\":\"" +
                host + "/art/video-%1$s.png\",\"type\":\"%4$s\"}", ",");
        return "{\"items\":[" + page[0] + "],\"has_more\":" + page[1] + ",\"categories\":" + list("category") +
                ",\"channels\":" + list("channel") + "}";
    }

    private String list(String kind) {
        return rows(kind).map(row -> "{\"id\":\"" + row[1] + "\",\"name\":\"" + row[2] + "\"}").collect(Collectors.joining(",", "[", "]"));
    }

    // The legacy endpoint filters by q alone.
    private String loadMore(Map<String, String> query) {
        String[] page = page(Map.of("q", query.get("q"), "page", query.get("page")), "<div class=\"video-card\"><a class=\"thumb\" " +
                "href=\"/video/%1$s\"><img src=\"/art/video-%1$s.png\" alt=\"%2$s\"></a><h3 class=\"video-title\">%2$s</h3>" +
                "<span class=\"video-card-channel\">%3$s</span></div>", "");
        return "{\"html\":\"" + page[0].replace("\"", "\\\"") + "\",\"has_more\":" + page[1] + "}";
    }

    private String stations(String kind) {
        return rows(kind).map(row -> String.format("<button class=\"%s-station\" data-channel=\"%s\" aria-label=\"%s\"%s><img " +
                "src=\"/art/%1$s-%2$s.png\"><strong>%3$s</strong></button>", kind, row[1], row[2], row.length > 3 ? "" : " disabled"))
                .collect(Collectors.joining("", "<html><body>", "</body></html>"));
    }

    // The track airing now: the schedule loops from `start`, each track for its length in seconds.
    private String status(String kind, String channel) {
        String[] row = find(kind, channel);
        if (row == null) return null;
        if (row.length < 4) return "{\"is_live\":false,\"station_name\":\"" + row[2] + "\"}";
        int[] lengths = Arrays.stream(row[3].split(",")).mapToInt(Integer::parseInt).toArray();
        long offset = (System.currentTimeMillis() - start) / 1000 % Arrays.stream(lengths).sum();
        int track = 0;
        while (offset >= lengths[track]) offset -= lengths[track++];
        return String.format("{\"is_live\":true,\"station_name\":\"%s\",\"offset\":%d,\"track\":{\"id\":\"%d\",\"url\":" +
                "\"/media/%s-%s-%3$d.mp3\",\"title\":\"%1$s %3$d\"}}", row[2], offset, track + 1, kind, channel);
    }

    // A private video's player has no source; a preview's source says so.
    private String videoPage(String id) {
        String[] row = find("video", id);
        if (row == null) return null;
        String tag = row[5].equals("audio") ? "audio" : "video";
        String source = row[6].equals("private") ? "" : " src=\"/media/video-" + id + (tag.equals("audio") ? ".mp3" : ".mp4") +
                (row[6].equals("preview") ? "?preview=1" : "") + "\"";
        return "<html><body><" + tag + " id=\"mainVideo\" controls" + source + "></" + tag + "></body></html>";
    }
}
