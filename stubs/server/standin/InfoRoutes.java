/*
 * Stand-in REST server: the paths of the community information screens (notices, boards, votes, repairs, fees, visitors, logs, energy targets).
 */
package standin;

public class InfoRoutes {
    static void register(HomeNetServer server) {
    }
}
