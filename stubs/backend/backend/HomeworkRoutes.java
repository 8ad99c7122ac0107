// Part of the backend stand-in (see Backend.java).
package backend;

public class HomeworkRoutes {
    static void register(Backend b) {
    }
}
