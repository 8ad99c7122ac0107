// Part of the backend stand-in (see Backend.java): follows, notifications, and the mission / experience service
// (no Authorization header there: the form carries the e-mail and the raw access token).
package backend;

import com.google.gson.JsonObject;

import java.util.*;

public class SocialRoutes {
    static void register(Backend b) {
        b.route("GET", "/me/follow/index", req -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject f : AuthRoutes.filter(b.table("follows"), "user_id", req.user().get("id"))) {
                JsonObject row = new JsonObject();
                row.add("follow_id", f.get("follow_id"));
                row.add("follow", AuthRoutes.author(b, f.get("follow_id").getAsInt()));
                rows.add(row);
            }
            return Backend.ok(b.page(req, rows, 20));
        });
        b.route("GET", "/api/v1/user/follow/list", req -> {
            req.user();
            String search = req.query("test_search") == null ? "" : req.query("test_search").toLowerCase(Locale.ROOT);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject f : AuthRoutes.filter(b.table("follows"), "follow_id", b.get("users", req.query("user_id")).get("id"))) {
                JsonObject follower = AuthRoutes.author(b, f.get("user_id").getAsInt());
                if (!follower.get("display_name").getAsString().toLowerCase(Locale.ROOT).contains(search)) continue;
                JsonObject row = new JsonObject();
                row.add("user_id", f.get("user_id"));
                row.add("user", follower);
                rows.add(row);
            }
            return Backend.ok(b.page(req, rows, 20));
        });
        b.route("POST", "/me/follow", req -> {
            JsonObject me = req.user();
            JsonObject other = b.get("users", req.field("follow_id"));
            if (other == me) return Backend.fail("You can not follow yourself.");
            List<JsonObject> mine = AuthRoutes.filter(b.table("follows"), "user_id", me.get("id"));
            for (JsonObject f : mine) if (f.get("follow_id").getAsInt() == other.get("id").getAsInt()) return Backend.fail("You already follow this user.");
            JsonObject config = b.seed.getAsJsonObject("config");
            if (mine.size() >= config.get("limit_of_follow").getAsInt()) {
                int cost = config.get("gold_of_each_follower").getAsInt();
                if (me.get("point_total").getAsInt() < cost) return Backend.fail("You need " + cost + " gold to follow more users.");
                WalletRoutes.gold(b, me, -cost, "Follow " + other.get("display_name").getAsString(), "follow");
            }
            JsonObject f = new JsonObject();
            f.add("user_id", me.get("id"));
            f.add("follow_id", other.get("id"));
            b.insert("follows", f);
            return Backend.ok(null);
        });
        b.route("POST", "/me/un-follow", req -> {
            JsonObject me = req.user();
            String followId = req.field("follow_id");
            for (JsonObject f : AuthRoutes.filter(b.table("follows"), "user_id", me.get("id")))
                if (f.get("follow_id").getAsString().equals(followId)) {
                    b.table("follows").remove(f);
                    return Backend.ok(null);
                }
            return Backend.fail("You do not follow this user.");
        });
        b.route("GET", "/me/notify/new", req -> {
            List<JsonObject> rows = AuthRoutes.filter(b.table("notifications"), "user_id", req.user().get("id"));
            Collections.reverse(rows);
            return Backend.ok(b.page(req, rows, 20));
        });
        b.route("POST", "/me/notify/mark-read", req -> {
            String id = req.opt("notify_id");
            boolean found = false;
            for (JsonObject n : AuthRoutes.filter(b.table("notifications"), "user_id", req.user().get("id")))
                if (id == null || n.get("_id").getAsString().equals(id)) {
                    n.addProperty("status", 1);
                    found = true;
                }
            return found || id == null ? Backend.ok(null) : Backend.fail("Notification not found.");
        });
        // type 1 first daily test, 2 daily share view, 3 daily comment: each counts once a day.
        b.route("POST", "/api/v1/mission", req -> {
            JsonObject u = expUser(b, req);
            if (u == null) return message("Invalid token.");
            String today = Backend.now().substring(0, 10), type = req.field("type");
            for (JsonObject m : AuthRoutes.filter(b.table("missions"), "user_id", u.get("id")))
                if (m.get("type").getAsString().equals(type) && m.get("date").getAsString().equals(today))
                    return message("Mission already completed today.");
            JsonObject m = new JsonObject();
            m.add("user_id", u.get("id"));
            m.addProperty("type", type);
            m.addProperty("date", today);
            b.insert("missions", m);
            return message("Mission completed.");
        });
        // Experience: a test earns a point for each 10 s answered (at least 1), watching a share 2, a comment 1.
        b.route("POST", "/api/v1/exp", req -> {
            JsonObject u = expUser(b, req);
            if (u == null) return message("Invalid token.");
            int action = Integer.parseInt(req.field("action")), exp;
            if (action >= 11 && action <= 15) exp = Math.max(1, (req.opt("duration") == null ? 0 : (int) Double.parseDouble(req.opt("duration"))) / 10);
            else if (action >= 21 && action <= 25) exp = 2;
            else if (action == 31) exp = 1;
            else return message("Unknown action.");
            int total = (u.has("exp") ? u.get("exp").getAsInt() : 0) + exp;
            u.addProperty("exp", total);
            return message("+" + exp + " experience (" + total + " in all).");
        });
    }

    /** The user whose e-mail and raw access token the form carries, or null. */
    static JsonObject expUser(Backend b, Req req) {
        JsonObject u = b.tokens.get(req.field("token"));
        return u != null && u.get("email").getAsString().equalsIgnoreCase(req.field("email")) ? u : null;
    }

    static JsonObject message(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("message", text);
        return o;
    }
}
