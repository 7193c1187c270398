package unnamed;

/** Told when a device row of the settings list is tapped (DeviceListItemFactory). */
public interface DeviceCallback {

    void onDeviceClicked(Clock device);
}
