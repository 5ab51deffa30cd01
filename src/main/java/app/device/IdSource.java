/*
 * Contract for any component that supplies a device identifier string.
 */
package app.device;

public interface IdSource {
    String getDeviceId();
}
