// Part of the backend stand-in (see Backend.java): homework of school classes. hw_classes {id, name, members[] (emails)};
// hw_activities {id, class_id, name, activity_type ("speaking" or "test"), test_option, topics[] (topic ids), start,
// end}; hw_progress, one student's work on one activity {activity_id, email, is_tested, question_index, test_id,
// submitted_date, order_id, example (1: the teacher's sample), has_ai_response}. The status of an activity for a
// student: -2 out of date, -1 handed in late, 0 not completed, 1 handed in, 2 corrected. Handing in makes a correction
// order (table orders) graded at once by the rule of TestRoutes.grade.
package backend;

import com.google.gson.*;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.*;

public class HomeworkRoutes {
    static void register(Backend b) {
        // Seeded dates are days from today; seeded corrections are graded now, by the rule.
        for (JsonObject a : b.table("hw_activities")) {
            if (a.has("start_in_days")) a.addProperty("start", day(a.remove("start_in_days").getAsInt()) + " 00:00:00");
            if (a.has("end_in_days")) a.addProperty("end", day(a.remove("end_in_days").getAsInt()) + " 23:59:59");
        }
        for (JsonObject p : b.table("hw_progress")) {
            if (p.has("submitted_in_days")) p.addProperty("submitted_date", day(p.remove("submitted_in_days").getAsInt()) + " 10:00:00");
            if (p.has("corrected") && p.remove("corrected").getAsBoolean()) correct(b, p, b.get("tests", p.get("test_id").getAsString()));
        }
        b.route("GET", "/api/list-activity", req -> {
            JsonObject out = new JsonObject();
            out.add("activities", activities(b, req));
            return out;
        });
        b.route("GET", "/api/list-activity-v2", req -> {
            JsonArray classes = new JsonArray();
            for (JsonObject c : classesOf(b, req.query("email"))) {
                JsonObject row = new JsonObject();
                row.add("id", c.get("id"));
                row.add("name", c.get("name"));
                classes.add(row);
            }
            JsonObject out = new JsonObject();
            out.add("classes", classes);
            out.add("result", activities(b, req));
            return out;
        });
        b.route("GET", "/api/list-answers-activity", req -> {
            String email = req.query("email");
            JsonObject a = activity(b, req.query("activity_id"), email);
            int status = req.intQuery("status", -1);
            boolean samples = req.intQuery("example", 0) == 1;
            JsonArray data = new JsonArray();
            for (JsonObject p : b.table("hw_progress")) {
                if (!p.get("activity_id").getAsString().equals(a.get("id").getAsString()) || p.get("submitted_date").getAsString().isEmpty()) continue;
                if ((p.get("example").getAsInt() == 1) != samples || !samples && p.get("email").getAsString().equalsIgnoreCase(email)) continue;
                if (status != -1 && status(b, a, p) < status) continue;
                JsonObject order = b.find("orders", "id", p.get("order_id").getAsString());
                boolean corrected = order != null && order.has("response");
                JsonObject row = new JsonObject();
                row.add("email", p.get("email"));
                row.add("activity_id", a.get("id"));
                row.add("overall_score", corrected ? order.getAsJsonObject("response").get("overall_score") : JsonNull.INSTANCE);
                row.add("created_at", p.get("submitted_date"));
                row.addProperty("test_id", p.get("test_id").getAsInt());
                row.addProperty("order_id", p.get("order_id").getAsInt());
                row.addProperty("publish_response", corrected ? 1 : 0);
                data.add(row);
            }
            JsonObject out = new JsonObject();
            out.add("data", data);
            return out;
        });
        b.route("POST", "/api/v1/ielts-test/syllabus/create", req -> {
            JsonObject u = req.user();
            JsonObject a = activity(b, req.field("activity_id"), u.get("email").getAsString());
            JsonObject p = progress(b, a, u.get("email").getAsString(), true);
            boolean exam = a.get("activity_type").getAsString().equalsIgnoreCase("test");
            if (a.get("start").getAsString().compareTo(Backend.now()) > 0) return TestRoutes.refusal(422, "This homework is not ready!");
            if (!p.get("submitted_date").getAsString().isEmpty()) return TestRoutes.refusal(422, "This homework has already been handed in.");
            if (exam && p.get("is_tested").getAsInt() == 1) return TestRoutes.refusal(422, "This test is loaded but not completed. Please contact admin to reset it!");
            if (Integer.parseInt(req.field("option")) != a.get("test_option").getAsInt()) return TestRoutes.refusal(422, "The option doesn't match this homework.");
            List<String> topics = new ArrayList<>();
            for (JsonElement id : a.getAsJsonArray("topics")) topics.add(id.getAsString());
            JsonObject out = TestRoutes.create(b, u, a.get("test_option").getAsInt(), topics, a.get("id").getAsString());
            if (exam && out.get("error_code").getAsInt() == 200) p.addProperty("is_tested", 1);
            return out;
        });
        b.route("POST", "/api/v1/ielts-test/syllabus/submit", req -> {
            JsonObject u = req.user();
            JsonObject test = TestRoutes.own(b, u, req.field("test_id"));
            String activityId = req.field("activity_id");
            if (!test.has("activity_id") || test.get("activity_id").isJsonNull() || !test.get("activity_id").getAsString().equals(activityId))
                throw new Backend.Refused("This test wasn't made for this homework.");
            JsonObject a = activity(b, activityId, u.get("email").getAsString());
            JsonObject p = progress(b, a, u.get("email").getAsString(), true);
            if (p.get("test_id").getAsInt() != 0 && p.get("test_id").getAsInt() != test.get("id").getAsInt())
                throw new Backend.Refused("This homework was handed in with another test.");
            TestRoutes.storeAnswers(b, req, test);
            if (test.getAsJsonObject("answers").size() == 0) throw new Backend.Refused("Record at least one answer before handing in.");
            test.addProperty("duration", TestRoutes.spokenSeconds(b, test));
            if (test.get("status").getAsInt() < TestRoutes.SUBMITTED) test.addProperty("status", TestRoutes.SUBMITTED);
            p.add("test_id", test.get("id"));
            if (p.get("submitted_date").getAsString().isEmpty()) p.addProperty("submitted_date", Backend.now());
            if (b.find("orders", "id", p.get("order_id").getAsString()) == null) {
                JsonObject order = correct(b, p, test);
                JsonObject payLoad = new JsonObject();
                payLoad.addProperty("type", 13);
                payLoad.add("order_id", order.get("id"));
                payLoad.addProperty("avatar", "avatar_default.png");
                b.notify(u, "Your homework \"" + a.get("name").getAsString() + "\" has been corrected: band "
                        + order.getAsJsonObject("response").get("overall_score").getAsString() + ".", payLoad);
            }
            return Backend.ok(null);
        });
        b.route("POST", "/api/student/test-position", req -> {
            String email = req.field("email");
            JsonObject p = progress(b, activity(b, req.field("activity_id"), email), email, true);
            p.addProperty("question_index", Integer.parseInt(req.field("question_index")));
            p.addProperty("is_tested", 1);
            return Backend.ok(null);
        });
        b.route("GET", "/api/response", req -> {
            JsonObject u = req.user();
            JsonObject order = b.get("orders", req.query("order_id"));
            if (!order.get("user_id").getAsString().equals(u.get("id").getAsString()) && !classmate(b, order, u))
                throw new Backend.Refused("This correction is not yours.");
            JsonObject out = new JsonObject();
            out.add("id", order.get("id"));
            out.add("status", order.get("status"));
            if (order.has("response") && order.get("response").isJsonObject())
                for (Map.Entry<String, JsonElement> e : order.getAsJsonObject("response").entrySet()) out.add(e.getKey(), e.getValue());
            return out;
        });
        b.route("GET", "/api/get-test-with-id/{id}", req -> {
            JsonObject u = req.user();
            JsonObject test = b.get("tests", req.params[0]);
            if (!test.get("user_id").getAsString().equals(u.get("id").getAsString()) && !classmate(b, test, u))
                throw new Backend.Refused("This test is not yours.");
            JsonObject data = new JsonObject();
            data.add("test", TestRoutes.testJson(b, test));
            data.addProperty("has_order", TestRoutes.hasOrder(b, test) ? 1 : 0);
            return Backend.ok(data);
        });
    }

    static String day(int fromToday) {
        return LocalDate.now(ZoneOffset.UTC).plusDays(fromToday).toString();
    }

    /** The activities of the student's classes: those not started yet for status 0, else those started. */
    static JsonArray activities(Backend b, Req req) {
        String email = req.query("email");
        JsonArray out = new JsonArray();
        String experiment = req.query("experiment");
        if (experiment != null) {
            JsonObject u = b.find("users", "email", email);
            if (u == null || u.get("distribute_code").isJsonNull() || !u.get("distribute_code").getAsString().equals(experiment)) return out;
        }
        boolean upcoming = req.intQuery("status", -1) == 0;
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : classesOf(b, email))
            for (JsonObject a : AuthRoutes.filter(b.table("hw_activities"), "class_id", c.get("id")))
                if ((a.get("start").getAsString().compareTo(Backend.now()) > 0) == upcoming) rows.add(a);
        rows.sort(Comparator.comparing(a -> a.get("start").getAsString()));
        for (JsonObject a : rows) out.add(json(b, a, email));
        return out;
    }

    /** An activity as HomeWorkModel reads it, for one student. */
    static JsonObject json(Backend b, JsonObject a, String email) {
        JsonObject p = progress(b, a, email, false);
        boolean ai = p != null && p.get("has_ai_response").getAsInt() == 1;
        JsonObject o = new JsonObject();
        o.add("activity_id", a.get("id"));
        o.add("name", a.get("name"));
        o.add("activity_type", a.get("activity_type"));
        o.addProperty("status", status(b, a, p));
        o.add("test_option", a.get("test_option"));
        o.add("class_id", a.get("class_id"));
        o.add("start", a.get("start"));
        o.add("end", a.get("end"));
        o.addProperty("is_tested", p == null ? 0 : p.get("is_tested").getAsInt());
        o.addProperty("test_id", p == null ? "0" : p.get("test_id").getAsString());
        o.addProperty("order_id", p == null ? "0" : p.get("order_id").getAsString());
        o.addProperty("submitted_date", p == null ? "" : p.get("submitted_date").getAsString());
        o.addProperty("has_ai_response", ai ? 1 : 0);
        o.addProperty("ai_response_link", ai ? b.base + "/ai-response/index.html?order_id=" + p.get("order_id").getAsString() : "");
        return o;
    }

    static int status(Backend b, JsonObject a, JsonObject p) {
        if (p == null || p.get("submitted_date").getAsString().isEmpty()) return Backend.now().compareTo(a.get("end").getAsString()) > 0 ? -2 : 0;
        JsonObject order = b.find("orders", "id", p.get("order_id").getAsString());
        if (order != null && order.has("response")) return 2;
        return p.get("submitted_date").getAsString().compareTo(a.get("end").getAsString()) > 0 ? -1 : 1;
    }

    static JsonObject progress(Backend b, JsonObject a, String email, boolean create) {
        for (JsonObject p : b.table("hw_progress"))
            if (p.get("activity_id").getAsString().equals(a.get("id").getAsString()) && p.get("email").getAsString().equalsIgnoreCase(email)) return p;
        if (!create) return null;
        JsonObject p = new JsonObject();
        p.add("activity_id", a.get("id"));
        p.addProperty("email", email);
        p.addProperty("is_tested", 0);
        p.addProperty("question_index", 0);
        p.addProperty("test_id", 0);
        p.addProperty("submitted_date", "");
        p.addProperty("order_id", 0);
        p.addProperty("example", 0);
        p.addProperty("has_ai_response", 0);
        return b.insert("hw_progress", p);
    }

    static List<JsonObject> classesOf(Backend b, String email) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : b.table("hw_classes")) if (member(c, email)) out.add(c);
        return out;
    }

    static boolean member(JsonObject c, String email) {
        for (JsonElement m : c.getAsJsonArray("members")) if (m.getAsString().equalsIgnoreCase(email)) return true;
        return false;
    }

    /** An activity of one of the student's classes. */
    static JsonObject activity(Backend b, String id, String email) {
        JsonObject a = b.get("hw_activities", id);
        if (email == null || !member(b.get("hw_classes", a.get("class_id").getAsString()), email))
            throw new Backend.Refused("You are not in the class of this homework.");
        return a;
    }

    /** A homework test or correction of the user's class (samples and classmates' answers are shared in a class). */
    static boolean classmate(Backend b, JsonObject row, JsonObject u) {
        if (!row.has("activity_id") || row.get("activity_id").isJsonNull()) return false;
        JsonObject a = b.find("hw_activities", "id", row.get("activity_id").getAsString());
        return a != null && member(b.get("hw_classes", a.get("class_id").getAsString()), u.get("email").getAsString());
    }

    /** The class teacher's correction of a handed-in homework test: an order graded by the rule. */
    static JsonObject correct(Backend b, JsonObject p, JsonObject test) {
        JsonObject order = new JsonObject();
        order.add("user_id", test.get("user_id"));
        order.add("test_id", test.get("id"));
        order.add("type", test.get("type"));
        order.addProperty("status", 3);
        order.add("response", TestRoutes.grade(b, test));
        order.add("rate", JsonNull.INSTANCE);
        order.add("comment", JsonNull.INSTANCE);
        order.addProperty("price", 0);
        order.addProperty("cost", 0);
        order.addProperty("discount", 0);
        order.add("packages", new JsonArray());
        order.add("activity_id", test.get("activity_id"));
        b.insert("orders", order);
        p.add("order_id", order.get("id"));
        return order;
    }
}
