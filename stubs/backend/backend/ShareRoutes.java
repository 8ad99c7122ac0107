// Part of the backend stand-in (see Backend.java): shared tests, their likes, ratings and comments, the feeds.
// A "shares" row is {user_id, test_id, message, likes}; "share_likes" {share_id, user_id}, "share_ratings"
// {share_id, user_id, rating}, "comments" {share_id, parent_id (0 for a comment on the share), user_id, message},
// "comment_likes" {comment_id, user_id}, "comment_thanks" {comment_id, user_id}. Tests belong to TestRoutes and
// graded orders to OrderRoutes.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.*;

public class ShareRoutes {
    static void register(Backend b) {
        // A seeded share marked "corrected" was graded by an examiner: a complete order of its test, graded by the rule.
        for (JsonObject s : b.table("shares")) {
            if (!s.has("corrected") || !s.remove("corrected").getAsBoolean()) continue;
            JsonObject test = b.get("tests", s.get("test_id"));
            JsonObject order = OrderRoutes.order(b.get("users", s.get("user_id")), test, new JsonArray(), 0, 0, "7.0");
            order.addProperty("status", OrderRoutes.COMPLETE);
            order.addProperty("cost", 0);
            order.add("response", TestRoutes.grade(b, test));
            b.insert("orders", order);
        }
        b.route("POST", "/api/v1/ielts-test/share", req -> {
            JsonObject me = req.user();
            JsonObject test = b.get("tests", req.field("test_id"));
            if (test.get("user_id").getAsInt() != me.get("id").getAsInt()) return Backend.fail("This test is not yours.");
            if (test.get("status").getAsInt() < TestRoutes.SUBMITTED) return Backend.fail("Upload the answers of this test before sharing it.");
            if (b.find("shares", "test_id", test.get("id")) != null) return Backend.fail("This test is already shared.");
            JsonObject s = new JsonObject();
            s.add("user_id", me.get("id"));
            s.add("test_id", test.get("id"));
            s.addProperty("message", req.field("message"));
            s.addProperty("likes", 0);
            b.insert("shares", s);
            test.addProperty("status", 5);
            return Backend.ok(null);
        });
        b.route("PUT", "/api/v1/ielts-test/share/{id}", req -> {
            JsonObject s = ownShare(b, req);
            s.addProperty("message", req.field("message"));
            return Backend.ok(null);
        });
        b.route("GET", "/api/v1/ielts-test/share/index", req -> {
            JsonObject me = req.user();
            List<String> types = req.queryAll("test_type[]"), countries = req.queryAll("country_code[]");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject s : newest(b, req)) {
                JsonObject json = share(b, s, me);
                if (!types.isEmpty() && !types.contains(json.getAsJsonObject("ielts_test").get("type").getAsString())) continue;
                JsonObject country = json.getAsJsonObject("author").getAsJsonObject("country");
                if (!countries.isEmpty() && (!country.has("iso") || !countries.contains(country.get("iso").getAsString()))) continue;
                rows.add(json);
            }
            return Backend.ok(b.page(req, rows, 10));
        });
        b.route("GET", "/api/v1/ielts-test/share/follow", req -> {
            JsonObject me = req.user();
            List<String> chosen = req.queryAll("follow_id[]");
            Set<String> followed = new HashSet<>();
            for (JsonObject f : AuthRoutes.filter(b.table("follows"), "user_id", me.get("id"))) followed.add(f.get("follow_id").getAsString());
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject s : newest(b, req)) {
                String author = s.get("user_id").getAsString();
                if (followed.contains(author) && (chosen.isEmpty() || chosen.contains(author))) rows.add(share(b, s, me));
            }
            return Backend.ok(b.page(req, rows, 10));
        });
        b.route("GET", "/api/v1/ielts-test/share/mysharing", req -> {
            JsonObject me = req.user();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject s : newest(b, req)) if (s.get("user_id").getAsInt() == me.get("id").getAsInt()) rows.add(share(b, s, me));
            return Backend.ok(b.page(req, rows, 20));
        });
        // Weeks (Monday to Sunday, newest first), each with its five most liked shares.
        b.route("GET", "/api/v1/ielts-test/share/top-sharing", req -> {
            JsonObject me = req.user();
            Map<String, List<JsonObject>> weeks = new TreeMap<>(Comparator.reverseOrder());
            for (JsonObject s : b.table("shares")) weeks.computeIfAbsent(weekOf(s.get("created_at").getAsString()), k -> new ArrayList<>()).add(s);
            List<JsonObject> rows = new ArrayList<>();
            for (Map.Entry<String, List<JsonObject>> w : weeks.entrySet()) {
                List<JsonObject> top = new ArrayList<>(w.getValue());
                top.sort((x, y) -> y.get("likes").getAsInt() - x.get("likes").getAsInt());
                JsonArray detail = new JsonArray();
                for (JsonObject s : top.subList(0, Math.min(5, top.size()))) detail.add(share(b, s, me));
                JsonObject week = new JsonObject();
                week.addProperty("description", "Week of " + w.getKey());
                week.add("detail", detail);
                rows.add(week);
            }
            return Backend.ok(b.page(req, rows, 4));
        });
        b.route("GET", "/api/v1/ielts-test/share/{id}/comment", req -> {
            JsonObject me = req.user();
            JsonObject s = b.get("shares", req.params[0]);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject c : AuthRoutes.filter(b.table("comments"), "share_id", s.get("id")))
                if (c.get("parent_id").getAsInt() == 0) rows.add(0, comment(b, c, me));
            return Backend.ok(b.page(req, rows, 100));
        });
        b.route("GET", "/api/v1/ielts-test/share/{id}", req -> {
            JsonObject me = req.user();
            JsonObject s = b.get("shares", req.params[0]);
            JsonObject data = share(b, s, me);
            JsonObject detail = new JsonObject();
            detail.add("test", TestRoutes.testJson(b, b.get("tests", s.get("test_id"))));
            data.add("test_detail", detail);
            JsonObject rating = find(b, "share_ratings", "share_id", s.get("id"), me);
            if (rating == null) data.add("has_rating", JsonNull.INSTANCE);
            else {
                JsonObject r = new JsonObject();
                r.add("rating", rating.get("rating"));
                data.add("has_rating", r);
            }
            JsonObject response = response(b, s);
            if (response != null) {
                JsonObject order = new JsonObject();
                order.add("response", response);
                data.add("order_detail", order);
            }
            return Backend.ok(data);
        });
        b.route("GET", "/api/v1/ielts-test/share-response/{id}", req -> {
            JsonObject me = req.user();
            JsonObject response = response(b, b.get("shares", req.params[0]));
            if (response == null) return Backend.fail("This test has no correction yet.");
            int cost = b.seed.getAsJsonObject("config").get("view_correction_gold").getAsInt();
            if (me.get("point_total").getAsInt() < cost) return Backend.fail("You need " + cost + " gold to view the correction.");
            WalletRoutes.gold(b, me, -cost, "View a correction", "view_correction");
            return Backend.ok(response);
        });
        b.route("POST", "/api/v1/ielts-test/like-share", req -> {
            JsonObject me = req.user();
            JsonObject s = b.get("shares", req.field("share_id"));
            JsonObject like = find(b, "share_likes", "share_id", s.get("id"), me);
            if (like != null) {
                b.table("share_likes").remove(like);
                s.addProperty("likes", s.get("likes").getAsInt() - 1);
                return Backend.ok(null);
            }
            like = new JsonObject();
            like.add("share_id", s.get("id"));
            like.add("user_id", me.get("id"));
            b.insert("share_likes", like);
            s.addProperty("likes", s.get("likes").getAsInt() + 1);
            tellShareOwner(b, s, me, 21, " liked your shared test.");
            return Backend.ok(null);
        });
        b.route("POST", "/api/v1/ielts-test/rating", req -> {
            JsonObject me = req.user();
            JsonObject s = b.get("shares", req.field("share_id"));
            double value;
            try {
                value = Double.parseDouble(req.field("rating"));
            } catch (NumberFormatException e) {
                return Backend.fail("The rating must be a number.");
            }
            if (value < 0 || value > 9) return Backend.fail("The rating must be between 0 and 9.");
            JsonObject rating = find(b, "share_ratings", "share_id", s.get("id"), me);
            if (rating == null) {
                rating = new JsonObject();
                rating.add("share_id", s.get("id"));
                rating.add("user_id", me.get("id"));
                b.insert("share_ratings", rating);
            }
            rating.addProperty("rating", value);
            tellShareOwner(b, s, me, 23, " rated your shared test " + value + ".");
            return Backend.ok(null);
        });
        b.route("GET", "/api/v1/ielts-test/comment/{id}", req -> {
            JsonObject me = req.user();
            JsonObject c = b.get("comments", req.params[0]);
            JsonObject data = comment(b, c, me);
            List<JsonObject> replies = new ArrayList<>();
            for (JsonObject r : AuthRoutes.filter(b.table("comments"), "parent_id", c.get("id"))) replies.add(0, comment(b, r, me));
            data.add("childs", b.page(req, replies, 100));
            return Backend.ok(data);
        });
        // type 0: post_id is the share; type 1: post_id is the comment answered.
        b.route("POST", "/api/v1/ielts-test/comment", req -> {
            JsonObject me = req.user();
            String message = req.field("message").trim();
            if (message.isEmpty()) return Backend.fail("The message field is required.");
            JsonObject parent = null, s;
            if ("1".equals(req.field("type"))) {
                parent = b.get("comments", req.field("post_id"));
                if (parent.get("parent_id").getAsInt() != 0) parent = b.get("comments", parent.get("parent_id"));
                s = b.get("shares", parent.get("share_id"));
            } else {
                s = b.get("shares", req.field("post_id"));
            }
            JsonObject c = new JsonObject();
            c.add("share_id", s.get("id"));
            c.addProperty("parent_id", parent == null ? 0 : parent.get("id").getAsInt());
            c.add("user_id", me.get("id"));
            c.addProperty("message", message);
            b.insert("comments", c);
            if (parent == null) tellShareOwner(b, s, me, 22, " commented on your shared test.");
            else tellCommentAuthor(b, parent, c, me, 31, " replied to your comment.");
            return Backend.ok(comment(b, c, me));
        });
        b.route("PUT", "/api/v1/ielts-test/comment/{id}", req -> {
            JsonObject c = b.get("comments", req.params[0]);
            if (c.get("user_id").getAsInt() != req.user().get("id").getAsInt()) return Backend.fail("You can only edit your own comment.");
            String message = req.field("message").trim();
            if (message.isEmpty()) return Backend.fail("The message field is required.");
            c.addProperty("message", message);
            return Backend.ok(null);
        });
        b.route("DELETE", "/api/v1/ielts-test/comment/destroy/{id}", req -> {
            JsonObject me = req.user();
            JsonObject c = b.get("comments", req.params[0]);
            JsonObject s = b.get("shares", c.get("share_id"));
            if (c.get("user_id").getAsInt() != me.get("id").getAsInt() && s.get("user_id").getAsInt() != me.get("id").getAsInt())
                return Backend.fail("You can not delete this comment.");
            List<JsonObject> gone = AuthRoutes.filter(b.table("comments"), "parent_id", c.get("id"));
            gone.add(c);
            b.table("comments").removeAll(gone);
            return Backend.ok(null);
        });
        b.route("POST", "/api/v1/ielts-test/like-comment", req -> {
            JsonObject me = req.user();
            JsonObject c = b.get("comments", req.field("comment_id"));
            JsonObject like = find(b, "comment_likes", "comment_id", c.get("id"), me);
            if (like != null) {
                b.table("comment_likes").remove(like);
                return Backend.ok(null);
            }
            like = new JsonObject();
            like.add("comment_id", c.get("id"));
            like.add("user_id", me.get("id"));
            b.insert("comment_likes", like);
            tellCommentAuthor(b, c, c, me, 32, " liked your comment.");
            return Backend.ok(null);
        });
        // The share's owner tips the author of a comment thank_point gold (once per comment).
        b.route("POST", "/api/v1/ielts-test/thanks-comment", req -> {
            JsonObject me = req.user();
            JsonObject c = b.get("comments", req.field("comment_id"));
            JsonObject author = b.get("users", c.get("user_id"));
            int gold = b.seed.getAsJsonObject("config").get("thank_point").getAsInt();
            String refusal = null;
            if (b.get("shares", c.get("share_id")).get("user_id").getAsInt() != me.get("id").getAsInt()) refusal = "Only the owner of the shared test can thank a comment.";
            else if (author == me) refusal = "You can not thank your own comment.";
            else if (find(b, "comment_thanks", "comment_id", c.get("id"), me) != null) refusal = "You have already thanked this comment.";
            else if (me.get("point_total").getAsInt() < gold) refusal = "You need " + gold + " gold to thank a comment.";
            if (refusal != null) {
                JsonObject out = Backend.fail(refusal);
                out.addProperty("data", refusal);
                return out;
            }
            WalletRoutes.gold(b, me, -gold, "Thank " + author.get("display_name").getAsString() + " for a comment", "thanks_comment");
            WalletRoutes.gold(b, author, gold, "Thanks from " + me.get("display_name").getAsString() + " for a comment", "thanked_comment");
            JsonObject thanks = new JsonObject();
            thanks.add("comment_id", c.get("id"));
            thanks.add("user_id", me.get("id"));
            b.insert("comment_thanks", thanks);
            tellCommentAuthor(b, c, c, me, 33, " thanked you with " + gold + " gold for your comment.");
            return Backend.ok(null);
        });
    }

    /** SHARE as the lists show it, with the signed-in user's like. */
    static JsonObject share(Backend b, JsonObject s, JsonObject me) {
        JsonObject o = new JsonObject();
        o.add("id", s.get("id"));
        o.add("message", s.get("message"));
        o.add("created_at", s.get("created_at"));
        o.add("author", AuthRoutes.author(b, s.get("user_id").getAsInt()));
        List<JsonObject> ratings = AuthRoutes.filter(b.table("share_ratings"), "share_id", s.get("id"));
        double sum = 0;
        for (JsonObject r : ratings) sum += r.get("rating").getAsDouble();
        o.addProperty("ratings", ratings.size());
        o.add("likes", s.get("likes"));
        o.addProperty("all_comments_count", AuthRoutes.filter(b.table("comments"), "share_id", s.get("id")).size());
        if (ratings.isEmpty()) o.add("rating_avg", JsonNull.INSTANCE);
        else o.addProperty("rating_avg", Math.round(sum / ratings.size() * 10) / 10.0);
        o.add("has_like", liked(find(b, "share_likes", "share_id", s.get("id"), me)));
        JsonObject test = new JsonObject();
        test.add("type", b.get("tests", s.get("test_id")).get("type"));
        o.add("ielts_test", test);
        return o;
    }

    /** COMMENT, the author's block carrying their rating of the share. */
    static JsonObject comment(Backend b, JsonObject c, JsonObject me) {
        JsonObject o = new JsonObject();
        o.add("id", c.get("id"));
        o.add("message", c.get("message"));
        o.add("created_at", c.get("created_at"));
        JsonObject author = AuthRoutes.author(b, c.get("user_id").getAsInt());
        JsonObject rating = find(b, "share_ratings", "share_id", c.get("share_id"), b.get("users", c.get("user_id")));
        author.add("rating", rating == null ? new JsonPrimitive(0) : rating.get("rating"));
        o.add("author", author);
        o.addProperty("likes", AuthRoutes.filter(b.table("comment_likes"), "comment_id", c.get("id")).size());
        o.add("has_like", liked(find(b, "comment_likes", "comment_id", c.get("id"), me)));
        o.addProperty("child_count", AuthRoutes.filter(b.table("comments"), "parent_id", c.get("id")).size());
        return o;
    }

    static JsonElement liked(JsonObject like) {
        if (like == null) return JsonNull.INSTANCE;
        JsonObject o = new JsonObject();
        o.addProperty("status", 1);
        return o;
    }

    /** The row of table whose key is value and whose user_id is the user's, or null. */
    static JsonObject find(Backend b, String table, String key, JsonElement value, JsonObject user) {
        for (JsonObject r : AuthRoutes.filter(b.table(table), key, value))
            if (r.get("user_id").getAsInt() == user.get("id").getAsInt()) return r;
        return null;
    }

    /** Shares newest first, narrowed by ?test_search= (message or author's name). */
    static List<JsonObject> newest(Backend b, Req req) {
        String search = req.query("test_search") == null ? "" : req.query("test_search").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject s : b.table("shares")) {
            String name = b.get("users", s.get("user_id")).get("display_name").getAsString();
            if ((s.get("message").getAsString() + "\n" + name).toLowerCase(Locale.ROOT).contains(search)) out.add(0, s);
        }
        return out;
    }

    static JsonObject ownShare(Backend b, Req req) {
        JsonObject s = b.get("shares", req.params[0]);
        if (s.get("user_id").getAsInt() != req.user().get("id").getAsInt()) throw new Backend.Refused("This shared test is not yours.");
        return s;
    }

    /** The examiner's response of a graded order of the shared test, or null. */
    static JsonObject response(Backend b, JsonObject s) {
        for (JsonObject o : AuthRoutes.filter(b.table("orders"), "test_id", s.get("test_id")))
            if (o.has("response") && o.get("response").isJsonObject()) return o.getAsJsonObject("response");
        return null;
    }

    /** "yyyy-MM-dd" of the Monday of the week of a "yyyy-MM-dd HH:mm:ss" date. */
    static String weekOf(String date) throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US);
        c.setTime(f.parse(date.substring(0, 10)));
        c.add(Calendar.DAY_OF_MONTH, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        return f.format(c.getTime());
    }

    /** Types 21 like, 22 comment, 23 rating: the share's owner hears of it, with share_id. */
    static void tellShareOwner(Backend b, JsonObject s, JsonObject me, int type, String text) {
        JsonObject owner = b.get("users", s.get("user_id"));
        if (owner == me) return;
        JsonObject data = new JsonObject();
        data.add("share_id", s.get("id"));
        data.add("avatar", me.get("avatar"));
        JsonObject payLoad = new JsonObject();
        payLoad.addProperty("type", type);
        payLoad.add("data", data);
        b.notify(owner, me.get("display_name").getAsString() + text, payLoad);
    }

    /** Types 31 reply, 32 like, 33 thanks: the comment's author hears of it, with comment_id, parent_id, share_id. */
    static void tellCommentAuthor(Backend b, JsonObject parent, JsonObject c, JsonObject me, int type, String text) {
        JsonObject author = b.get("users", parent.get("user_id"));
        if (author == me) return;
        JsonObject data = new JsonObject();
        data.add("comment_id", c.get("id"));
        data.add("parent_id", c.get("parent_id"));
        data.add("share_id", c.get("share_id"));
        data.add("avatar", me.get("avatar"));
        JsonObject payLoad = new JsonObject();
        payLoad.addProperty("type", type);
        if (type == 32) { // the list reads this type's avatar from the pay_load itself
            payLoad.add("avatar", data.remove("avatar"));
            for (Map.Entry<String, JsonElement> e : data.entrySet()) payLoad.add(e.getKey(), e.getValue());
        } else payLoad.add("data", data);
        b.notify(author, me.get("display_name").getAsString() + text, payLoad);
    }
}
