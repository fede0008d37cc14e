/*
 * Stand-in for the wallpaper server behind wallpapers_ios.php and wallpapers_ios_newest.php, which
 * can't be had here. It holds the catalogue in catalogue.tsv beside it, builds both JSON documents
 * from it and serves the image and thumbnail files that the documents name.
 * Alone: java stubs/wallpaper-server/WallpaperServer.java [port] [catalogue folder]
 * The app keeps its URLs; the JVM's http.proxyHost and http.proxyPort point it here.
 */
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

public class WallpaperServer {
    /** How many wallpapers the newest document holds. */
    static final int NEWEST = 9;

    record Wallpaper(String category, String name, String author, String date, String file) {
        String json(String base) {
            return "{\"author\":" + quote(author) + ",\"url\":" + quote(base + "/images/" + file)
                    + ",\"name\":" + quote(name) + ",\"thumb_url\":" + quote(base + "/thumbs/" + file) + "}";
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path dir = Paths.get(args.length > 1 ? args[1] : "stubs/wallpaper-server");
        System.out.println("Wallpaper server on port " + start(port, dir).getAddress().getPort());
    }

    /** Starts the server on the loopback address; port 0 takes a free one. */
    public static HttpServer start(int port, Path dir) throws IOException {
        List<Wallpaper> catalogue = new ArrayList<>();
        Map<String, Path> files = new HashMap<>();
        for (String line : Files.readAllLines(dir.resolve("catalogue.tsv"))) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\t");
            catalogue.add(new Wallpaper(f[0], f[1], f[2], f[3], f[4]));
            files.put("/images/" + f[4], dir.resolve("images").resolve(f[4]));
            files.put("/thumbs/" + f[4], dir.resolve("thumbs").resolve(f[4]));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try (exchange) {
                String path = exchange.getRequestURI().getPath();
                String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
                Path file = files.get(path);
                byte[] body;
                if (path.equals("/wallpapers_ios.php")) {
                    body = categories(catalogue, base).getBytes(StandardCharsets.UTF_8);
                    exchange.getResponseHeaders().set("Content-Type", "application/json");
                } else if (path.equals("/wallpapers_ios_newest.php")) {
                    body = newest(catalogue, base).getBytes(StandardCharsets.UTF_8);
                    exchange.getResponseHeaders().set("Content-Type", "application/json");
                } else if (file != null && Files.isRegularFile(file)) {
                    body = Files.readAllBytes(file);
                    exchange.getResponseHeaders().set("Content-Type", "image/png");
                } else {
                    exchange.sendResponseHeaders(404, -1);
                    return;
                }
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
        });
        server.start();
        return server;
    }

    /** {"wallpapers":[{"category":…,"catg_wallpapers":[…]}…]}, categories in catalogue order. */
    static String categories(List<Wallpaper> catalogue, String base) {
        Map<String, StringJoiner> byCategory = new LinkedHashMap<>();
        for (Wallpaper w : catalogue) {
            byCategory.computeIfAbsent(w.category(), c -> new StringJoiner(",")).add(w.json(base));
        }
        StringJoiner out = new StringJoiner(",", "{\"wallpapers\":[", "]}");
        byCategory.forEach((category, items) ->
                out.add("{\"category\":" + quote(category) + ",\"catg_wallpapers\":[" + items + "]}"));
        return out.toString();
    }

    /** The NEWEST most recently added wallpapers, oldest first: the app reverses them. */
    static String newest(List<Wallpaper> catalogue, String base) {
        List<Wallpaper> sorted = new ArrayList<>(catalogue);
        sorted.sort(Comparator.comparing(Wallpaper::date));
        StringJoiner out = new StringJoiner(",", "{\"wallpapers\":[", "]}");
        sorted.subList(Math.max(0, sorted.size() - NEWEST), sorted.size()).forEach(w -> out.add(w.json(base)));
        return out.toString();
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
