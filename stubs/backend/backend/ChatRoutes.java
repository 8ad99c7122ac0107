// Part of the backend stand-in (see Backend.java).
package backend;

public class ChatRoutes {
    static void register(Backend b) {
    }
}
