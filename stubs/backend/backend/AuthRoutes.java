// Part of the backend stand-in (see Backend.java): accounts, sign-in, tokens and profiles.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.*;

public class AuthRoutes {
    static void register(Backend b) {
        b.route("POST", "/register", req -> {
            String email = req.field("email").trim().toLowerCase(Locale.ROOT);
            if (b.find("users", "email", email) != null) return error(422, "The email has already been taken.");
            if (!req.field("password").equals(req.field("password_confirmation"))) return error(422, "The password confirmation does not match.");
            JsonObject u = newUser(b, email, email.substring(0, email.indexOf('@') < 0 ? email.length() : email.indexOf('@')));
            u.addProperty("password", req.field("password"));
            JsonObject country = countryOf(b, req.opt("country_code"));
            u.add("country", country == null ? JsonNull.INSTANCE : country);
            invitedBy(b, u, req.opt("invite_code"));
            JsonObject out = token(b, u);
            out.addProperty("error_code", 200);
            return out;
        });
        b.route("POST", "/auth/login", req -> {
            JsonObject u = b.find("users", "email", req.field("email").trim().toLowerCase(Locale.ROOT));
            if (u == null || !u.get("password").getAsString().equals(req.field("password")))
                return Backend.fail("These credentials do not match our records.");
            return token(b, u);
        });
        // The sign-in services answer for their own tokens; here the token's text names the account.
        b.route("POST", "/auth/login-facebook", req -> social(b, req, "facebook", req.field("facebook_token")));
        b.route("POST", "/auth/login-google", req -> social(b, req, "google", req.field("google_token")));
        b.route("POST", "/auth/forgot-password", req -> {
            JsonObject u = b.find("users", "email", req.field("email").trim().toLowerCase(Locale.ROOT));
            if (u == null) return Backend.fail("We can't find a user with that e-mail address.");
            String code = String.format("%06d", new Random().nextInt(1_000_000));
            u.addProperty("reset_code", code);
            System.out.println("[backend mail] to " + u.get("email").getAsString() + ": your password reset code is " + code);
            JsonObject out = Backend.ok(null);
            out.addProperty("message", "We have e-mailed a code to " + u.get("email").getAsString() + ".");
            out.addProperty("messages", "We have e-mailed a new code to " + u.get("email").getAsString() + ".");
            return out;
        });
        b.route("POST", "/auth/create-password-with-code", req -> {
            JsonObject u = b.find("users", "email", req.field("email").trim().toLowerCase(Locale.ROOT));
            if (u == null || !u.has("reset_code") || !u.get("reset_code").getAsString().equals(req.field("token")))
                return Backend.fail("This password reset code is invalid.");
            if (!req.field("password").equals(req.field("password_confirmation"))) return Backend.fail("The password confirmation does not match.");
            u.addProperty("password", req.field("password"));
            u.remove("reset_code");
            return token(b, u);
        });
        b.route("POST", "/auth/change-password", req -> {
            JsonObject u = req.user();
            if (!u.get("password").getAsString().equals(req.field("password_old"))) return Backend.fail("The old password is not correct.");
            if (!req.field("password").equals(req.field("password_confirmation"))) return Backend.fail("The password confirmation does not match.");
            u.addProperty("password", req.field("password"));
            return Backend.ok(null);
        });
        b.route("POST", "/auth/logout", req -> {
            req.user();
            b.tokens.remove(req.authorization.substring(req.authorization.indexOf(' ') + 1).trim());
            return Backend.ok(null);
        });
        b.route("POST", "/me", req -> me(b, req.user()));
        b.route("POST", "/me/register-notify", req -> {
            req.user().addProperty("device_token", req.field("token"));
            return Backend.ok(null);
        });
        b.route("POST", "/me/change-profile", req -> {
            JsonObject u = req.user();
            u.addProperty("gender", Integer.parseInt(req.field("gender")));
            u.addProperty("display_name", req.field("display_name"));
            if (req.opt("birthday") != null) u.addProperty("birthday", req.opt("birthday"));
            if (req.opt("country_code") != null) {
                JsonObject country = countryOf(b, req.opt("country_code"));
                if (country == null) return Backend.fail("The selected country code is invalid.");
                u.add("country", country);
            }
            return Backend.ok(null);
        });
        b.route("POST", "/me/change-avatar", req -> {
            JsonObject u = req.user();
            Object[] file = req.files.get("avatar");
            if (file == null) return Backend.fail("The avatar field is required.");
            String name = b.storeFile((String) file[0], (byte[]) file[1]);
            u.addProperty("avatar", name);
            return Backend.ok(name);
        });
        b.route("POST", "/api/v1/ielts-test/user", req -> {
            req.user();
            return Backend.ok(publicProfile(b, b.get("users", req.field("user_id"))));
        });
        b.route("GET", "/me/target-history", req -> Backend.ok(b.page(req, filter(b.table("targets"), "user_id", req.user().get("id")), 20)));
    }

    /** The user as /me gives it: user_info + profile, and the counters the app shows. */
    static JsonObject me(Backend b, JsonObject u) {
        JsonObject info = new JsonObject();
        for (String k : List.of("id", "email", "vip", "monthly_vip", "target", "number_invited", "show_daily_mission",
                "transfer_code", "invite_code", "distribute_code", "function_code")) info.add(k, u.get(k));
        JsonObject profile = new JsonObject();
        for (String k : List.of("gender", "display_name", "birthday", "point_total", "country", "avatar")) profile.add(k, u.get(k));
        JsonObject wallet = new JsonObject();
        wallet.add("usd", u.get("usd"));
        profile.add("wallet", wallet);
        JsonObject data = new JsonObject();
        data.add("user_info", info);
        data.add("profile", profile);
        data.add("fist_deposit", u.get("first_deposit"));
        data.addProperty("show_conversation", u.has("show_conversation") ? u.get("show_conversation").getAsInt() : 1); // 0: the report icon opens the fan page
        int unreadChat = 0;
        for (JsonObject m : b.table("chat")) if (m.get("to").getAsInt() == u.get("id").getAsInt() && m.get("seen").getAsInt() == 0) unreadChat++;
        data.addProperty("conversation_message", unreadChat);
        int unread = 0;
        for (JsonObject n : b.table("notifications")) if (n.get("user_id").getAsInt() == u.get("id").getAsInt() && n.get("status").getAsInt() == 0) unread++;
        data.addProperty("notify", unread);
        data.addProperty("show_free_credit", true);
        data.addProperty("show_dosmestic_tranfer", true);
        data.addProperty("show_distributor", true);
        JsonObject deposit = new JsonObject();
        deposit.addProperty("show_free_credit", true);
        deposit.addProperty("show_dosmestic_tranfer", true);
        deposit.addProperty("show_distributor", true);
        data.add("deposit_config", deposit);
        return Backend.ok(data);
    }

    /** Another user as /api/v1/ielts-test/user shows them. */
    static JsonObject publicProfile(Backend b, JsonObject u) {
        JsonObject p = new JsonObject();
        p.add("user_id", u.get("id"));
        p.add("display_name", u.get("display_name"));
        p.add("avatar", u.get("avatar"));
        p.add("country", u.get("country"));
        p.addProperty("followers", filter(b.table("follows"), "follow_id", u.get("id")).size());
        int likes = 0;
        for (JsonObject s : filter(b.table("shares"), "user_id", u.get("id"))) likes += s.has("likes") ? s.get("likes").getAsInt() : 0;
        p.addProperty("likes", likes);
        return p;
    }

    /** The author block that shares, comments and Q&A carry. */
    public static JsonObject author(Backend b, Object userId) {
        JsonObject u = b.get("users", userId);
        JsonObject a = new JsonObject();
        a.add("user_id", u.get("id"));
        a.add("display_name", u.get("display_name"));
        a.add("avatar", u.get("avatar"));
        a.add("country", u.get("country").isJsonNull() ? new JsonObject() : u.get("country"));
        return a;
    }

    public static List<JsonObject> filter(List<JsonObject> rows, String key, JsonElement value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : rows) if (r.has(key) && r.get(key).getAsString().equals(value.getAsString())) out.add(r);
        return out;
    }

    static JsonObject newUser(Backend b, String email, String name) {
        JsonObject u = new JsonObject();
        u.addProperty("email", email);
        u.addProperty("password", UUID.randomUUID().toString());
        u.addProperty("display_name", name);
        u.addProperty("avatar", "avatar_default.png");
        u.addProperty("gender", 3);
        u.add("birthday", JsonNull.INSTANCE);
        u.add("country", JsonNull.INSTANCE);
        u.addProperty("point_total", 0);
        u.addProperty("usd", 0.0);
        u.addProperty("vip", 0);
        u.addProperty("monthly_vip", 0);
        u.addProperty("target", "1"); // the app's "no target yet"
        u.addProperty("number_invited", 0);
        u.addProperty("show_daily_mission", 1);
        u.addProperty("transfer_code", "TR" + b.nextId());
        u.add("invite_code", JsonNull.INSTANCE);
        u.add("distribute_code", JsonNull.INSTANCE);
        u.add("function_code", JsonNull.INSTANCE);
        u.addProperty("first_deposit", 0);
        return b.insert("users", u);
    }

    /** The served list's country of an ISO code; a code it lacks joins the list, named by Java's Locale. */
    static JsonObject countryOf(Backend b, String iso) {
        if (iso == null) return null;
        JsonArray countries = b.seed.getAsJsonObject("config").getAsJsonArray("country");
        for (JsonElement c : countries)
            if (c.getAsJsonObject().get("iso").getAsString().equalsIgnoreCase(iso)) return c.getAsJsonObject().deepCopy();
        iso = iso.toUpperCase(Locale.ROOT);
        if (!Arrays.asList(Locale.getISOCountries()).contains(iso)) return null;
        JsonObject country = new JsonObject();
        country.addProperty("name", new Locale("", iso).getDisplayCountry(Locale.ENGLISH));
        country.addProperty("iso", iso);
        countries.add(country);
        return country.deepCopy();
    }

    /** A new account made through someone's invite code counts for the inviter. */
    static void invitedBy(Backend b, JsonObject u, String code) {
        if (code == null || code.isEmpty()) return;
        JsonObject inviter = b.find("users", "invite_code", code);
        if (inviter == null || inviter == u) return;
        inviter.addProperty("number_invited", inviter.get("number_invited").getAsInt() + 1);
        u.add("invited_by", inviter.get("id"));
    }

    /** A social token "<email>" (or any text: then an account of its own) signs in or makes the account. */
    static JsonObject social(Backend b, Req req, String provider, String token) {
        if (token.isBlank()) return Backend.fail("The " + provider + " token is invalid.");
        String email = token.contains("@") ? token.trim().toLowerCase(Locale.ROOT) : provider + "-" + Integer.toHexString(token.hashCode()) + "@" + provider + ".example";
        JsonObject u = b.find("users", "email", email);
        if (u == null) {
            u = newUser(b, email, email.substring(0, email.indexOf('@')));
            JsonObject country = countryOf(b, req.opt("country_code"));
            if (country != null) u.add("country", country);
            invitedBy(b, u, req.opt("invite_code"));
        }
        return token(b, u);
    }

    static JsonObject token(Backend b, JsonObject u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        b.tokens.put(token, u);
        JsonObject data = new JsonObject();
        data.addProperty("access_token", token);
        data.addProperty("token_type", "Bearer");
        return Backend.ok(data);
    }

    static JsonObject error(int code, String messages) {
        JsonObject out = Backend.fail(messages);
        out.addProperty("error_code", code);
        return out;
    }
}
