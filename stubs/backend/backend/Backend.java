// Stand-in for the app's backend REST API (not available here): a small working server on 127.0.0.1:443 (TLS, any
// host name, "//" in paths collapsed) that keeps users, tokens, tests, orders, shares, comments, follows,
// notifications, coins and gift codes in memory, seeded from seed.json beside this file. The routes live in the
// *Routes classes of this package; api-inventory.md (shared) lists what the app calls.
package backend;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import javax.net.ssl.*;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.*;

public class Backend {
    public static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static Backend running;

    /** What a route gives back: JSON (wrapped or not), a file, or a page. */
    public interface Route { Object handle(Req req) throws Exception; }

    private final List<Object[]> routes = new ArrayList<>(); // {method, Pattern, Route}
    public final Map<String, List<JsonObject>> tables = new HashMap<>();
    public final Map<String, byte[]> files = new HashMap<>();
    public final Map<String, JsonObject> tokens = new HashMap<>();
    public JsonObject seed;
    private final AtomicInteger ids = new AtomicInteger(1000);
    public String base = "https://backend.example";
    private HttpsServer server;

    /** Starts the stand-in once for this process (tests and the start command share it). */
    public static synchronized Backend start() throws Exception {
        if (running == null) {
            Backend b = new Backend();
            b.load();
            b.listen(Integer.getInteger("backend.port", 443));
            running = b;
        }
        return running;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("backend stand-in listening on 127.0.0.1:" + Integer.getInteger("backend.port", 443));
    }

    void load() throws IOException {
        seed = JsonParser.parseString(readSeed()).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("tables").entrySet()) {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement row : e.getValue().getAsJsonArray()) rows.add(row.getAsJsonObject());
            tables.put(e.getKey(), rows);
        }
        Media.makeSeedFiles(this);
        AuthRoutes.register(this);
        ConfigRoutes.register(this);
        TestRoutes.register(this);
        HomeworkRoutes.register(this);
        OrderRoutes.register(this);
        WalletRoutes.register(this);
        ShareRoutes.register(this);
        SocialRoutes.register(this);
        ChatRoutes.register(this);
    }

    private static String readSeed() throws IOException {
        try (InputStream in = Backend.class.getResourceAsStream("seed.json")) {
            if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        return Files.readString(Paths.get("stubs/backend/backend/seed.json"));
    }

    void listen(int port) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("backend.keystore", "target/backend/keystore.p12"))) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(System.getProperty("backend.address", "127.0.0.1"), port), 64);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; }));
        server.start();
    }

    // ---- routing ----
    public void route(String method, String path, Route route) {
        String regex = path.replace(".", "\\.").replaceAll("\\{[^/]+\\}", "([^/]+)");
        routes.add(new Object[]{method, Pattern.compile(regex), route});
    }

    private void serve(HttpExchange ex) throws IOException {
        byte[] body;
        String type = "application/json";
        try {
            Req req = new Req(this, ex);
            Object out = dispatch(req);
            if (out instanceof byte[]) {
                body = (byte[]) out;
                type = Media.type(req.path + "?" + req.rawQuery);
            } else if (out instanceof String) {
                body = ((String) out).getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else {
                body = GSON.toJson((JsonElement) out).getBytes(StandardCharsets.UTF_8);
            }
        } catch (NotFound e) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            body = GSON.toJson(fail(String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
        ex.close();
    }

    /** One request at a time, as the store's tables are plain lists that a route may change. */
    synchronized Object dispatch(Req req) throws Exception {
        JsonElement maintenance = seed.getAsJsonObject("config").get("maintenance"); // a service under maintenance answers 503
        if (maintenance != null && maintenance.getAsInt() == 1) {
            JsonObject down = fail("The service is under maintenance.");
            down.addProperty("error_code", 503);
            return down;
        }
        for (Object[] r : routes) {
            if (!r[0].equals(req.method)) continue;
            Matcher m = ((Pattern) r[1]).matcher(req.path);
            if (!m.matches()) continue;
            req.params = new String[m.groupCount()];
            for (int i = 0; i < req.params.length; i++) req.params[i] = URLDecoder.decode(m.group(i + 1), StandardCharsets.UTF_8);
            try {
                return ((Route) r[2]).handle(req);
            } catch (Refused e) {
                return fail(e.getMessage());
            }
        }
        throw new NotFound();
    }

    static class NotFound extends RuntimeException {}

    /** A refusal that the app shows as `messages`. */
    public static class Refused extends RuntimeException {
        public Refused(String message) { super(message); }
    }

    // ---- envelope ----
    public static JsonObject ok(Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.add("data", GSON.toJsonTree(data));
        return o;
    }

    public static JsonObject fail(String messages) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "error");
        o.addProperty("messages", messages);
        return o;
    }

    /** Laravel-style page of rows: data.data[], total, absolute next_page_url (null at the end). */
    public JsonObject page(Req req, List<? extends JsonElement> rows, int perPage) {
        // The page has only data, current_page, per_page, total and next_page_url, fewer keys than
        // Laravel's length-aware paginator, which also gives last_page, prev_page_url, from, to
        // and path. Unlike Laravel's default, the next link keeps the request's other query
        // parameters. For example, 45 rows at 20 a page with page=3 give rows 40 to 44 and a null
        // next_page_url.
        int pageNo = Math.max(1, req.intQuery("page", 1));
        int from = Math.min(rows.size(), (pageNo - 1) * perPage), to = Math.min(rows.size(), from + perPage);
        JsonArray data = new JsonArray();
        for (JsonElement e : rows.subList(from, to)) data.add(e);
        JsonObject p = new JsonObject();
        p.add("data", data);
        p.addProperty("current_page", pageNo);
        p.addProperty("per_page", perPage);
        p.addProperty("total", rows.size());
        String next = null;
        if (to < rows.size()) {
            String q = req.rawQuery == null ? "" : req.rawQuery.replaceAll("(^|&)page=\\d+", "");
            next = "https://" + req.host + req.path + "?" + (q.isEmpty() || q.startsWith("&") ? q.replaceFirst("^&", "") : q)
                    + (q.replaceFirst("^&", "").isEmpty() ? "" : "&") + "page=" + (pageNo + 1);
        }
        p.addProperty("next_page_url", next);
        return p;
    }

    // ---- store ----
    public List<JsonObject> table(String name) { return tables.computeIfAbsent(name, k -> new ArrayList<>()); }

    public synchronized int nextId() { return ids.incrementAndGet(); }

    public JsonObject find(String table, String key, Object value) {
        for (JsonObject row : table(table)) {
            JsonElement v = row.get(key);
            if (v != null && !v.isJsonNull() && v.getAsString().equals(String.valueOf(value))) return row;
        }
        return null;
    }

    public JsonObject get(String table, Object id) {
        JsonObject row = find(table, "id", id);
        if (row == null) throw new Refused("Not found.");
        return row;
    }

    public JsonObject insert(String table, JsonObject row) {
        if (!row.has("id")) row.addProperty("id", nextId());
        if (!row.has("created_at")) row.addProperty("created_at", now());
        table(table).add(row);
        return row;
    }

    public static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    /** A notification for a user, as the list and the redirect read it. */
    public void notify(JsonObject user, String message, JsonObject payLoad) {
        JsonObject n = new JsonObject();
        n.addProperty("_id", String.valueOf(nextId()));
        n.addProperty("user_id", user.get("id").getAsInt());
        n.addProperty("message", message);
        n.add("pay_load", payLoad);
        n.addProperty("status", 0);
        insert("notifications", n);
    }

    /** Files are served by GET /file?filename=NAME; a stored name is unique. */
    public String storeFile(String name, byte[] data) {
        String stored = nextId() + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(stored, data);
        return stored;
    }
}
