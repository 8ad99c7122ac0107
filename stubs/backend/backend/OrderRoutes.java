// Part of the backend stand-in (see Backend.java): grading orders. service_packs {id, options[] (test options), title,
// description, price, type (1 base), selected}; an "orders" row {user_id, test_id, type (test option; 10-13 AI), status
// (1 pending, 2 accepted, 3 responded, 4 complete, 5 expired, 6 cancelled), packages[], price, discount, cost,
// giftcode_id, target, response (RESPONSE once graded), rate, comment, trial_share_id}; order_logs {order_id, type,
// description, updated_at}; order_questions {order_id, user_id, message}. The examiner is the service's staff account:
// it takes a pending order after a while, grades it by the rule of TestRoutes.grade and answers questions on it.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.*;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class OrderRoutes {
    static final int PENDING = 1, ACCEPTED = 2, RESPONDED = 3, COMPLETE = 4, EXPIRED = 5, CANCELLED = 6, RENEWED = 7;
    static final int EXAMINER = 4;
    /** Seconds the examiner takes for each step (taking the order, then grading it), read when an order is placed. */
    static int stepSeconds() { return Integer.getInteger("backend.gradeSeconds", 15); }
    static final ScheduledExecutorService EXAMINER_DESK = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "examiner");
        t.setDaemon(true);
        return t;
    });

    static void register(Backend b) {
        b.route("GET", "/api/v1/order/parkage/option", req -> {
            req.user();
            JsonArray data = new JsonArray();
            for (JsonObject p : packs(b, req.query("option"))) data.add(pack(p));
            return Backend.ok(data);
        });
        b.route("POST", "/api/v1/order/create", req -> {
            JsonObject u = req.user();
            JsonObject test = TestRoutes.own(b, u, req.field("test_id"));
            for (JsonObject o : AuthRoutes.filter(b.table("orders"), "test_id", test.get("id")))
                if (o.get("status").getAsInt() != CANCELLED) return Backend.fail("This test has already been ordered.");
            String target = req.field("target");
            if (!target.matches("\\d(\\.[05])?")) return Backend.fail("The target band is invalid.");
            List<JsonObject> options = packs(b, test.get("type").getAsString());
            JsonArray packages = new JsonArray();
            int price = 0;
            for (String id : req.fieldList("option")) {
                JsonObject p = null;
                for (JsonObject o : options) if (o.get("id").getAsString().equals(id)) p = o;
                if (p == null) return Backend.fail("The selected service pack " + id + " is invalid.");
                packages.add(pack(p));
                price += p.get("price").getAsInt();
            }
            for (JsonObject o : options)
                if (o.get("type").getAsInt() == 1 && !req.fieldList("option").contains(o.get("id").getAsString()))
                    return Backend.fail("The base service pack is required.");
            JsonObject owned = null;
            int discount = 0;
            if (req.opt("giftCode") != null && !req.opt("giftCode").isBlank()) {
                owned = WalletRoutes.ownedCode(b, u, req.opt("giftCode"));
                if (owned == null) return Backend.fail("The gift code is invalid or has been used.");
                discount = b.get("giftcodes", owned.get("giftcode_id").getAsInt()).get("discount").getAsInt();
            }
            int cost = price * (100 - discount) / 100;
            if (u.get("usd").getAsDouble() < cost) return Backend.fail("You do not have enough Diamonds.");
            JsonObject order = order(u, test, packages, price, discount, target);
            if (owned != null) {
                owned.addProperty("num_of_use", owned.get("num_of_use").getAsInt() - 1);
                order.add("giftcode_id", owned.get("giftcode_id"));
            }
            order.addProperty("cost", cost);
            b.insert("orders", order);
            WalletRoutes.diamonds(b, u, -cost, "Grading order #" + order.get("id").getAsInt());
            u.addProperty("target", target);
            place(b, order, "Order placed: waiting for an examiner.");
            return Backend.ok(null);
        });
        b.route("POST", "/api/v1/order/check-giftcode", req -> {
            JsonObject owned = WalletRoutes.ownedCode(b, req.user(), req.field("giftcode"));
            if (owned == null) return Backend.fail("The gift code is invalid or has been used.");
            JsonObject data = new JsonObject();
            data.addProperty("discount", b.get("giftcodes", owned.get("giftcode_id").getAsInt()).get("discount").getAsInt() + "%");
            return Backend.ok(data);
        });
        b.route("GET", "/api/v1/order/index", req -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject o : AuthRoutes.filter(b.table("orders"), "user_id", req.user().get("id"))) {
                if (o.has("activity_id") && !o.get("activity_id").isJsonNull()) continue; // class corrections have their own screens
                JsonObject row = new JsonObject();
                for (String k : List.of("id", "type", "status", "cost", "created_at")) row.add(k, o.get(k));
                rows.add(0, row);
            }
            return Backend.ok(b.page(req, rows, 10));
        });
        b.route("GET", "/api/v1/order/{id}/question", req -> {
            JsonObject o = own(b, req, req.params[0]);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject q : AuthRoutes.filter(b.table("order_questions"), "order_id", o.get("id"))) rows.add(0, qa(b, q));
            return Backend.ok(rows);
        });
        b.route("POST", "/api/v1/order/question", req -> {
            JsonObject o = own(b, req, req.field("order_id"));
            String message = req.field("message").trim();
            if (message.isEmpty()) return Backend.fail("The message field is required.");
            int status = o.get("status").getAsInt();
            if (status != RESPONDED && status != COMPLETE) return Backend.fail("You can ask the examiner once the result is ready.");
            JsonObject q = question(b, o, o.get("user_id"), message);
            question(b, o, new JsonPrimitive(EXAMINER), answer(o.getAsJsonObject("response"), message));
            return Backend.ok(qa(b, q));
        });
        b.route("GET", "/api/v1/order/{id}/log", req -> {
            JsonObject o = own(b, req, req.query("order_id") != null ? req.query("order_id") : req.params[0]);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject l : AuthRoutes.filter(b.table("order_logs"), "order_id", o.get("id"))) {
                JsonObject row = new JsonObject();
                for (String k : List.of("type", "updated_at", "description")) row.add(k, l.get(k));
                rows.add(row);
            }
            return Backend.ok(rows);
        });
        b.route("GET", "/api/v1/order/{id}", req -> {
            JsonObject o = own(b, req, req.params[0]);
            JsonObject data = new JsonObject();
            for (String k : List.of("id", "type", "status", "rate", "comment", "response", "packages", "price", "cost", "discount", "created_at"))
                data.add(k, o.has(k) ? o.get(k) : JsonNull.INSTANCE);
            JsonObject detail = new JsonObject();
            detail.add("test", TestRoutes.testJson(b, b.get("tests", o.get("test_id").getAsString())));
            data.add("test_detail", detail);
            return Backend.ok(data);
        });
        b.route("PUT", "/api/v1/order/finish-order", req -> {
            JsonObject o = own(b, req, req.field("order_id"));
            if (o.get("status").getAsInt() != RESPONDED) return Backend.fail("This order has no result to accept.");
            step(b, o, COMPLETE, COMPLETE, "Completed: you accepted the result.");
            return Backend.ok(null);
        });
        b.route("PUT", "/api/v1/order/comment", req -> {
            JsonObject o = own(b, req, req.field("order_id"));
            if (o.get("status").getAsInt() != COMPLETE) return Backend.fail("Accept the result before rating it.");
            int rate;
            try {
                rate = Integer.parseInt(req.field("rate"));
            } catch (NumberFormatException e) {
                return Backend.fail("The rate must be a number.");
            }
            if (rate < 0 || rate > 10) return Backend.fail("The rate must be between 0 and 10.");
            o.addProperty("rate", rate);
            o.addProperty("comment", req.field("comment"));
            return Backend.ok(null);
        });
        b.route("PUT", "/api/v1/order/cancel-order", req -> {
            JsonObject u = req.user();
            JsonObject o = own(b, req, req.field("order_id"));
            int status = o.get("status").getAsInt();
            if (status != PENDING && status != EXPIRED) return Backend.fail("Only a pending or expired order can be cancelled.");
            int cost = o.get("cost").getAsInt();
            WalletRoutes.diamonds(b, u, cost, "Refund of cancelled order #" + o.get("id").getAsInt());
            if (o.has("giftcode_id"))
                for (JsonObject owned : AuthRoutes.filter(b.table("user_giftcodes"), "user_id", u.get("id")))
                    if (owned.get("giftcode_id").getAsInt() == o.get("giftcode_id").getAsInt())
                        owned.addProperty("num_of_use", owned.get("num_of_use").getAsInt() + 1);
            step(b, o, CANCELLED, CANCELLED, "Cancelled by you: " + cost + " diamonds refunded.");
            JsonObject data = new JsonObject();
            data.addProperty("messages", "Order #" + o.get("id").getAsInt() + " is cancelled and " + cost + " diamonds are back in your wallet.");
            return Backend.ok(data);
        });
        b.route("PUT", "/api/v1/order/renew-order", req -> {
            JsonObject o = own(b, req, req.field("order_id"));
            if (o.get("status").getAsInt() != EXPIRED) return Backend.fail("Only an expired order can be ordered again.");
            place(b, o, RENEWED, "Ordered again: waiting for an examiner.");
            return Backend.ok(null);
        });
        b.route("GET", "/api/v1/ielts-test/top-trial", req -> {
            JsonObject u = req.user();
            List<JsonObject> rows = new ArrayList<>();
            JsonObject me = null;
            for (JsonObject s : trialShares(b)) {
                JsonObject row = new JsonObject();
                row.add("share", ShareRoutes.share(b, s, u));
                rows.add(row);
                if (me == null && s.get("user_id").getAsInt() == u.get("id").getAsInt() && b.find("orders", "trial_share_id", s.get("id")) == null) {
                    me = new JsonObject();
                    me.add("id", s.get("id"));
                    me.add("share", row.get("share"));
                }
            }
            JsonObject out = Backend.ok(b.page(req, rows, 5));
            out.add("me", me == null ? JsonNull.INSTANCE : me);
            return out;
        });
        b.route("POST", "/api/v1/order/submit-trial", req -> {
            JsonObject u = req.user();
            JsonObject s = b.get("shares", req.field("trial_id"));
            if (s.get("user_id").getAsInt() != u.get("id").getAsInt()) return Backend.fail("This shared test is not yours.");
            if (!trialShares(b).contains(s)) return Backend.fail("This shared test is not among the most liked of the week.");
            if (b.find("orders", "trial_share_id", s.get("id")) != null) return Backend.fail("This free trial has already been used.");
            JsonObject test = b.get("tests", s.get("test_id").getAsString());
            for (JsonObject o : AuthRoutes.filter(b.table("orders"), "test_id", test.get("id")))
                if (o.get("status").getAsInt() != CANCELLED) return Backend.fail("This test has already been ordered.");
            int coin = b.seed.getAsJsonObject("config").get("trial_service_coin").getAsInt();
            if (u.get("point_total").getAsInt() < coin) return Backend.fail("You do not have enough Gold to submit a free trial.");
            JsonArray packages = new JsonArray();
            int price = 0;
            for (JsonObject p : packs(b, test.get("type").getAsString()))
                if (p.get("type").getAsInt() == 1) {
                    packages.add(pack(p));
                    price += p.get("price").getAsInt();
                }
            JsonObject order = order(u, test, packages, price, 100, u.get("target").getAsString());
            order.addProperty("cost", 0);
            order.add("trial_share_id", s.get("id"));
            b.insert("orders", order);
            WalletRoutes.gold(b, u, -coin, "Free trial grading of order #" + order.get("id").getAsInt(), "free_trial");
            place(b, order, "Free trial: waiting for an examiner.");
            return Backend.ok(null);
        });
    }

    /** Service packs offered for a test option. */
    static List<JsonObject> packs(Backend b, String option) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : b.table("service_packs"))
            for (JsonElement o : p.getAsJsonArray("options")) if (o.getAsString().equals(option)) out.add(p);
        return out;
    }

    static JsonObject pack(JsonObject p) {
        JsonObject out = new JsonObject();
        for (String k : List.of("id", "title", "description", "price", "type", "selected")) out.add(k, p.get(k));
        return out;
    }

    static JsonObject order(JsonObject u, JsonObject test, JsonArray packages, int price, int discount, String target) {
        JsonObject order = new JsonObject();
        order.add("user_id", u.get("id"));
        order.add("test_id", test.get("id"));
        order.add("type", test.get("type"));
        order.addProperty("status", PENDING);
        order.add("packages", packages);
        order.addProperty("price", price);
        order.addProperty("discount", discount);
        order.addProperty("target", target);
        order.add("response", JsonNull.INSTANCE);
        order.add("rate", JsonNull.INSTANCE);
        order.add("comment", JsonNull.INSTANCE);
        return order;
    }

    static JsonObject own(Backend b, Req req, String id) {
        JsonObject o = b.get("orders", id);
        if (o.get("user_id").getAsInt() != req.user().get("id").getAsInt()) throw new Backend.Refused("This order is not yours.");
        return o;
    }

    /** The status changes and a log row records it. */
    static void step(Backend b, JsonObject o, int status, int logType, String description) {
        o.addProperty("status", status);
        JsonObject log = new JsonObject();
        log.add("order_id", o.get("id"));
        log.addProperty("type", logType);
        log.addProperty("description", description);
        log.addProperty("updated_at", Backend.now());
        b.insert("order_logs", log);
    }

    static void place(Backend b, JsonObject o, String description) {
        place(b, o, PENDING, description);
    }

    /**
     * The order waits for the examiner, who takes it after a while if its test has recorded answers (else it expires),
     * then grades it and tells the user.
     */
    static void place(Backend b, JsonObject o, int logType, String description) {
        step(b, o, PENDING, logType, description);
        EXAMINER_DESK.schedule(() -> {
            synchronized (b) {
                if (o.get("status").getAsInt() != PENDING) return;
                JsonObject test = b.find("tests", "id", o.get("test_id").getAsString());
                if (test == null || test.getAsJsonObject("answers").size() == 0) {
                    step(b, o, EXPIRED, EXPIRED, "Expired: the test has no recorded answers to grade. Upload them and order again.");
                    return;
                }
                step(b, o, ACCEPTED, ACCEPTED, "An examiner accepted your order.");
                EXAMINER_DESK.schedule(() -> { synchronized (b) { grade(b, o, test); } }, stepSeconds(), TimeUnit.SECONDS);
            }
        }, stepSeconds(), TimeUnit.SECONDS);
    }

    static void grade(Backend b, JsonObject o, JsonObject test) {
        if (o.get("status").getAsInt() != ACCEPTED) return;
        JsonObject response = TestRoutes.grade(b, test);
        o.add("response", response);
        step(b, o, RESPONDED, RESPONDED, "The examiner responded: overall band " + response.get("overall_score").getAsString() + ".");
        JsonObject u = b.get("users", o.get("user_id").getAsInt());
        JsonObject achieved = new JsonObject();
        achieved.add("user_id", u.get("id"));
        achieved.addProperty("current", response.get("overall_score").getAsDouble());
        achieved.add("order_id", o.get("id"));
        b.insert("targets", achieved);
        JsonObject payLoad = new JsonObject();
        payLoad.addProperty("type", 13);
        payLoad.add("order_id", o.get("id"));
        payLoad.add("avatar", b.get("users", EXAMINER).get("avatar"));
        b.notify(u, "Your test has been graded: overall band " + response.get("overall_score").getAsString() + ".", payLoad);
    }

    static JsonObject question(Backend b, JsonObject o, JsonElement userId, String message) {
        JsonObject q = new JsonObject();
        q.add("order_id", o.get("id"));
        q.add("user_id", userId);
        q.addProperty("message", message);
        return b.insert("order_questions", q);
    }

    static JsonObject qa(Backend b, JsonObject q) {
        JsonObject out = new JsonObject();
        out.add("id", q.get("id"));
        out.add("message", q.get("message"));
        out.add("created_at", q.get("created_at"));
        out.add("author", AuthRoutes.author(b, q.get("user_id").getAsInt()));
        return out;
    }

    /** The examiner's reply: the criterion the question is about, its band and what the grading found for it. */
    static String answer(JsonObject response, String question) {
        String q = question.toLowerCase(Locale.ROOT);
        String[][] criteria = {{"fluency", "Fluency", "fluen", "pause", "hesitat", "long", "short", "speed"},
                {"lexical_resource", "Lexical resource", "vocab", "word", "lexic", "idiom"},
                {"grammatical", "Grammatical range", "gramma", "tense", "sentence", "mistake"},
                {"pronunciation", "Pronunciation", "pronun", "accent", "sound", "intonation"}};
        for (String[] c : criteria)
            for (int i = 2; i < c.length; i++)
                if (q.contains(c[i])) {
                    JsonArray problems = response.getAsJsonArray(c[0] + "_problem");
                    String found = problems.size() == 0 ? "I found no particular problem there."
                            : problems.get(0).getAsJsonObject().get("problem").getAsString() + " " + problems.get(0).getAsJsonObject().get("solution").getAsString();
                    return c[1] + ": you got " + response.get(c[0]).getAsString() + ". " + found;
                }
        String weakest = criteria[0][0];
        for (String[] c : criteria) if (response.get(c[0]).getAsDouble() < response.get(weakest).getAsDouble()) weakest = c[0];
        String name = weakest;
        for (String[] c : criteria) if (c[0].equals(weakest)) name = c[1];
        return "Your overall band is " + response.get("overall_score").getAsString() + ". " + response.get("overall_comment").getAsString()
                + " Your weakest criterion is " + name + " (" + response.get(weakest).getAsString() + "): work on it first.";
    }

    /** The AI grading page of an order: its overall band and comment, then the four criteria. */
    static String aiPage(Backend b, String orderId) {
        JsonObject o = b.find("orders", "id", orderId);
        if (o == null || !o.has("response") || o.get("response").isJsonNull())
            return ConfigRoutes.page("AI grading", "The AI grading of order " + orderId + " is not ready yet.");
        JsonObject r = o.getAsJsonObject("response");
        StringBuilder text = new StringBuilder("Overall band " + r.get("overall_score").getAsString() + ". " + r.get("overall_comment").getAsString());
        String[][] criteria = {{"fluency", "Fluency"}, {"lexical_resource", "Lexical resource"}, {"grammatical", "Grammatical range"}, {"pronunciation", "Pronunciation"}};
        for (String[] c : criteria) {
            text.append("</p><p>").append(c[1]).append(": ").append(r.get(c[0]).getAsString());
            for (JsonElement p : r.getAsJsonArray(c[0] + "_problem"))
                text.append(". ").append(p.getAsJsonObject().get("problem").getAsString()).append(" ").append(p.getAsJsonObject().get("solution").getAsString());
        }
        return ConfigRoutes.page("AI grading of order #" + o.get("id").getAsInt(), text.toString());
    }

    /** This week's ten most liked shares: their owners may claim a free grading. */
    static List<JsonObject> trialShares(Backend b) throws Exception {
        String week = ShareRoutes.weekOf(Backend.now());
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject s : b.table("shares")) if (ShareRoutes.weekOf(s.get("created_at").getAsString()).equals(week)) out.add(s);
        out.sort((x, y) -> y.get("likes").getAsInt() - x.get("likes").getAsInt());
        return out.subList(0, Math.min(10, out.size()));
    }
}
