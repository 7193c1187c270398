package unnamed;

/** Whether ProximitySensorManager listens to the sensor. */
public interface ProximitySettings {

    boolean isEnabled();
}
