// Part of the backend stand-in (see Backend.java).
package backend;

public class ShareRoutes {
    static void register(Backend b) {
    }
}
