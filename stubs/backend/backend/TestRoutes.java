// Part of the backend stand-in (see Backend.java).
package backend;

public class TestRoutes {
    static void register(Backend b) {
    }
}
