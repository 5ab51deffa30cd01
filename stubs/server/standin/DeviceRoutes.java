/*
 * Stand-in REST server: the paths of the device control screens (/device/list, /device/control, /device/all-control, air info).
 */
package standin;

public class DeviceRoutes {
    static void register(HomeNetServer server) {
    }
}
