// Part of the backend stand-in (see Backend.java): app settings, guide, log upload, files and the web pages.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class ConfigRoutes {
    static void register(Backend b) {
        b.route("GET", "/api/v1/ielts-test/app-config", req -> {
            JsonObject config = b.seed.getAsJsonObject("config").deepCopy();
            // The app reads these two as JSON text inside the object.
            config.addProperty("country", config.get("country").toString());
            config.addProperty("default_video", config.get("default_video").toString());
            config.addProperty("pay_fail_survey", config.get("pay_fail_survey").toString());
            return Backend.ok(config);
        });
        b.route("GET", "/api/v1/ielts-test/app-guide", req -> {
            req.user();
            JsonObject data = new JsonObject();
            JsonArray guides = new JsonArray();
            b.table("guides").forEach(guides::add);
            data.add("data", guides);
            return Backend.ok(data);
        });
        b.route("POST", "/api/v1/log", req -> {
            if (!"log-secret".equals(req.opt("secretkey")) || !req.files.containsKey("file")) return Backend.fail("Log refused.");
            Object[] file = req.files.get("file");
            b.storeFile((String) file[0], (byte[]) file[1]);
            return Backend.ok(null);
        });
        b.route("GET", "/file", req -> {
            byte[] data = b.files.get(req.query("filename"));
            if (data == null) throw new Backend.NotFound();
            return data;
        });
        // Every flag here is a plain 24x24 square of one colour, taken from the hash of the
        // requested name rather than a picture of a real flag, so equal names give equal colours.
        b.route("GET", "/flags/{name}", req -> Media.png(24, Math.abs(req.params[0].hashCode()) & 0xFFFFFF));
        b.route("GET", "/term-of-use", req -> page("Terms of use", "By using the app you agree to practise kindly and to share only your own answers."));
        b.route("GET", "/payment/index.html", req -> page("Bank transfer", "Transfer to the account shown by support and send the receipt in the support chat."));
        b.route("GET", "/api/v1/dist/index", req -> page("Distributors", "Buy diamonds from a distributor near you: contact support for the list."));
        b.route("GET", "/survery/", req -> page("Survey", "Why didn't you finish the test? Tell us in the support chat."));
        b.route("GET", "/ai-response/index.html", req -> OrderRoutes.aiPage(b, req.query("order_id")));
    }

    static String page(String title, String text) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1><p>" + text + "</p></body></html>";
    }
}
