// Part of the backend stand-in (see Backend.java).
package backend;

public class SocialRoutes {
    static void register(Backend b) {
    }
}
