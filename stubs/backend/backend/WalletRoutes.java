// Part of the backend stand-in (see Backend.java): diamonds (usd) and gold (point_total), their histories, in-app
// purchase orders (checked against the purchases this stand-in knows in place of Google Play), premium, free-gold
// events, gift codes, invite codes and the payment-failure survey.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.*;

public class WalletRoutes {
    static final Map<String, Integer> VIP_DAYS = Map.of("com.icorrect.vip_month", 30, "com.icorrect.vip_year", 365);

    static void register(Backend b) {
        b.route("GET", "/api/v1/google-iap/list-package", req -> {
            JsonObject u = req.user();
            JsonArray packet = new JsonArray(), first = new JsonArray();
            for (JsonObject p : b.table("usd_packs")) (p.get("first_deposit").getAsInt() == 1 ? first : packet).add(pack(p));
            JsonObject data = new JsonObject();
            data.add("packet", packet);
            if (u.get("first_deposit").getAsInt() == 0 && first.size() > 0) {
                JsonObject events = new JsonObject();
                events.addProperty("title", "First deposit offer");
                events.add("list_package", first);
                data.add("events", events);
            }
            return Backend.ok(data);
        });
        b.route("POST", "/api/v1/google-iap/start", req -> {
            JsonObject u = req.user();
            String sku = req.field("google_package");
            JsonObject p = b.find("usd_packs", "google_package", sku);
            if (p == null && !VIP_DAYS.containsKey(sku)) return Backend.fail("The selected package is invalid.");
            if (p != null && p.get("first_deposit").getAsInt() == 1 && u.get("first_deposit").getAsInt() == 1)
                return Backend.fail("The first deposit offer has already been used.");
            JsonObject order = new JsonObject();
            order.add("user_id", u.get("id"));
            order.addProperty("google_package", sku);
            order.addProperty("status", "pending");
            b.insert("iap_orders", order);
            order.addProperty("ref", "IAP" + order.get("id").getAsInt());
            return Backend.ok(order.get("ref").getAsString());
        });
        b.route("POST", "/api/v1/google-iap/check-with-google-v3", req -> {
            JsonObject u = req.user();
            JsonObject p = b.find("usd_packs", "google_package", req.field("package"));
            if (p == null) return Backend.fail("The selected package is invalid.");
            purchase(b, req, u);
            diamonds(b, u, p.get("amount").getAsInt(), "Deposit: " + p.get("title").getAsString());
            u.addProperty("first_deposit", 1);
            JsonObject pay = new JsonObject();
            pay.addProperty("type", 41);
            pay.add("avatar", u.get("avatar"));
            b.notify(u, "Your deposit of " + p.get("amount").getAsInt() + " diamonds has been added to your wallet.", pay);
            JsonObject data = new JsonObject();
            data.add("user_usd", u.get("usd"));
            data.addProperty("messages", "You received " + p.get("amount").getAsInt() + " diamonds.");
            return Backend.ok(data);
        });
        b.route("POST", "/api/v1/google-iap/update-monthly-vip-v3", req -> {
            JsonObject u = req.user();
            Integer days = VIP_DAYS.get(req.field("package"));
            if (days == null) return Backend.fail("The selected package is invalid.");
            purchase(b, req, u);
            u.addProperty("monthly_vip", u.get("monthly_vip").getAsInt() + days);
            u.addProperty("vip", 2);
            JsonObject pay = new JsonObject();
            pay.addProperty("type", 42);
            pay.add("avatar", u.get("avatar"));
            b.notify(u, "Premium is active for " + u.get("monthly_vip").getAsInt() + " days.", pay);
            JsonObject data = new JsonObject();
            data.add("total", u.get("monthly_vip"));
            data.addProperty("messages", "Premium added: " + days + " days.");
            data.add("user_usd", u.get("usd"));
            return Backend.ok(data);
        });
        b.route("POST", "/me/update-vip-1", req -> {
            JsonObject u = req.user();
            int price = b.seed.getAsJsonObject("config").get("remove_ads_gold").getAsInt();
            if (u.get("vip").getAsInt() != 0) return Backend.fail("Ads are already removed for your account.");
            if (u.get("point_total").getAsInt() < price) return Backend.fail("You do not have enough Gold to remove ads.");
            gold(b, u, -price, "Remove ads", null);
            u.addProperty("vip", 1);
            return Backend.ok(null);
        });
        b.route("GET", "/me/transection", req -> Backend.ok(b.page(req, newestFirst(AuthRoutes.filter(b.table("transactions"), "user_id", req.user().get("id"))), 20)));
        b.route("GET", "/me/point-transection", req -> Backend.ok(b.page(req, newestFirst(AuthRoutes.filter(b.table("point_transactions"), "user_id", req.user().get("id"))), 20)));
        b.route("GET", "/me/point-events", req -> {
            JsonObject u = req.user();
            JsonArray data = new JsonArray();
            for (JsonObject e : b.table("events")) {
                JsonObject row = new JsonObject();
                row.add("action_code", e.get("action_code"));
                row.addProperty("count", countToday(b, u, e.get("action_code").getAsString()));
                row.add("limit_day", e.get("limit_day"));
                row.add("hide", e.get("hide"));
                row.add("point_total", e.get("point_total"));
                data.add(row);
            }
            return Backend.ok(data);
        });
        b.route("POST", "/api/v1/event/request", req -> {
            JsonObject u = req.user();
            JsonObject e = b.find("events", "action_code", req.field("event_name"));
            if (e == null || e.get("hide").getAsInt() == 1) return Backend.fail("This event is not available.");
            String code = e.get("action_code").getAsString();
            int limit = e.get("limit_day").getAsInt();
            if (limit != 0 && countToday(b, u, code) >= limit) return Backend.fail("You have already received the Gold of this event today.");
            // The luck card draws its prize; every other event pays its fixed amount.
            int points = code.equals("daily_luck") ? 1 + new Random().nextInt(e.get("point_total").getAsInt())
                    : e.get("point_total").getAsInt();
            gold(b, u, points, e.get("title").getAsString(), code);
            JsonObject data = new JsonObject();
            data.add("user_point", u.get("point_total"));
            data.addProperty("messages", "You received " + points + " Gold.");
            return Backend.ok(data);
        });
        b.route("GET", "/api/v1/giftcode/index", req -> {
            JsonObject u = req.user();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject g : b.table("giftcodes")) {
                // The free code is given once, for a friend's invite code: it leaves the shop after that.
                if (g.get("type").getAsInt() == 0 && u.has("referrer_id")) continue;
                rows.add(giftcode(b, g));
            }
            return Backend.ok(b.page(req, rows, 20));
        });
        b.route("POST", "/api/v1/buy-giftcode", req -> {
            JsonObject u = req.user();
            JsonObject g = b.get("giftcodes", req.field("giftcode_id"));
            if (g.get("type").getAsInt() == 0) return Backend.fail("This code is free with the invite code of a friend.");
            int price = g.get("point").getAsInt();
            if (u.get("point_total").getAsInt() < price) return Backend.fail("You do not have enough Gold to buy this code.");
            gold(b, u, -price, "Gift code " + g.get("code").getAsString(), null);
            addCode(b, u, g);
            JsonObject data = new JsonObject();
            data.add("user_point", u.get("point_total"));
            return Backend.ok(data);
        });
        b.route("POST", "/api/v1/add-code-referrer", req -> {
            JsonObject u = req.user();
            String code = req.field("code_referrer").trim();
            JsonObject inviter = null;
            for (JsonObject o : b.table("users"))
                if (!o.get("invite_code").isJsonNull() && o.get("invite_code").getAsString().equalsIgnoreCase(code)) inviter = o;
            if (inviter == null) return Backend.fail("The invite code is invalid.");
            if (inviter == u) return Backend.fail("You cannot use your own invite code.");
            if (u.has("referrer_id")) return Backend.fail("You have already used an invite code.");
            u.add("referrer_id", inviter.get("id"));
            inviter.addProperty("number_invited", inviter.get("number_invited").getAsInt() + 1);
            for (JsonObject g : b.table("giftcodes")) if (g.get("type").getAsInt() == 0) addCode(b, u, g);
            return Backend.ok(null);
        });
        b.route("GET", "/me/giftcode", req -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject owned : newestFirst(AuthRoutes.filter(b.table("user_giftcodes"), "user_id", req.user().get("id")))) {
                JsonObject row = new JsonObject();
                row.add("num_of_use", owned.get("num_of_use"));
                row.add("giftcode", giftcode(b, b.get("giftcodes", owned.get("giftcode_id").getAsInt())));
                rows.add(row);
            }
            return Backend.ok(b.page(req, rows, 20));
        });
        b.route("POST", "/me/create-code-referrer", req -> {
            JsonObject u = req.user();
            if (u.get("invite_code").isJsonNull()) {
                String code;
                do code = "IC" + Integer.toString(new Random().nextInt(36 * 36 * 36 * 36), 36).toUpperCase(Locale.ROOT) + u.get("id").getAsInt();
                while (b.find("users", "invite_code", code) != null);
                u.addProperty("invite_code", code);
            }
            return Backend.ok(u.get("invite_code").getAsString());
        });
        b.route("POST", "/me/survery", req -> {
            JsonObject u = req.user();
            JsonObject row = new JsonObject();
            row.add("user_id", u.get("id"));
            JsonArray answers = new JsonArray();
            req.fieldList("answer").forEach(answers::add);
            row.add("answer", answers);
            row.addProperty("other", req.opt("other"));
            b.insert("surveys", row);
            return Backend.ok(null);
        });
    }

    /** Moves gold and writes it into the gold history (event: the action code it pays for, or null). */
    public static void gold(Backend b, JsonObject u, int amount, String description, String event) {
        u.addProperty("point_total", u.get("point_total").getAsInt() + amount);
        JsonObject row = new JsonObject();
        row.add("user_id", u.get("id"));
        row.addProperty("amount", (amount > 0 ? "+" : "") + amount);
        row.addProperty("description", description);
        row.addProperty("event", event);
        b.insert("point_transactions", row);
    }

    /** Moves diamonds and writes it into the wallet history. */
    public static void diamonds(Backend b, JsonObject u, double amount, String description) {
        u.addProperty("usd", u.get("usd").getAsDouble() + amount);
        JsonObject row = new JsonObject();
        row.add("user_id", u.get("id"));
        String text = amount == Math.rint(amount) ? String.valueOf((long) amount) : String.valueOf(amount);
        row.addProperty("amount", (amount > 0 ? "+" : "") + text);
        row.addProperty("description", description);
        b.insert("transactions", row);
    }

    /** The user's held gift code of that text with a use left, or null. */
    public static JsonObject ownedCode(Backend b, JsonObject u, String code) {
        for (JsonObject owned : AuthRoutes.filter(b.table("user_giftcodes"), "user_id", u.get("id")))
            if (owned.get("num_of_use").getAsInt() > 0
                    && b.get("giftcodes", owned.get("giftcode_id").getAsInt()).get("code").getAsString().equalsIgnoreCase(code.trim())) return owned;
        return null;
    }

    /** Checks the purchase token against the purchases the store reported and settles the IAP order it pays. */
    static void purchase(Backend b, Req req, JsonObject u) {
        JsonObject bought = b.find("purchases", "token", req.field("iap_token"));
        if (bought == null || !bought.get("sku").getAsString().equals(req.field("package")))
            throw new Backend.Refused("The purchase could not be verified.");
        if (bought.has("order_ref")) throw new Backend.Refused("This purchase has already been used.");
        JsonObject order = b.find("iap_orders", "ref", req.field("payload"));
        if (order == null || order.get("user_id").getAsInt() != u.get("id").getAsInt()
                || !order.get("google_package").getAsString().equals(req.field("package")) || !order.get("status").getAsString().equals("pending"))
            throw new Backend.Refused("The payment order is invalid.");
        bought.add("order_ref", order.get("ref"));
        order.addProperty("status", "paid");
        order.addProperty("iap_token", req.field("iap_token"));
    }

    static int countToday(Backend b, JsonObject u, String code) {
        String today = Backend.now().substring(0, 10);
        int n = 0;
        for (JsonObject t : AuthRoutes.filter(b.table("point_transactions"), "user_id", u.get("id")))
            if (code.equals(t.has("event") && !t.get("event").isJsonNull() ? t.get("event").getAsString() : null)
                    && t.get("created_at").getAsString().startsWith(today)) n++;
        return n;
    }

    static void addCode(Backend b, JsonObject u, JsonObject g) {
        for (JsonObject owned : AuthRoutes.filter(b.table("user_giftcodes"), "user_id", u.get("id")))
            if (owned.get("giftcode_id").getAsInt() == g.get("id").getAsInt()) {
                owned.addProperty("num_of_use", owned.get("num_of_use").getAsInt() + 1);
                return;
            }
        JsonObject owned = new JsonObject();
        owned.add("user_id", u.get("id"));
        owned.add("giftcode_id", g.get("id"));
        owned.addProperty("num_of_use", 1);
        b.insert("user_giftcodes", owned);
    }

    /** A shop code as the app reads it; the picture is a full address (the app loads it as is). */
    static JsonObject giftcode(Backend b, JsonObject g) {
        JsonObject out = g.deepCopy();
        out.addProperty("avatar", b.seed.getAsJsonObject("config").get("file_domain").getAsString() + g.get("avatar").getAsString());
        return out;
    }

    static JsonObject pack(JsonObject p) {
        JsonObject out = new JsonObject();
        for (String k : List.of("amount", "discount", "price", "google_package", "title", "old_price")) out.add(k, p.get(k));
        return out;
    }

    static List<JsonObject> newestFirst(List<JsonObject> rows) {
        List<JsonObject> out = new ArrayList<>(rows);
        Collections.reverse(out);
        return out;
    }
}
