/*
 * Stand-in REST server: the paths of the modes and weekly reservations.
 */
package standin;

public class ModeRoutes {
    static void register(HomeNetServer server) {
    }
}
