// Part of the backend stand-in (see Backend.java): the test bank (topics and their questions), mock tests made from it,
// answers recorded for a test, my tests, the public web page of a test, and the grading rule for a test.
// A test row: id, user_id, type (option), status (0 created, 1 completed on the device, 2 answers uploaded, 5 shared),
// created_at, duration (s), activity_id (homework or null), topics {introduce, part1[], part2, part3} (topic ids),
// answers {questionId: [stored file names]}, reanswer {questionId: count}, share_code.
package backend;

import com.google.gson.*;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TestRoutes {
    static final int CREATED = 0, COMPLETED = 1, SUBMITTED = 2, VIP_ONLY = 3;
    static final Pattern ANSWER = Pattern.compile("(introduce|part1|part2|part3|followup)\\[(\\d+)\\]((?:\\[\\d+\\])+)");
    static final Pattern REANSWER = Pattern.compile("reanswer_(?:introduce|part1|part2|part3|followup)\\[(\\d+)\\]");
    /** Seconds an examiner expects for one answer, by section. */
    static final Map<String, Double> TARGET = Map.of("introduce", 6.0, "part1", 20.0, "part2", 90.0, "part3", 30.0);
    static final Random RANDOM = new Random();

    static void register(Backend b) {
        b.route("GET", "/api/v1/ielts-test/bank/topic/index", req -> {
            req.user();
            List<String> types = req.queryAll("topic_type[]");
            String status = req.query("status");
            JsonArray out = new JsonArray();
            for (JsonObject t : b.table("topics")) {
                String type = t.get("topic_type").getAsString();
                if (type.equals("0") || !types.isEmpty() && !types.contains(type)) continue;
                if (status != null && !status.equals(t.get("status").getAsString())) continue;
                JsonObject row = new JsonObject();
                for (String k : List.of("id", "title", "topic_type", "status")) row.add(k, t.get(k));
                row.addProperty("introduce_url", fileDomain(b) + t.getAsJsonArray("files").get(0).getAsJsonObject().get("url").getAsString());
                out.add(row);
            }
            return Backend.ok(out);
        });
        b.route("GET", "/api/v1/ielts-test/bank/topic/{id}/detail", req -> {
            JsonObject t = b.get("topics", req.params[0]);
            if (t.get("status").getAsInt() == VIP_ONLY && !vip(req.user())) throw new Backend.Refused("This topic is for premium members.");
            List<JsonObject> questions = new ArrayList<>();
            for (String key : List.of("followup", "questions"))
                if (t.has(key)) for (JsonElement q : t.getAsJsonArray(key)) questions.add(q.getAsJsonObject());
            return Backend.ok(b.page(req, questions, 3));
        });
        b.route("POST", "/api/v1/ielts-test/create", req ->
                create(b, req.user(), Integer.parseInt(req.field("option")), req.fieldList("required_topic"), null));
        b.route("PUT", "/api/v1/ielts-test/client-completed-test/{id}", req -> {
            JsonObject test = own(b, req.user(), req.params[0]);
            if (test.get("status").getAsInt() == CREATED) test.addProperty("status", COMPLETED);
            return Backend.ok(null);
        });
        b.route("DELETE", "/api/v1/ielts-test/destroy/{id}", req -> {
            JsonObject test = own(b, req.user(), req.params[0]);
            if (hasOrder(b, test)) throw new Backend.Refused("This test has a grading order and can't be deleted.");
            for (JsonObject p : b.table("hw_progress"))
                if (p.get("test_id").getAsString().equals(test.get("id").getAsString())) throw new Backend.Refused("This test was handed in as homework and can't be deleted.");
            b.table("shares").removeIf(s -> s.has("test_id") && s.get("test_id").getAsString().equals(test.get("id").getAsString()));
            b.table("tests").remove(test);
            return Backend.ok(null);
        });
        b.route("POST", "/api/v1/ielts-test/submit", req -> {
            JsonObject test = own(b, req.user(), req.field("test_id"));
            storeAnswers(b, req, test);
            if (req.opt("duration") != null) test.addProperty("duration", Integer.parseInt(req.opt("duration")));
            if (test.get("status").getAsInt() < SUBMITTED) test.addProperty("status", SUBMITTED);
            return Backend.ok(null);
        });
        b.route("GET", "/api/v1/ielts-test/index", req -> Backend.ok(b.page(req, myTests(b, req.user()), 10)));
        b.route("GET", "/api/v1/ielts-test/all", req -> {
            JsonArray out = new JsonArray();
            myTests(b, req.user()).forEach(out::add);
            return Backend.ok(out);
        });
        b.route("GET", "/api/v1/ielts-test/show/{id}", req -> {
            JsonObject test = own(b, req.user(), req.params[0]);
            JsonObject data = new JsonObject();
            data.add("test", testJson(b, test));
            data.addProperty("has_order", hasOrder(b, test) ? 1 : 0);
            return Backend.ok(data);
        });
        b.route("POST", "/api/v1/ielts-test/share-social-web", req -> {
            JsonObject test = own(b, req.user(), req.field("test_id"));
            if (!test.has("share_code")) test.addProperty("share_code", UUID.randomUUID().toString().replace("-", "").substring(0, 12));
            return Backend.ok("https://" + req.host + "/test-web/" + test.get("share_code").getAsString());
        });
        b.route("GET", "/test-web/{code}", req -> {
            JsonObject test = b.find("tests", "share_code", req.params[0]);
            if (test == null) throw new Backend.NotFound();
            return webPage(b, test);
        });
    }

    /** Makes a test of the option from the required topics (or, for a part none is required for, topics at random). */
    static JsonObject create(Backend b, JsonObject user, int option, List<String> required, String activityId) {
        if (option < 1 || option > 6) return refusal(422, "The selected option is invalid.");
        List<JsonObject> chosen = new ArrayList<>();
        for (String id : required) {
            JsonObject t = b.find("topics", "id", id);
            if (t == null) return refusal(422, "The selected topic " + id + " is invalid.");
            if (t.get("status").getAsInt() == VIP_ONLY && !vip(user)) return refusal(3508, "\"" + t.get("title").getAsString() + "\" is for premium members.");
            chosen.add(t);
        }
        JsonObject topics = new JsonObject();
        if (option == 1 || option == 5 || option == 6) {
            topics.add("introduce", pick(b, user, chosen, 0, 1).get(0));
            topics.add("part1", pick(b, user, chosen, 1, 3));
        }
        if (option == 2 || option == 4 || option == 5 || option == 6) topics.add("part2", pick(b, user, chosen, 2, 1).get(0));
        if (option == 3 || option == 4 || option == 5) topics.add("part3", pick(b, user, chosen, 3, 1).get(0));
        JsonObject test = new JsonObject();
        test.add("user_id", user.get("id"));
        test.addProperty("type", option);
        test.addProperty("status", CREATED);
        test.addProperty("duration", 0);
        test.addProperty("activity_id", activityId);
        test.add("topics", topics);
        test.add("answers", new JsonObject());
        test.add("reanswer", new JsonObject());
        b.insert("tests", test);
        JsonObject out = Backend.ok(testJson(b, test));
        out.addProperty("error_code", 200);
        return out;
    }

    /** Up to n topic ids of a part: from the required ones of that part, else from those the user may take. */
    static JsonArray pick(Backend b, JsonObject user, List<JsonObject> required, int part, int n) {
        List<JsonObject> pool = new ArrayList<>();
        for (JsonObject t : required) if (t.get("topic_type").getAsInt() == part) pool.add(t);
        if (pool.isEmpty())
            for (JsonObject t : b.table("topics"))
                if (t.get("topic_type").getAsInt() == part && (t.get("status").getAsInt() != VIP_ONLY || vip(user))) pool.add(t);
        if (pool.isEmpty()) throw new Backend.Refused("There are no topics for part " + part + ".");
        Collections.shuffle(pool, RANDOM);
        JsonArray ids = new JsonArray();
        for (JsonObject t : pool.subList(0, Math.min(n, pool.size()))) ids.add(t.get("id"));
        return ids;
    }

    static boolean vip(JsonObject user) {
        return user.get("monthly_vip").getAsInt() > 0;
    }

    static JsonObject refusal(int code, String messages) {
        JsonObject out = Backend.fail(messages);
        out.addProperty("error_code", code);
        return out;
    }

    static String fileDomain(Backend b) {
        return b.seed.getAsJsonObject("config").get("file_domain").getAsString();
    }

    /** A test of the signed-in user, refused for anyone else. */
    static JsonObject own(Backend b, JsonObject user, String id) {
        JsonObject test = b.get("tests", id);
        if (!test.get("user_id").getAsString().equals(user.get("id").getAsString())) throw new Backend.Refused("This test is not yours.");
        return test;
    }

    static boolean hasOrder(Backend b, JsonObject test) {
        for (JsonObject o : b.table("orders"))
            if (o.has("test_id") && o.get("test_id").getAsString().equals(test.get("id").getAsString())) return true;
        return false;
    }

    /** My practice tests with answers on the server (homework tests have their own list), newest first, as TESTROW. */
    static List<JsonObject> myTests(Backend b, JsonObject user) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject t : AuthRoutes.filter(b.table("tests"), "user_id", user.get("id"))) {
            if (t.get("status").getAsInt() < SUBMITTED || t.has("activity_id") && !t.get("activity_id").isJsonNull()) continue;
            JsonObject row = new JsonObject();
            for (String k : List.of("id", "type", "status", "created_at", "duration")) row.add(k, t.get(k));
            rows.add(0, row);
        }
        return rows;
    }

    /** The test content (TEST): its topics with their questions, each with the answers recorded for it. */
    public static JsonObject testJson(Backend b, JsonObject test) {
        JsonObject out = new JsonObject();
        out.add("test_id", test.get("id"));
        out.add("test_option", test.get("type"));
        for (Map.Entry<String, JsonElement> e : test.getAsJsonObject("topics").entrySet()) {
            if (e.getValue().isJsonArray()) {
                JsonArray topics = new JsonArray();
                for (JsonElement id : e.getValue().getAsJsonArray()) topics.add(topic(b, id, test));
                out.add(e.getKey(), topics);
            } else out.add(e.getKey(), topic(b, e.getValue(), test));
        }
        return out;
    }

    static JsonObject topic(Backend b, JsonElement id, JsonObject test) {
        JsonObject t = b.get("topics", id.getAsString()).deepCopy();
        for (JsonObject q : questions(t)) {
            JsonElement links = test.getAsJsonObject("answers").get(q.get("id").getAsString());
            if (links != null) {
                JsonArray answer = new JsonArray();
                for (JsonElement link : links.getAsJsonArray()) {
                    JsonObject a = new JsonObject();
                    a.add("file_link", link);
                    answer.add(a);
                }
                q.add("answer", answer);
            }
            JsonElement reanswer = test.getAsJsonObject("reanswer").get(q.get("id").getAsString());
            if (reanswer != null) q.add("reanswer", reanswer);
        }
        return t;
    }

    static List<JsonObject> questions(JsonObject topic) {
        List<JsonObject> out = new ArrayList<>();
        for (String key : List.of("followup", "questions"))
            if (topic.has(key)) for (JsonElement q : topic.getAsJsonArray(key)) out.add(q.getAsJsonObject());
        return out;
    }

    /** Topic rows of the test by section name, e.g. "part1" -> [topics]. */
    static Map<String, List<JsonObject>> sections(Backend b, JsonObject test) {
        Map<String, List<JsonObject>> out = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : test.getAsJsonObject("topics").entrySet()) {
            List<JsonObject> topics = new ArrayList<>();
            for (JsonElement id : e.getValue().isJsonArray() ? e.getValue().getAsJsonArray() : List.of(e.getValue()))
                topics.add(b.get("topics", id.getAsString()));
            out.put(e.getKey(), topics);
        }
        return out;
    }

    /** Keeps the uploaded recordings {prefix}[questionId][j] of questions of this test; they replace that question's answers. */
    static void storeAnswers(Backend b, Req req, JsonObject test) {
        Set<String> known = new HashSet<>();
        for (List<JsonObject> topics : sections(b, test).values())
            for (JsonObject t : topics) for (JsonObject q : questions(t)) known.add(q.get("id").getAsString());
        Map<String, TreeMap<Integer, Object[]>> uploads = new LinkedHashMap<>();
        for (Map.Entry<String, Object[]> f : req.files.entrySet()) {
            Matcher m = ANSWER.matcher(f.getKey());
            if (!m.matches()) continue;
            if (!known.contains(m.group(2))) throw new Backend.Refused("The question " + m.group(2) + " is not part of this test.");
            String index = m.group(3);
            uploads.computeIfAbsent(m.group(2), k -> new TreeMap<>())
                    .put(Integer.parseInt(index.substring(index.lastIndexOf('[') + 1, index.length() - 1)), f.getValue());
        }
        for (Map.Entry<String, TreeMap<Integer, Object[]>> e : uploads.entrySet()) {
            JsonArray links = new JsonArray();
            for (Object[] file : e.getValue().values()) links.add(b.storeFile((String) file[0], (byte[]) file[1]));
            test.getAsJsonObject("answers").add(e.getKey(), links);
        }
        for (Map.Entry<String, List<String>> f : req.form.entrySet()) {
            Matcher m = REANSWER.matcher(f.getKey());
            if (m.matches() && known.contains(m.group(1))) test.getAsJsonObject("reanswer").addProperty(m.group(1), Integer.parseInt(f.getValue().get(0)));
        }
    }

    /** Length of a recording: the WAV header's or the movie header's (MP4/3GP) duration, else its size at 16 kbit/s. */
    static double seconds(byte[] data) {
        if (data == null) return 0;
        if (data.length >= 44 && data[0] == 'R' && data[1] == 'I' && data[2] == 'F' && data[3] == 'F') { // WAV: data bytes / byte rate
            ByteBuffer wav = ByteBuffer.wrap(data).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            return wav.getInt(28) > 0 ? (wav.getInt(40) & 0xffffffffL) / (double) wav.getInt(28) : 0;
        }
        for (int i = 4; i + 4 < data.length; i++) {
            if (data[i] != 'm' || data[i + 1] != 'v' || data[i + 2] != 'h' || data[i + 3] != 'd') continue;
            try {
                ByteBuffer buf = ByteBuffer.wrap(data, i + 4, data.length - i - 4);
                int version = buf.getInt() >>> 24;
                if (version == 1) {
                    buf.getLong();
                    buf.getLong();
                    int scale = buf.getInt();
                    return scale > 0 ? (double) buf.getLong() / scale : 0;
                }
                buf.getInt();
                buf.getInt();
                int scale = buf.getInt();
                return scale > 0 ? (buf.getInt() & 0xffffffffL) / (double) scale : 0;
            } catch (BufferUnderflowException e) {
                break;
            }
        }
        return data.length / 2000.0;
    }

    /** Seconds of all recorded answers of a test. */
    static int spokenSeconds(Backend b, JsonObject test) {
        double total = 0;
        for (Map.Entry<String, JsonElement> e : test.getAsJsonObject("answers").entrySet())
            for (JsonElement link : e.getValue().getAsJsonArray()) total += seconds(b.files.get(link.getAsString()));
        return (int) Math.round(total);
    }

    /**
     * The grading rule (RESPONSE): bands from the share of questions answered (c), how close each answer comes to the
     * length an examiner expects (r), and the speaking time against the time the questions allow (t).
     */
    public static JsonObject grade(Backend b, JsonObject test) {
        int asked = 0, answered = 0, tooShort = 0;
        double spoken = 0, reach = 0, expected = 0;
        Map<String, double[]> parts = new LinkedHashMap<>(); // part1/2/3 -> {asked, answered, seconds}
        for (Map.Entry<String, List<JsonObject>> section : sections(b, test).entrySet()) {
            String part = section.getKey().equals("introduce") ? "part1" : section.getKey();
            double target = TARGET.get(section.getKey());
            double[] stats = parts.computeIfAbsent(part, k -> new double[3]);
            for (JsonObject topic : section.getValue())
                for (JsonObject q : questions(topic)) {
                    asked++;
                    stats[0]++;
                    expected += target;
                    JsonElement links = test.getAsJsonObject("answers").get(q.get("id").getAsString());
                    if (links == null || links.getAsJsonArray().size() == 0) continue;
                    double s = 0;
                    for (JsonElement link : links.getAsJsonArray()) s += seconds(b.files.get(link.getAsString()));
                    answered++;
                    stats[1]++;
                    stats[2] += s;
                    spoken += s;
                    reach += Math.min(1, s / target);
                    if (s < 3) tooShort++;
                }
        }
        double c = asked == 0 ? 0 : (double) answered / asked, r = answered == 0 ? 0 : reach / answered;
        double t = expected == 0 ? 0 : Math.min(1, spoken / expected), average = answered == 0 ? 0 : spoken / answered;
        double fluency = band(1 + 2 * c + 5.5 * r), lexical = band(1.5 + 2 * c + 5 * t);
        double grammar = band(2 + 2 * c + 4.5 * r), pronunciation = band(2.5 + 2 * c + 4 * t);
        double overall = band((fluency + lexical + grammar + pronunciation) / 4);
        JsonObject out = new JsonObject();
        out.addProperty("overall_comment", String.format(Locale.US, "You answered %d of %d questions and spoke for %d s in all (%.0f s per answer). Estimated band %s.",
                answered, asked, Math.round(spoken), average, String.valueOf(overall)));
        out.addProperty("overall_score", String.valueOf(overall));
        out.addProperty("fluency", String.valueOf(fluency));
        out.add("fluency_problem", r >= 0.8 ? new JsonArray() : problems(problem(
                String.format(Locale.US, "Your answers last %.0f s on average, %d%% of what the examiner expects.", average, Math.round(r * 100)),
                "Keep going after your first sentence: give a reason, then an example.",
                "I love my hometown because it is quiet. For example, on Sunday mornings I can walk along the river without meeting anyone.")));
        out.addProperty("lexical_resource", String.valueOf(lexical));
        out.add("lexical_resource_problem", t >= 0.8 ? new JsonArray() : problems(problem(
                String.format(Locale.US, "You spoke for %d s out of about %d s the questions allow.", Math.round(spoken), Math.round(expected)),
                "Longer answers show more of your vocabulary: describe, compare and use the words of the topic.", null)));
        out.addProperty("grammatical", String.valueOf(grammar));
        out.add("grammatical_problem", answered == asked ? new JsonArray() : problems(problem(
                String.format(Locale.US, "%d of %d questions have no recorded answer.", asked - answered, asked),
                "Answer every question, even briefly, so that your grammar can be judged.", null)));
        out.addProperty("pronunciation", String.valueOf(pronunciation));
        out.add("pronunciation_problem", tooShort == 0 ? new JsonArray() : problems(problem(
                String.format(Locale.US, "%d answers are shorter than 3 seconds, too short to judge your pronunciation.", tooShort),
                "Speak in full sentences at a steady pace.", null)));
        Map<String, String> advice = Map.of("part1", "Aim for two or three sentences, about 20 seconds, per question.",
                "part2", "Use your notes to speak for the full two minutes.",
                "part3", "Give an opinion, explain it and weigh another view, about 30 seconds per answer.");
        for (String part : List.of("part1", "part2", "part3")) {
            double[] s = parts.get(part);
            out.add(part, s == null ? new JsonArray() : problems(problem(String.format(Locale.US, "Part %s: %d of %d questions answered, %.0f s per answer.",
                    part.substring(4), (int) s[1], (int) s[0], s[1] == 0 ? 0 : s[2] / s[1]), advice.get(part), null)));
        }
        return out;
    }

    static double band(double score) {
        return Math.round(Math.max(0, Math.min(9, score)) * 2) / 2.0;
    }

    static JsonObject problem(String problem, String solution, String example) {
        JsonObject p = new JsonObject();
        p.addProperty("problem", problem);
        p.addProperty("solution", solution);
        p.addProperty("example_text", example);
        if (example != null) { // the examiner's recording of the sample answer
            JsonObject file = new JsonObject();
            file.addProperty("url", "sample_answer.mp3");
            p.add("file", file);
        }
        return p;
    }

    static JsonArray problems(JsonObject p) {
        JsonArray a = new JsonArray();
        a.add(p);
        return a;
    }

    /** The public page of a test: its questions and the recorded answers to play. */
    static String webPage(Backend b, JsonObject test) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>IELTS speaking test</title></head><body><h1>IELTS speaking test</h1>");
        for (Map.Entry<String, List<JsonObject>> section : sections(b, test).entrySet())
            for (JsonObject topic : section.getValue()) {
                html.append("<h2>").append(escape(topic.get("title").getAsString())).append("</h2>");
                for (JsonObject q : questions(topic)) {
                    html.append("<p>").append(escape(q.get("content").getAsString())).append("</p>");
                    if (q.has("cue_card")) html.append("<blockquote>").append(escape(q.get("cue_card").getAsString())).append("</blockquote>");
                    JsonElement links = test.getAsJsonObject("answers").get(q.get("id").getAsString());
                    if (links != null) for (JsonElement link : links.getAsJsonArray())
                        html.append("<audio controls src=\"").append(escape(fileDomain(b) + link.getAsString())).append("\"></audio>");
                }
            }
        return html.append("</body></html>").toString();
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("\n", "<br>");
    }
}
