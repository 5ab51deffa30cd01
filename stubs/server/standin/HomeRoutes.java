/*
 * Stand-in REST server: the paths of the home tabs and My Page (weather, security mode, elevator, doorlock, energy usage, user info, push settings).
 */
package standin;

public class HomeRoutes {
    static void register(HomeNetServer server) {
    }
}
