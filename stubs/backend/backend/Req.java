// Part of the backend stand-in (see Backend.java): one request, its query, form fields, uploaded files and user.
package backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;

public class Req {
    public final String method, path, rawQuery, host, authorization;
    public final Map<String, List<String>> query = new LinkedHashMap<>();
    public final Map<String, List<String>> form = new LinkedHashMap<>();
    /** Uploaded files by field name: {file name, bytes}. */
    public final Map<String, Object[]> files = new LinkedHashMap<>();
    public String[] params = new String[0];
    private final Backend backend;

    Req(Backend backend, HttpExchange ex) throws IOException {
        this.backend = backend;
        method = ex.getRequestMethod();
        java.net.URI uri = ex.getRequestURI(); // "//api/…" parses as an authority: put it back into the path
        String raw = uri.getScheme() == null && uri.getRawAuthority() != null ? "/" + uri.getRawAuthority() + uri.getRawPath() : uri.getRawPath();
        path = raw.replaceAll("/{2,}", "/");
        rawQuery = uri.getRawQuery();
        String h = ex.getRequestHeaders().getFirst("Host");
        host = h == null ? "backend.example" : h.replaceAll(":443$", "");
        authorization = ex.getRequestHeaders().getFirst("Authorization");
        parseQuery(rawQuery, query);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        else if (body.length > 0) parseQuery(new String(body, StandardCharsets.UTF_8), form);
    }

    static void parseQuery(String text, Map<String, List<String>> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq)), v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            into.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s; // the app sends e-mails unencoded in some queries
        }
    }

    private void parseMultipart(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String d = new String(delimiter, StandardCharsets.ISO_8859_1);
        for (String part : all.split(java.util.regex.Pattern.quote(d))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) continue;
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            String name = attr(headers, "name"), fileName = attr(headers, "filename");
            if (name == null) continue;
            byte[] data = content.getBytes(StandardCharsets.ISO_8859_1);
            if (fileName != null) files.put(name, new Object[]{fileName, data});
            else form.computeIfAbsent(name, x -> new ArrayList<>()).add(new String(data, StandardCharsets.UTF_8));
        }
    }

    private static String attr(String headers, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    public String query(String name) { List<String> v = query.get(name); return v == null ? null : v.get(0); }

    public List<String> queryAll(String name) { return query.getOrDefault(name, List.of()); }

    public int intQuery(String name, int fallback) {
        try { return Integer.parseInt(query(name)); } catch (Exception e) { return fallback; }
    }

    /** A form field; a missing one is refused with a message the app shows. */
    public String field(String name) {
        String v = opt(name);
        if (v == null) throw new Backend.Refused("The " + name + " field is required.");
        return v;
    }

    public String opt(String name) { List<String> v = form.get(name); return v == null ? null : v.get(0); }

    /** Fields sent as name[0], name[1] … or name[] repeated. */
    public List<String> fieldList(String name) {
        List<String> out = new ArrayList<>(form.getOrDefault(name + "[]", List.of()));
        for (int i = 0; form.containsKey(name + "[" + i + "]"); i++) out.add(form.get(name + "[" + i + "]").get(0));
        return out;
    }

    /** The signed-in user of the Authorization header ("<type> <token>"); refused without one. */
    public JsonObject user() {
        JsonObject u = userOrNull();
        if (u == null) throw new Backend.Refused("Unauthenticated.");
        return u;
    }

    public JsonObject userOrNull() {
        if (authorization == null) return null;
        String token = authorization.substring(authorization.indexOf(' ') + 1).trim();
        return backend.tokens.get(token);
    }
}
