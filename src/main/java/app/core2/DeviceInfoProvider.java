package app.core2;

/**
 * Handed to the About screen's presenter, which keeps it and reads nothing from it.
 */
public class DeviceInfoProvider {
}
