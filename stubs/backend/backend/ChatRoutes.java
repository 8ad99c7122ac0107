// Part of the backend stand-in (see Backend.java): the support chat between users and the support account
// (support01@example.com). A "chat" row is {user_id (sender), to, message, files[] stored names, seen 0/1}.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.*;

public class ChatRoutes {
    static void register(Backend b) {
        // Without a query: the signed-in user's chat with support. With user_id and to: one conversation.
        b.route("GET", "/api/v1/cc/index", req -> {
            JsonObject me = req.user();
            boolean conversation = req.query("to") != null;
            int other = other(b, req.query("to")).get("id").getAsInt();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject m : between(b, me.get("id").getAsInt(), other)) {
                JsonObject row = new JsonObject();
                row.add("message", m.get("message"));
                boolean staff = m.get("user_id").getAsInt() == support(b).get("id").getAsInt();
                if (conversation) {
                    row.add("user_id", m.get("user_id"));
                    row.add("file_links", links(b, m));
                } else {
                    row.addProperty("created_by", staff ? "staff" : "user");
                    row.add(staff ? "file_links" : "file_link", links(b, m));
                }
                rows.add(0, row);
            }
            return Backend.ok(b.page(req, rows, 20));
        });
        // Text (message) or images (file[i] from the support dialog, files[i] from a conversation).
        b.route("POST", "/api/v1/cc/store", req -> {
            JsonObject me = req.user();
            String to = req.opt("to");
            if (req.opt("user_id") != null && !req.opt("user_id").equals(me.get("id").getAsString()))
                return Backend.fail("You can only send messages as yourself.");
            JsonObject other = other(b, to);
            if (other == me) return Backend.fail("You can not send a message to yourself.");
            JsonArray files = new JsonArray();
            for (Map.Entry<String, Object[]> f : req.files.entrySet())
                if (f.getKey().startsWith("file")) files.add(b.storeFile((String) f.getValue()[0], (byte[]) f.getValue()[1]));
            String message = req.opt("message") == null ? "" : req.opt("message").trim();
            if (message.isEmpty() && files.size() == 0) return Backend.fail("The message field is required.");
            JsonObject m = new JsonObject();
            m.add("user_id", me.get("id"));
            m.add("to", other.get("id"));
            m.addProperty("message", message);
            m.add("files", files);
            m.addProperty("seen", 0);
            b.insert("chat", m);
            return Backend.ok(null);
        });
        b.route("PUT", "/api/v1/cc/update", req -> {
            JsonObject me = req.user();
            for (JsonObject m : AuthRoutes.filter(b.table("chat"), "to", me.get("id"))) m.addProperty("seen", 1);
            return Backend.ok(null);
        });
        // The signed-in user's conversations ("0": all of them), latest message first.
        b.route("GET", "/api/v1/cc/conversation/{id}", req -> {
            int me = req.user().get("id").getAsInt();
            Map<Integer, JsonObject> last = new LinkedHashMap<>();
            for (JsonObject m : b.table("chat")) {
                int from = m.get("user_id").getAsInt(), to = m.get("to").getAsInt();
                if (from == me || to == me) {
                    last.remove(from == me ? to : from);
                    last.put(from == me ? to : from, m);
                }
            }
            List<JsonObject> rows = new ArrayList<>();
            for (Map.Entry<Integer, JsonObject> e : last.entrySet()) {
                JsonObject row = AuthRoutes.author(b, e.getKey());
                String text = e.getValue().get("message").getAsString();
                row.addProperty("message", text.isEmpty() ? "[image]" : text);
                row.add("created_at", e.getValue().get("created_at"));
                rows.add(0, row);
            }
            return Backend.ok(b.page(req, rows, 20));
        });
    }

    /** The other side of a chat: "to" names a user; none, or "0", is support. */
    static JsonObject other(Backend b, String to) {
        return to == null || to.equals("0") ? support(b) : b.get("users", to);
    }

    static JsonObject support(Backend b) {
        return b.find("users", "email", "support01@example.com");
    }

    static List<JsonObject> between(Backend b, int a, int c) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : b.table("chat")) {
            int from = m.get("user_id").getAsInt(), to = m.get("to").getAsInt();
            if (from == a && to == c || from == c && to == a) out.add(m);
        }
        return out;
    }

    /** Stored images as full URLs, or null for a text message. */
    static JsonElement links(Backend b, JsonObject m) {
        if (m.getAsJsonArray("files").size() == 0) return JsonNull.INSTANCE;
        JsonArray out = new JsonArray();
        for (JsonElement f : m.getAsJsonArray("files")) {
            JsonObject link = new JsonObject();
            link.addProperty("file_link", b.seed.getAsJsonObject("config").get("file_domain").getAsString() + f.getAsString());
            out.add(link);
        }
        return out;
    }
}
