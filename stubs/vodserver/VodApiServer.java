package vodserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stands in for the CR VOD API server, the catalogue service the app reads (cr_api_host, cr_host
 * and update_url point here). A small HTTP server on 127.0.0.1:18080; every answer is computed
 * from the request and the catalogue file catalog.txt beside this file (its format is at its top).
 *
 * Requests (GET) and answers (JSON in UTF-8 unless said otherwise):
 * <pre>
 * /api/category
 *     {"data":[{"id":1,"name":"电影","children":[{"id":11,"name":"动作片"},…]},…]}
 * /api/tag
 *     {"category":[{"id":1,"name":"电影"},…],"area":[{"name":"大陆","en":"Mainland China"},…],
 *      "language":[{"name":"国语","en":"Mandarin"},…]}
 * /api/list?category=&amp;letter=&amp;title=&amp;area=&amp;language=&amp;year=&amp;page=&amp;number=
 *     category: a kind id, the movies of that kind or of its secondary kinds; letter: the start
 *     of the pinyin initials of the title; title: a part of the title; area, language: a name;
 *     year: a year. A filter that is empty or missing matches every movie. page counts from 1
 *     (default 1); number is the movies a page (default 144, at most max_number of the catalogue).
 *     Movies come in catalogue order, the most popular first.
 *     {"total":30,"page":1,"number":24,"data":[{"id":1001,"title":"雷霆行动","img":"/poster/1001.png",
 *      "kind":11,"area":"大陆","language":"国语","year":2019,"episodes":1},…]}
 * /api/detail?id=&lt;movie id&gt;
 *     {"data":{"id","title","kind","area","language","year","duration" (minutes an episode),
 *      "director","actor","content","img","urls":["/media/1001/1.mp4",…]}}
 * /update.json
 *     {"versionCode":2,"versionName":"1.1","url":"http://&lt;host&gt;&lt;package path&gt;","content":"…"}
 * the package path of the update: the package (application/vnd.android.package-archive)
 * /poster/&lt;movie id&gt;.png: the movie's poster (image/png)
 * /media/&lt;movie id&gt;/&lt;episode, from 1&gt;.mp4: the media file, text/plain, one line "duration_ms=&lt;n&gt;"
 * </pre>
 * Anything else, an unknown movie or a missing episode answers 404.
 */
public class VodApiServer {

    public static final int PORT = 18080;

    public static HttpServer server;

    public static int maxNumber = 144;
    /** versionCode, versionName, package path, description. */
    public static String[] update;
    /** Records as split from the file, the type first. */
    public static List<String[]> kinds = new ArrayList<>();
    public static List<String[]> areas = new ArrayList<>();
    public static List<String[]> languages = new ArrayList<>();
    public static List<String[]> movies = new ArrayList<>();
    public static List<byte[]> posters = new ArrayList<>();

    /**
     * Starts the server unless it runs already. The catalogue is stubs/vodserver/catalog.txt under
     * the working directory (the project's). While another process holds the port, it waits for it
     * (3 minutes at most).
     */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            load(new File("stubs/vodserver/catalog.txt"));
            for (int i = 0; server == null; i++) {
                try {
                    server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
                } catch (BindException e) {
                    if (i == 360) {
                        throw e;
                    }
                    Thread.sleep(500);
                }
            }
            server.createContext("/", VodApiServer::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread thread = new Thread(r, "vod-api");
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void load(File catalog) throws IOException {
        for (String line : Files.readAllLines(catalog.toPath(), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|");
            switch (f[0]) {
                case "max_number": maxNumber = Integer.parseInt(f[1]); break;
                case "update": update = Arrays.copyOfRange(f, 1, f.length); break;
                case "kind": kinds.add(f); break;
                case "area": areas.add(f); break;
                case "language": languages.add(f); break;
                case "movie": movies.add(f); break;
                default: throw new IOException("unknown record: " + line);
            }
        }
        File[] files = new File(catalog.getParentFile(), "posters").listFiles();
        Arrays.sort(files);
        for (File file : files) {
            posters.add(Files.readAllBytes(file.toPath()));
        }
    }

    public static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String[] parts = path.split("/");
            if (path.equals("/api/category")) {
                send(exchange, 200, "application/json; charset=utf-8", category());
            } else if (path.equals("/api/tag")) {
                send(exchange, 200, "application/json; charset=utf-8", tag());
            } else if (path.equals("/api/list")) {
                send(exchange, 200, "application/json; charset=utf-8", list(query));
            } else if (path.equals("/api/detail") && movie(query.get("id")) != null) {
                send(exchange, 200, "application/json; charset=utf-8", detail(movie(query.get("id"))));
            } else if (path.equals("/update.json")) {
                String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + update[2];
                send(exchange, 200, "application/json; charset=utf-8", "{\"versionCode\":" + update[0]
                        + ",\"versionName\":" + quote(update[1]) + ",\"url\":" + quote(url)
                        + ",\"content\":" + quote(update[3]) + "}");
            } else if (path.equals(update[2])) {
                send(exchange, 200, "application/vnd.android.package-archive",
                        ("CR VOD " + update[1] + " versionCode " + update[0] + "\n").getBytes(StandardCharsets.UTF_8));
            } else if (parts.length == 3 && parts[1].equals("poster") && movie(parts[2].replace(".png", "")) != null) {
                String[] movie = movie(parts[2].replace(".png", ""));
                send(exchange, 200, "image/png", posters.get(Integer.parseInt(movie[1]) % posters.size()));
            } else if (parts.length == 4 && parts[1].equals("media") && movie(parts[2]) != null
                    && episodeOf(parts[3]) >= 1 && episodeOf(parts[3]) <= Integer.parseInt(movie(parts[2])[8])) {
                long durationMs = Long.parseLong(movie(parts[2])[9]) * 1000;
                send(exchange, 200, "text/plain; charset=utf-8", "duration_ms=" + durationMs + "\n");
            } else {
                send(exchange, 404, "text/plain; charset=utf-8", "not found\n");
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain; charset=utf-8", e + "\n");
        }
    }

    public static String category() {
        StringBuilder json = new StringBuilder("{\"data\":[");
        for (String[] primary : kinds) {
            if (!primary[2].equals("0")) {
                continue;
            }
            json.append(json.charAt(json.length() - 1) == '[' ? "" : ",")
                    .append("{\"id\":").append(primary[1]).append(",\"name\":").append(quote(primary[3])).append(",\"children\":[");
            String sep = "";
            for (String[] child : kinds) {
                if (child[2].equals(primary[1])) {
                    json.append(sep).append("{\"id\":").append(child[1]).append(",\"name\":").append(quote(child[3])).append("}");
                    sep = ",";
                }
            }
            json.append("]}");
        }
        return json.append("]}").toString();
    }

    public static String tag() {
        StringBuilder json = new StringBuilder("{\"category\":[");
        String sep = "";
        for (String[] kind : kinds) {
            if (kind[2].equals("0")) {
                json.append(sep).append("{\"id\":").append(kind[1]).append(",\"name\":").append(quote(kind[3])).append("}");
                sep = ",";
            }
        }
        json.append("],\"area\":").append(names(areas)).append(",\"language\":").append(names(languages));
        return json.append("}").toString();
    }

    public static String names(List<String[]> records) {
        StringBuilder json = new StringBuilder("[");
        for (String[] r : records) {
            json.append(json.length() > 1 ? "," : "").append("{\"name\":").append(quote(r[1])).append(",\"en\":").append(quote(r[2])).append("}");
        }
        return json.append("]").toString();
    }

    public static String list(Map<String, String> query) {
        String category = query.getOrDefault("category", "");
        String letter = query.getOrDefault("letter", "").toLowerCase(Locale.ROOT);
        String title = query.getOrDefault("title", "").toLowerCase(Locale.ROOT);
        List<String[]> found = new ArrayList<>();
        for (String[] m : movies) {
            if ((category.isEmpty() || category.equals(m[2]) || category.equals(parentOf(m[2])))
                    && m[4].startsWith(letter) && m[3].toLowerCase(Locale.ROOT).contains(title)
                    && matches(query, "area", m[5]) && matches(query, "language", m[6]) && matches(query, "year", m[7])) {
                found.add(m);
            }
        }
        int page = Integer.parseInt(query.getOrDefault("page", "1"));
        int number = Math.min(maxNumber, Integer.parseInt(query.getOrDefault("number", "144")));
        StringBuilder json = new StringBuilder("{\"total\":").append(found.size()).append(",\"page\":").append(page)
                .append(",\"number\":").append(number).append(",\"data\":[");
        for (int i = (page - 1) * number; i < Math.min(found.size(), page * number); i++) {
            String[] m = found.get(i);
            json.append(i == (page - 1) * number ? "" : ",").append("{\"id\":").append(m[1])
                    .append(",\"title\":").append(quote(m[3])).append(",\"img\":").append(quote("/poster/" + m[1] + ".png"))
                    .append(",\"kind\":").append(m[2]).append(",\"area\":").append(quote(m[5]))
                    .append(",\"language\":").append(quote(m[6])).append(",\"year\":").append(m[7])
                    .append(",\"episodes\":").append(m[8]).append("}");
        }
        return json.append("]}").toString();
    }

    public static String detail(String[] m) {
        StringBuilder urls = new StringBuilder();
        for (int i = 1; i <= Integer.parseInt(m[8]); i++) {
            urls.append(i == 1 ? "" : ",").append(quote("/media/" + m[1] + "/" + i + ".mp4"));
        }
        return "{\"data\":{\"id\":" + m[1] + ",\"title\":" + quote(m[3]) + ",\"kind\":" + m[2]
                + ",\"area\":" + quote(m[5]) + ",\"language\":" + quote(m[6]) + ",\"year\":" + m[7]
                + ",\"duration\":" + (Integer.parseInt(m[9]) + 59) / 60 + ",\"director\":" + quote(m[10])
                + ",\"actor\":" + quote(m[11]) + ",\"content\":" + quote(m[12])
                + ",\"img\":" + quote("/poster/" + m[1] + ".png") + ",\"urls\":[" + urls + "]}}";
    }

    public static boolean matches(Map<String, String> query, String key, String value) {
        String wanted = query.getOrDefault(key, "");
        return wanted.isEmpty() || wanted.equals(value);
    }

    public static String parentOf(String kindId) {
        for (String[] kind : kinds) {
            if (kind[1].equals(kindId)) {
                return kind[2];
            }
        }
        return null;
    }

    public static String[] movie(String id) {
        for (String[] m : movies) {
            if (m[1].equals(id)) {
                return m;
            }
        }
        return null;
    }

    /** The episode number of a media file name "<n>.mp4", or -1. */
    public static int episodeOf(String name) {
        return name.matches("\\d+\\.mp4") ? Integer.parseInt(name.substring(0, name.length() - 4)) : -1;
    }

    public static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    public static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        send(exchange, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
