// Part of the backend stand-in (see Backend.java).
package backend;

public class WalletRoutes {
    static void register(Backend b) {
    }
}
