// Part of the backend stand-in (see Backend.java).
package backend;

public class OrderRoutes {
    static void register(Backend b) {
    }
}
