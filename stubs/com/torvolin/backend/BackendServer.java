// Stand-in for the app's backend server (https://backend.example, not available): the /api/v2/ endpoints and the
// template files, answered from the data in stubs/backend (System property backend.data) on 127.0.0.1.
package com.torvolin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {
    private static final String API = "/api/v2/";
    private static final int BATCH = 6;
    private static final String[] LINKS = {"video_url", "video_webm_url", "thumbnail_url", "zip_url", "json_file_url"};

    private final File dataDir = new File(System.getProperty("backend.data", "stubs/backend"));
    private final List<JsonObject> categories = new ArrayList<>();
    private final List<JsonObject> templates = new ArrayList<>();
    private final Map<String, Integer> createdCounts = new ConcurrentHashMap<>();
    private final HttpServer server;

    private BackendServer(int port) throws IOException {
        JsonObject data;
        try (Reader reader = Files.newBufferedReader(new File(dataDir, "templates.json").toPath())) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        data.getAsJsonArray("categories").forEach(c -> categories.add(c.getAsJsonObject()));
        for (JsonElement t : data.getAsJsonArray("templates")) {
            templates.add(t.getAsJsonObject());
            createdCounts.put(id(t.getAsJsonObject()), t.getAsJsonObject().get("created").getAsInt());
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(API, this::api);
        server.createContext("/", this::file);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "backend");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    /** Port 0 takes a free port. */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend serving " + backend.dataDir.getAbsolutePath() + " at " + backend.url() + API);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public int createdCount(String templateId) {
        return createdCounts.getOrDefault(templateId, 0);
    }

    private void api(HttpExchange exchange) throws IOException {
        JsonObject answer = new JsonObject();
        try {
            JsonElement data = answer(exchange.getRequestURI().getPath().substring(API.length()), params(exchange));
            answer.addProperty("status", "true");
            answer.addProperty("message", "OK");
            answer.add("data", data);
        } catch (IllegalArgumentException e) {
            answer.addProperty("status", "false");
            answer.addProperty("message", e.getMessage());
        }
        send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(UTF_8));
    }

    private JsonElement answer(String endpoint, Map<String, String> params) {
        switch (endpoint) {
            case "get-categories-with-templates": {
                JsonArray list = new JsonArray();
                for (JsonObject category : categories) {
                    JsonObject item = category.deepCopy();
                    item.addProperty("image_url", link(category.get("image_url").getAsString()));
                    item.add("templates", answer(inCategory(id(category))));
                    list.add(item);
                }
                return list;
            }
            case "get-cat-templates": {
                String categoryId = need(params, "cat_id");
                if (categories.stream().noneMatch(c -> id(c).equals(categoryId))) {
                    throw new IllegalArgumentException("Unknown category " + categoryId);
                }
                List<JsonObject> list = inCategory(categoryId);
                sort(list, need(params, "sort_by"));
                List<String> loadedIds = Arrays.asList(params.getOrDefault("loaded_ids", "").split(","));
                list.removeIf(t -> loadedIds.contains(id(t)));
                return templatesData(list.subList(0, Math.min(BATCH, list.size())));
            }
            case "search-templates": {
                String text = need(params, "string").toLowerCase(Locale.ROOT);
                int page = Integer.parseInt(need(params, "page"));
                if (page < 1) throw new IllegalArgumentException("Page starts at 1");
                List<JsonObject> found = templates.stream()
                        .filter(t -> t.get("title").getAsString().toLowerCase(Locale.ROOT).contains(text))
                        .collect(Collectors.toList());
                int from = Math.min(found.size(), (page - 1) * BATCH);
                return templatesData(found.subList(from, Math.min(found.size(), from + BATCH)));
            }
            case "get-favorite-templates": {
                List<JsonObject> list = new ArrayList<>();
                for (String id : need(params, "ids").split(",")) {
                    templates.stream().filter(t -> id(t).equals(id)).forEach(list::add);
                }
                return templatesData(list);
            }
            case "increment-created-count": {
                String id = need(params, "template_id");
                if (!createdCounts.containsKey(id)) throw new IllegalArgumentException("Unknown template " + id);
                JsonObject data = new JsonObject();
                data.addProperty("created", createdCounts.merge(id, 1, Integer::sum));
                return data;
            }
            default:
                throw new IllegalArgumentException("Unknown endpoint " + endpoint);
        }
    }

    private List<JsonObject> inCategory(String categoryId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject template : templates) {
            for (JsonElement category : template.getAsJsonArray("categories")) {
                if (id(category.getAsJsonObject()).equals(categoryId)) list.add(template);
            }
        }
        return list;
    }

    private void sort(List<JsonObject> list, String sortBy) {
        Comparator<JsonObject> createdAt = Comparator.comparing(t -> t.get("created_at").getAsString());
        switch (sortBy) {
            case "random": Collections.shuffle(list); break;
            case "popular": list.sort(Comparator.comparing((JsonObject t) -> createdCounts.get(id(t))).reversed()); break;
            case "newest": list.sort(createdAt.reversed()); break;
            case "oldest": list.sort(createdAt); break;
            default: throw new IllegalArgumentException("Unknown sort_by " + sortBy);
        }
    }

    private JsonObject templatesData(List<JsonObject> list) {
        JsonObject data = new JsonObject();
        data.add("templates", answer(list));
        return data;
    }

    /** The templates as the app reads them: links to this server, the current created count. */
    private JsonArray answer(List<JsonObject> list) {
        JsonArray array = new JsonArray();
        for (JsonObject template : list) {
            JsonObject item = template.deepCopy();
            for (String key : LINKS) item.addProperty(key, link(template.get(key).getAsString()));
            item.addProperty("created", createdCounts.get(id(template)));
            array.add(item);
        }
        return array;
    }

    private String link(String path) {
        return path.isEmpty() ? "" : url() + "/" + path;
    }

    private static String id(JsonObject object) {
        return object.get("id").getAsString();
    }

    private static String need(Map<String, String> params, String name) {
        String value = params.get(name);
        if (value == null) throw new IllegalArgumentException("Missing parameter " + name);
        return value;
    }

    /** Form fields of the body (application/x-www-form-urlencoded) and of the query. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
        Map<String, String> params = new HashMap<>();
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
        return params;
    }

    /** A data file, or "templates/<zip name>.zip": the template folder zipped, the folder as its top entry. */
    private void file(HttpExchange exchange) throws IOException {
        String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), UTF_8).substring(1);
        File file = new File(dataDir, path);
        File folder = new File(dataDir, path.replaceAll("\\.zip$", ""));
        boolean inside = file.getCanonicalPath().startsWith(dataDir.getCanonicalPath() + File.separator);
        if (inside && file.isFile()) {
            String type = URLConnection.guessContentTypeFromName(path);
            send(exchange, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
        } else if (inside && path.endsWith(".zip") && folder.isDirectory()) {
            send(exchange, 200, "application/zip", zip(folder.toPath()));
        } else {
            send(exchange, 404, "text/plain", ("Not found: " + path).getBytes(UTF_8));
        }
    }

    private static byte[] zip(Path folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> files = Files.walk(folder)) {
            for (Path file : (Iterable<Path>) files.sorted()::iterator) {
                String name = folder.getParent().relativize(file).toString().replace(File.separatorChar, '/');
                zip.putNextEntry(new ZipEntry(Files.isDirectory(file) ? name + "/" : name));
                if (!Files.isDirectory(file)) Files.copy(file, zip);
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** Sends the body with its Content-Length. */
    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        } catch (IOException e) {
            // The app's template download opens the zip once only for its Content-Length, and closes it unread.
        }
    }
}
